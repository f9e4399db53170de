/*
 * Renders the general settings page by reusing the support info fragment. It supplies a fixed
 * title and fills the info section with a single checkbox row labelled "Auto Play".
 */
package com.jalnelin.theme.app.earth.model.setting.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.support.fragment.info.VtnSupportInfoFragment;

public class VtnSettingFragment extends VtnSupportInfoFragment {

  @Override
  protected String getVtnTitle() {
    return "GENERAL SETTINGS";
  }

  @Override
  protected void renderInfoSection() {
    ViewGroup info_hld = getInfoSectionViewHld();
    if (info_hld == null) {
      return;
    }

    // The holder is cleared first so that repeated renders replace the row instead of stacking
    // duplicate checkboxes.
    info_hld.removeAllViews();
    View item =
        LayoutInflater.from(mContext)
            .inflate(R.layout.vtn_setting_checkbox_item, info_hld, false);
    info_hld.addView(item);

    TextView label = item.findViewById(R.id.label);
    label.setText(VtnUtils.formatHTML("Auto Play"));
  }
}
