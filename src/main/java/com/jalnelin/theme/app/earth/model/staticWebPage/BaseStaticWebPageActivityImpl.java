/*
 * Activity screen that reuses the composite-list activity and only swaps in the static web page
 * layout as its content, inflated without attaching it to the container.
 */
package com.jalnelin.theme.app.earth.model.staticWebPage;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.compositeList.BaseCompositeListActivityImpl;

public class BaseStaticWebPageActivityImpl extends BaseCompositeListActivityImpl {
  @Override
  protected View getVtnContentView(ViewGroup container) {
    return getLayoutInflater().inflate(R.layout.vtn_static_web_page_fragment_content, container, false);
  }
}
