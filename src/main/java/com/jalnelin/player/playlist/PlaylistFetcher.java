/*
 * Builds the URL from a string resource plus the meta's query string, posts the video key through
 * the shared Volley queue, and answers through the callback. The callback gets the parsed item, or
 * an EC_401 SdkError both when the response lacks the item and when the request fails. The
 * constructor only enqueues the request and keeps nothing.
 */
package com.jalnelin.player.playlist;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.jalnelin.core.util.AppLog;
import com.jalnelin.core.util.ErrorCode;
import com.jalnelin.core.util.RequestQueueProvider;
import com.jalnelin.core.util.SdkError;
import com.jalnelin.player.R;
import com.jalnelin.player.model.VideoItem;
import com.jalnelin.utils.VtnMeta;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the playlist item of a video key as soon as it is made: a POST of the key to the
 * playlist URL, with the meta parameters in its query string.
 */
public class PlaylistFetcher {

    private static final String TAG = "PlaylistFetcher";

    public PlaylistFetcher(Context context, final String videoKey, VtnMeta meta, final PlaylistCallback callback) {
        String query = (meta != null) ? meta.toQueryString() : "";
        // "?" is added only for a non-empty query, so without meta the URL is the resource as it
        // stands.
        String url = context.getString(R.string.vtn_player_playlist_url) + (query.isEmpty() ? "" : "?" + query);
        AppLog.info(TAG, "playlist: " + videoKey);
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            VideoItem item = parse(response);
            if (item != null) {
                callback.onPlaylistFetched(item);
            } else {
                SdkError error = SdkError.fromCode(ErrorCode.EC_401);
                error.setMessage("No playlist item for " + videoKey);
                callback.onPlaylistError(error);
            }
        }, error -> {
            SdkError sdkError = SdkError.fromCode(ErrorCode.EC_401);
            sdkError.setMessage("Playlist request failed: " + error);
            callback.onPlaylistError(sdkError);
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these params as the POST body, so the key travels in the
                // body and the meta travels in the URL.
                Map<String, String> params = new HashMap<>();
                params.put("video_key", videoKey);
                return params;
            }
        };
        // Caching is off, so every fetch goes to the server.
        request.setShouldCache(false);
        RequestQueueProvider.getInstance(context).add(request);
    }

    private static VideoItem parse(String response) {
        try {
            // The item must be at response.data.item. A missing or non-object level, or text that
            // is not JSON, throws JSONException, and a null response throws NullPointerException;
            // both give null.
            JSONObject item = new JSONObject(response).getJSONObject("response").getJSONObject("data").getJSONObject("item");
            return new VideoItem(item);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
