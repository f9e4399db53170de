/*
 * Chooses the content view for the settings screen. When the support-page layout setting is 2 it
 * inflates the dedicated settings layout, and for every other value it falls back to the parent's
 * support page view.
 */
package com.jalnelin.theme.app.earth.model.setting;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.config.VtnAppBaseApiConfig;
import com.jalnelin.theme.app.earth.model.support.BaseSupportActivityImpl;

public class BaseSettingActivityImpl extends BaseSupportActivityImpl {

  @Override
  protected View getVtnContentView(ViewGroup view_hld) {
    int page_layout = VtnAppBaseApiConfig.layoutSupportPage(this);
    // Only value 2 has a settings-specific layout. Any other value drops out of the switch to the
    // inherited view.
    switch (page_layout) {
      case 2:
        {
          View view =
              getLayoutInflater()
                  .inflate(R.layout.vtn_setting_page_l2, view_hld, false);
          return view;
        }
    }
    return super.getVtnContentView(view_hld);
  }
}
