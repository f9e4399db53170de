package com.jalnelin.base.v2.model.data.movie;

import org.json.JSONObject;

/**
 * The movie card that stands last in a listing and leads to more (type LoadMoreMovieCard).
 */
public class VtnLoadMoreMovieData extends VtnMovieData {

    public VtnLoadMoreMovieData(JSONObject data) {
        super(data);
    }
}
