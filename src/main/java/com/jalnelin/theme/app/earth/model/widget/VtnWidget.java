/*
 * Maps a widget's type string to a card family, so callers can ask whether it renders as movie,
 * video, channel or show cards, and re-wraps the widget's JSON as video or live-video detail
 * models.
 */
package com.jalnelin.theme.app.earth.model.widget;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.data.video.VtnLiveVideoDetailsWidget;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;

import org.json.JSONObject;

public class VtnWidget extends VtnBaseWidget {
    private enum CARD_FAMILY {
        UNKNOWN,
        MOVIE,
        VIDEO,
        VIDEO_DETAIL,
        MOVIE_DETAIL,
        CHANNEL,
        SHOW,
        SHOW_GRID
    }

    /**
     * Matches the type exactly, case included. A null widget or an unrecognised string yields
     * UNKNOWN, so every predicate returns false for them. The type itself must not be null,
     * because a switch on a null String throws NullPointerException.
     */
    private static CARD_FAMILY getWidgetCardFamilyType(VtnWidget vtnWidget) {
        if (vtnWidget == null) {
            return CARD_FAMILY.UNKNOWN;
        }

        switch (vtnWidget.getType()) {
            case "MovieHorizontalListing":
            case "MovieGridListing":
                return CARD_FAMILY.MOVIE;

            case "VideoHorizontalListing":
            case "VideoGridListing":
                return CARD_FAMILY.VIDEO;

            case "ChannelHorizontalListing":
                return CARD_FAMILY.CHANNEL;

            case "ShowListing":
                return CARD_FAMILY.SHOW;

            case "VideoDetails":
                return CARD_FAMILY.VIDEO_DETAIL;

            case "MovieDetails":
                return CARD_FAMILY.MOVIE_DETAIL;

            default:
                return CARD_FAMILY.UNKNOWN;
        }
    }

    /**
     * For example, a widget typed "MovieGridListing" resolves to MOVIE, so this returns true while
     * the video, channel and show checks return false.
     */
    public static boolean isMovieCardWidget(VtnWidget vtnWidget) {
        return CARD_FAMILY.MOVIE == getWidgetCardFamilyType(vtnWidget);
    }

    public static boolean isVideoCardWidget(VtnWidget vtnWidget) {
        return CARD_FAMILY.VIDEO == getWidgetCardFamilyType(vtnWidget);
    }

    public static boolean isChannelCardWidget(VtnWidget vtnWidget) {
        return CARD_FAMILY.CHANNEL == getWidgetCardFamilyType(vtnWidget);
    }

    public static boolean isShowCardWidget(VtnWidget vtnWidget) {
        return CARD_FAMILY.SHOW == getWidgetCardFamilyType(vtnWidget);
    }

    public VtnWidget(JSONObject jsonData) {
        super(jsonData);
    }

    /**
     * Builds a new wrapper around the same widget JSON on every call.
     */
    public VtnVideoDetailsWidget getVtnVideoDetailsWidget() {
        return new VtnVideoDetailsWidget(getWidgetJSONObject());
    }

    public VtnLiveVideoDetailsWidget getVtnLiveVideoDetailsWidget() {
        return new VtnLiveVideoDetailsWidget(getWidgetJSONObject());
    }
}
