/*
 * Title view of a link row, cached in the container's tag.
 */
package com.jalnelin.theme.app.earth.model.navbar.card.links;

import android.widget.TextView;

class VtnNavLinksViewHolder
{
	public TextView title;
}
