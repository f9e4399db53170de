/*
 * Supplies VtnBrowseCardRender with card views inflated from the show card layout and leaves all
 * binding to that class. The widget argument is not used.
 */
package com.jalnelin.theme.app.earth.model.show.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

public abstract class VtnShowCardRender extends VtnBrowseCardRender {

  public VtnShowCardRender(Context context) {
    super(context);
  }

  @Override
  protected View getCardView(ViewGroup container_view, VtnWidget vtnWidget) {
    // attachToRoot is false, so the container's layout params apply but the view is not added to
    // it here.
    View v =
        LayoutInflater.from(mContext)
            .inflate(R.layout.vtn_show_card, container_view, false);
    return v;
  }
}
