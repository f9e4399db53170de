/*
 * Holds the five views of the 3x4 slide layout, found once in setupVtnLayout and used again when
 * wiring listeners.
 */
package com.jalnelin.theme.app.earth.model.carousel.fragment.r3x4;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class VtnVideoCarouselCardFragment3x4VH {
    public ImageView image;
    public TextView title;
    public Button btn_action_primary;
    public TextView tag_line_1;
    public TextView tag_line_2;
}
