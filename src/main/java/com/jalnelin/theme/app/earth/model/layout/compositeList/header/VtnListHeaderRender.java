/*
 * Styles a widget row's header title from the widget: its text goes through VtnUtils.formatHTML,
 * and a large-title flag picks both a dimension resource and a bold or normal style.
 */
package com.jalnelin.theme.app.earth.model.layout.compositeList.header;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.layout.compositeList.adapter.VtnWidgetViewHolder;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

public class VtnListHeaderRender {

    private final Context mContext;

    public VtnListHeaderRender(Context context) {
        this.mContext = context;
    }

    public void renderWidgetHeaderView(VtnWidgetViewHolder view_holder, VtnWidget widget) {

        TextView title_view = view_holder.getHeaderTitleTextView();

        String title = widget.getTitle();
        title_view.setText(VtnUtils.formatHTML(title));

        int size_resId = getTitleTextSize(widget);
        // getDimension already returns pixels for the current display, so the size is set in px to
        // avoid scaling it a second time.
        title_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mContext.getResources().getDimension(size_resId));

        int typeface = getTitleTextTypeface(widget);
        // Deriving from the current typeface keeps its family and applies only the style, so a
        // normal title drops the bold of a large one shown in the same view before.
        title_view.setTypeface(Typeface.create(title_view.getTypeface(), typeface));

    }

    /**
     * Shares the large-title flag with getTitleTextSize, so a large title is always both bold and
     * larger.
     */
    private int getTitleTextTypeface(VtnWidget widget) {
        if (widget.showWidgetTitleAsLarge()) return Typeface.BOLD;
        return Typeface.NORMAL;
    }

    /**
     * Returns a resource id, not a size; the caller resolves it to pixels.
     */
    private int getTitleTextSize(VtnWidget widget) {
        if (widget.showWidgetTitleAsLarge()) return R.dimen.vtn_widget_title_text_size_large;
        return R.dimen.vtn_widget_title_text_size_normal;
    }
}
