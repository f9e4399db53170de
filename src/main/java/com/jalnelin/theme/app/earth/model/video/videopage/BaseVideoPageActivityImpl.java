/*
 * Picks the video page header from the configured layout value. Values 2, 3 and 4 get a header
 * built by getPageHeaderByLayout from that value, and any other value falls back to the parent's
 * header. The same value also decides, in the parent, whether the navigation bar is disabled.
 */
package com.jalnelin.theme.app.earth.model.video.videopage;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.earth.config.VtnAppBaseApiConfig;
import com.jalnelin.theme.app.earth.model.video.videopage.v1.VtnVideoPageActivity_v1;

public class BaseVideoPageActivityImpl extends VtnVideoPageActivity_v1 {

  @Override
  protected boolean isVtnNavigationBarDisabled() {
    return super.isVtnNavigationBarDisabled(
      VtnAppBaseApiConfig.layoutVideoPageHeader(this)
    );
  }

  protected View getVtnHeaderView(ViewGroup vtnParentView) {
     int vtnPageHeaderID = VtnAppBaseApiConfig.layoutVideoPageHeader(this);
     if(vtnPageHeaderID == 2 || vtnPageHeaderID == 3 || vtnPageHeaderID == 4) {
         return getPageHeaderByLayout(
            vtnParentView, 
            VtnAppBaseApiConfig.layoutVideoPageHeader(this)
         );
     }
     return   super.getVtnHeaderView(vtnParentView);
  }
}
