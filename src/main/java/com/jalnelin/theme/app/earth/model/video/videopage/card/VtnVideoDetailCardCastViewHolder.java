/*
 * Caches one cast row's root, label and value views. tagView finds both text views under the given
 * root and returns this, so creation and lookup fit in one expression.
 */
package com.jalnelin.theme.app.earth.model.video.videopage.card;

import android.view.View;
import android.widget.TextView;

import com.jalnelin.theme.app.earth.R;

class VtnVideoDetailCardCastViewHolder {
  public View rootView;
  public TextView label;
  public TextView value;

  public VtnVideoDetailCardCastViewHolder tagView(View mRoot) {
    rootView = mRoot;
    label = (TextView) rootView.findViewById(R.id.label);
    value = (TextView) rootView.findViewById(R.id.value);
    return this;
  }
}
