/*
 * Maps a card JSON object to a model instance chosen by its "type" string. getCardDataObj is the
 * single dispatch point: each recognised type name constructs its own model class from the same
 * JSON, and any other name yields null after the type is logged. The return type is Object, so
 * callers must test the result's class before using it as a particular model.
 */
package com.jalnelin.base.v2.model.card;

import com.jalnelin.base.v2.model.data.carousel.VtnCarouselVideoCard;
import com.jalnelin.base.v2.model.data.catchup.VtnCatchupRadioCardData;
import com.jalnelin.base.v2.model.data.catchup.VtnCatchupVideoCardData;
import com.jalnelin.base.v2.model.data.channel.VtnChannelCardData;
import com.jalnelin.base.v2.model.data.dropdown.VtnDropDownData;
import com.jalnelin.base.v2.model.data.epg.VtnChannelEpgCardData;
import com.jalnelin.base.v2.model.data.epg.VtnEpgCardData;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.base.v2.model.data.message.VtnMessageCardData;
import com.jalnelin.base.v2.model.data.message.VtnMessageDetailsCardData;
import com.jalnelin.base.v2.model.data.misc.VtnMiscCardData;
import com.jalnelin.base.v2.model.data.movie.VtnLoadMoreMovieData;
import com.jalnelin.base.v2.model.data.movie.VtnMovieData;
import com.jalnelin.base.v2.model.data.playlist.VtnPlaylistData;
import com.jalnelin.base.v2.model.data.show.VtnShowCardData;
import com.jalnelin.base.v2.model.data.title.VtnTitleCardData;
import com.jalnelin.base.v2.model.data.video.VtnLiveVideoDetailsCardData;
import com.jalnelin.base.v2.model.data.video.VtnLoadMoreVideoData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.lib.VtnLog;

import org.json.JSONObject;

public abstract class VtnCardData extends VtnBaseCardData {

    public VtnCardData(JSONObject obj) {
        super(obj);
    }

    /**
     * Returns null for a null card or an unrecognised type; nothing is thrown for bad input.
     */
    public static Object getCardDataObj(JSONObject card) {
        if(card == null) {
            return null;
        }

        // A missing key reads as "", and a non-string value such as 5 is read as its text "5",
        // which matches no case.
        String cardType = card.optString("type", "");

        if(cardType == null) {
            return null;
        }

        Object cardObj = null;

        // Matching is exact and case-sensitive, so "moviecard" is unsupported; a new card type
        // needs its own case here or it is dropped as unsupported.
        switch(cardType) {
            case "MovieCard":
                cardObj = new VtnMovieData(card);
                break;
            // Movie and video cards each have a separate load-more type, mapped to its own model.
            case "LoadMoreMovieCard":
                cardObj = new VtnLoadMoreMovieData(card);
                break;
            case "VideoCard":
                cardObj = new VtnVideoData(card);
                break;
            case "LoadMoreVideoCard":
                cardObj = new VtnLoadMoreVideoData(card);
                break;
            case "PlaylistCard":
                cardObj = new VtnPlaylistData(card);
                break;
            case "Link":
                cardObj = new VtnLinkCardData(card);
                break;
            case "CarouselVideoCard":
                cardObj = new VtnCarouselVideoCard(card);
                break;
            case "ShowCard":
                cardObj = new VtnShowCardData(card);
                break;
            case "ChannelCard":
                cardObj = new VtnChannelCardData(card);
                break;
            case "Title":
                cardObj = new VtnTitleCardData(card);
                break;
            case "EpgCard":
                cardObj = new VtnEpgCardData(card);
                break;
            // The plain "Card" type matches only this exact string and maps to the misc model; it
            // is not a fallback for other names.
            case "Card":
                cardObj = new VtnMiscCardData(card);
                break;
            case "CatchupVideoCard":
                cardObj = new VtnCatchupVideoCardData(card);
                break;
            case "CatchupRadioCard":
                cardObj = new VtnCatchupRadioCardData(card);
                break;
            case "LiveVideoDetailsCard":
                cardObj = new VtnLiveVideoDetailsCardData(card);
                break;
            case "MessageCard":
                cardObj = new VtnMessageCardData(card);
                break;
            case "MessageDetailsCard":
                cardObj = new VtnMessageDetailsCardData(card);
                break;
            case "DropDown":
                cardObj = new VtnDropDownData(card);
                break;
            case "ChannelEpgCard":
                cardObj = new VtnChannelEpgCardData(card);
                break;
            // An empty type lands here too, logging "UNSUPPORTED CARD: " with nothing after it;
            // the null result leaves the caller to skip the card.
            default:
                cardObj = null;
                VtnLog.trace("UNSUPPORTED CARD: " + cardType);
                break;
        }
        return cardObj;
    }
}
