/*
 * Checks the mapping from a card's type string to its model class, and the reading of an EPG
 * schedule that has no next programme. map wraps a type and raw data JSON in one object and passes
 * it to VtnCardData.getCardDataObj, so every case goes through the same factory. Unknown types and
 * a null object both map to null.
 */
package com.jalnelin.base.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.carousel.VtnCarouselVideoCard;
import com.jalnelin.base.v2.model.data.catchup.VtnCatchupRadioCardData;
import com.jalnelin.base.v2.model.data.catchup.VtnCatchupVideoCardData;
import com.jalnelin.base.v2.model.data.channel.VtnChannelCardData;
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
import com.jalnelin.base.v2.model.node.epg.VtnNodeEpgSchedule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardDataTest {

    /**
     * Builds {"type": ..., "data": ...} by string concatenation; data is inserted unquoted, so it
     * must itself be valid JSON, and type must contain no quote mark.
     */
    private static Object map(String type, String data) throws Exception {
        return VtnCardData.getCardDataObj(new JSONObject("{\"type\": \"" + type + "\", \"data\": " + data + "}"));
    }

    @Test
    public void eachCardTypeMapsToItsModel() throws Exception {
        // Seventeen pairs of type string and expected class, each mapped with empty data, so only
        // the type decides the class.
        Object[][] cases = {
                {"MovieCard", VtnMovieData.class}, {"LoadMoreMovieCard", VtnLoadMoreMovieData.class},
                {"VideoCard", VtnVideoData.class}, {"LoadMoreVideoCard", VtnLoadMoreVideoData.class},
                {"PlaylistCard", VtnPlaylistData.class}, {"Link", VtnLinkCardData.class},
                {"CarouselVideoCard", VtnCarouselVideoCard.class}, {"ShowCard", VtnShowCardData.class},
                {"ChannelCard", VtnChannelCardData.class}, {"Title", VtnTitleCardData.class},
                {"EpgCard", VtnEpgCardData.class}, {"Card", VtnMiscCardData.class},
                {"CatchupVideoCard", VtnCatchupVideoCardData.class}, {"CatchupRadioCard", VtnCatchupRadioCardData.class},
                {"LiveVideoDetailsCard", VtnLiveVideoDetailsCardData.class}, {"MessageCard", VtnMessageCardData.class},
                {"MessageDetailsCard", VtnMessageDetailsCardData.class},
        };
        for (Object[] c : cases) {
            // The type string is the assertion message, so a failure names the card type that
            // mapped wrongly.
            assertEquals((String) c[0], c[1], map((String) c[0], "{}").getClass());
        }
        // A type not in the table maps to null rather than to a default card.
        assertNull(map("Hologram", "{}"));
        assertNull(VtnCardData.getCardDataObj(null));
    }

    @Test
    public void aScheduleWithoutANextProgrammeReadsEmpty() throws Exception {
        // Only "now" is present; the missing "next" object reads as empty strings for its name and
        // start, not as null.
        VtnNodeEpgSchedule schedule = new VtnNodeEpgSchedule(new JSONObject("{\"now\": {\"name\": \"Weather\"}}"));
        assertEquals("Weather", schedule.getNowName());
        assertEquals("", schedule.getNextName());
        assertEquals("", schedule.getNextStart());
    }
}
