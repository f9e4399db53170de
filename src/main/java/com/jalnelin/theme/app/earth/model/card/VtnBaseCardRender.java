/*
 * Renders a widget's card list into a parent ViewGroup, reusing its children by position.
 * Subclasses supply the view factory (getCardView) and the binder (renderCardView).
 * renderWidgetCards puts each card that has data into the next child slot, creating and appending
 * a child when the slot is empty, and then hides every child past the last filled slot.
 */
package com.jalnelin.theme.app.earth.model.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VtnBaseCardRender {

    protected final Context mContext;
    public VtnBaseCardRender(Context context) {
        mContext = context;
    }

    protected abstract View getCardView(ViewGroup parentView, VtnWidget widget);
    public abstract void renderCardView(View cardView, Object cardObj);
    protected abstract void fireOnVtnCardClicked(View rootView, Object cardObj);

    public void renderWidgetCards(ViewGroup parentView, VtnWidget widget) {

        if ( widget == null ) {
            return;
        }

        if (parentView == null) {
            return;
        }

        JSONArray cardsList = widget.getCards();

        if ( cardsList == null ) {
            return;
        }

        // currentPos advances only for cards that give data, so the cards fill the children in
        // order and a card without data takes no slot.
        int currentPos = 0;

        for (int i = 0; i < cardsList.length(); i++) {

            JSONObject jsonObject = cardsList.optJSONObject(i);
            Object cardObj = VtnCardData.getCardDataObj(jsonObject);

            if (cardObj == null) {
                continue;
            }

            renderCardForPosition(currentPos, cardObj, parentView, widget);
            currentPos++;
        }

        // Hide remaining child views that have no card
        Object cardObj = null;
        // Example: with 5 children and 3 cards that have data, currentPos ends at 3, so children 3
        // and 4 are set to GONE.
        for (int i = currentPos; i < parentView.getChildCount(); i++) {
            renderCardForPosition(i, cardObj, parentView, widget);
        }

    }

    /**
     * A null cardObj only hides an existing child at this position; otherwise the slot is made
     * visible and bound, and created first if it is missing.
     */
    private void renderCardForPosition(int position, Object cardObj, ViewGroup parentView, VtnWidget widget) {

        View cardView = parentView.getChildAt(position);

        if ( cardObj == null ) {
            if ( cardView != null ) {
                cardView.setVisibility(View.GONE);
            }
            return;
        }

        // getChildAt returns null past the end, and because slots are filled in order, the view
        // that addView appends lands exactly at this position.
        if (cardView == null) {
            cardView = getCardView(parentView, widget);
            parentView.addView(cardView);
        }

        cardView.setVisibility(View.VISIBLE);
        renderCardView(cardView, cardObj);
    }

}
