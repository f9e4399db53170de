/*
 * Child views of a movie card, looked up once and cached in the card view's tag.
 */
package com.jalnelin.theme.app.earth.model.movie.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class VtnMovieCardViewHolder
{
	public ImageView image;
	public TextView title;
	public TextView date;
    public View vtn_tag_premium_hld;
    public TextView vtn_tag_premium_text;
}
