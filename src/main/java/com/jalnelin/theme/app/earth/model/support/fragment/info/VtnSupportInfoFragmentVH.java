/*
 * Caches the three views that VtnSupportInfoFragment looks up once in setupVtnLayout.
 */
package com.jalnelin.theme.app.earth.model.support.fragment.info;

import android.view.ViewGroup;
import android.widget.TextView;

class VtnSupportInfoFragmentVH {
    public TextView btn_send_feedback;
    public ViewGroup vtn_support_info_hld;
    public TextView head_text;
}
