/*
 * A static helper that answers the 3x4 image-ratio question for any VtnBaseWidget.
 */
package com.jalnelin.base.v2.model.widget.util;

import com.jalnelin.base.v2.model.utils.VtnApiKey;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoHorizontalListingWidget;

public class VtnUtilWidget extends VtnApiKey {

    public static boolean isImageRatio3x4(VtnBaseWidget vtnWidget){
        // The widget's JSON is wrapped again as VtnVideoHorizontalListingWidget, so the caller's
        // widget type does not matter and that class's isImageRatio3x4 gives the answer.
        VtnVideoHorizontalListingWidget videoWidget = new VtnVideoHorizontalListingWidget(vtnWidget.getWidgetJSONObject());
        return videoWidget.isImageRatio3x4();
    }
}
