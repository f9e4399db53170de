/*
 * Holds references to the views of one inflated widget row so rendering avoids repeated lookups.
 * getInstance creates a holder and resolves every reference once. After that the adapter hides all
 * frames, shows the ones it needs and hands their inner layouts to card renderers. The holder owns
 * no data, only view references tied to its root.
 */
package com.jalnelin.theme.app.earth.model.layout.compositeList.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.jalnelin.theme.app.earth.R;

public class VtnWidgetViewHolder extends VtnBaseWidgetViewHolder {

    private View mRootView = null;

    private ViewGroup vtn_card_header_hld = null;
    private TextView vtn_list_header_title = null;

    /**
     * Parent of the card frames; hideAllFrames works on its direct children.
     */
    private ViewGroup vtn_card_frame_hld = null;

    // movies card frame.
    private View vtn_frame_movie = null;
    private GridLayout vtn_movie_grid_layout = null;

    // video card frame.
    private View vtn_frame_video = null;
    private GridLayout vtn_video_grid_layout = null;
    private ViewGroup vtn_frame_video_detail = null;

    // channel card frame.
    private View vtn_frame_channel = null;
    private ViewGroup vtn_channel_grid_layout = null;

    // show card frame.
    private View vtn_frame_show = null;
    private ViewGroup vtn_show_list_layout = null;

    // show grid frame.
    private View vtn_frame_show_grid  = null;
    private GridLayout vtn_show_grid_layout = null;


    /**
     * Returns the base type, so callers that need the frame accessors must cast, as the widget
     * adapter does.
     */
    public static VtnBaseWidgetViewHolder getInstance(View root_view) {

        VtnWidgetViewHolder holder = new VtnWidgetViewHolder();
        holder.setupLayoutReferences(root_view);

        return holder;
    }

    public View getRootView() {
        return this.mRootView;
    }

    /**
     * Must run before any other method, since every accessor reads the fields set here.
     */
    protected void setupLayoutReferences(View root_view) {

        this.mRootView = root_view;

        this.vtn_card_header_hld = (ViewGroup) root_view.findViewById(R.id.vtn_card_header_hld);
        this.vtn_list_header_title = (TextView) this.vtn_card_header_hld.findViewById(R.id.vtn_list_header_title);

        this.vtn_card_frame_hld = (ViewGroup) root_view.findViewById(R.id.vtn_card_frame_hld);

        this.vtn_frame_movie = root_view.findViewById(R.id.vtn_frame_movie);
        this.vtn_frame_video = root_view.findViewById(R.id.vtn_frame_video);
        this.vtn_frame_video_detail = (ViewGroup) root_view.findViewById(R.id.vtn_frame_video_detail);

        this.vtn_frame_channel = root_view.findViewById(R.id.vtn_frame_channel);
        this.vtn_frame_show = root_view.findViewById(R.id.vtn_frame_show);

        this.vtn_frame_show_grid = root_view.findViewById(R.id.vtn_frame_show_grid);

        // The inner layouts are searched inside their own frame, so the frame lookups above must
        // come first; a frame id missing from the layout makes these calls throw
        // NullPointerException.
        this.vtn_video_grid_layout = (GridLayout) vtn_frame_video.findViewById(R.id.vtn_video_grid_layout);
        this.vtn_movie_grid_layout = (GridLayout) vtn_frame_movie.findViewById(R.id.vtn_movie_grid_layout);
        this.vtn_channel_grid_layout = (ViewGroup) vtn_frame_channel.findViewById(R.id.vtn_channel_grid_layout);
        this.vtn_show_list_layout = (ViewGroup) vtn_frame_show.findViewById(R.id.vtn_show_list_layout);

        this.vtn_show_grid_layout = (GridLayout) vtn_frame_show_grid.findViewById(R.id.vtn_show_grid_layout);

    }

    /**
     * Hides every direct child of the frame holder, whichever frames it contains, so a recycled
     * row starts with none visible.
     */
    public void hideAllFrames() {
        int count = this.vtn_card_frame_hld.getChildCount();
        for (int i = 0; i < count; i++) {
            this.vtn_card_frame_hld.getChildAt(i).setVisibility(View.GONE);
        }
    }

    public void showVideoCardFrame() {
        this.vtn_frame_video.setVisibility(View.VISIBLE);
    }

    public GridLayout getVideoCardGridLayout() {
        return vtn_video_grid_layout;
    }

    /**
     * Removes cards left from a previous render, since a recycled row keeps its children.
     */
    public void clearVideoGridLayoutChildren() {
        this.vtn_video_grid_layout.removeAllViews();
    }

    public void showMovieCardFrame() {
        this.vtn_frame_movie.setVisibility(View.VISIBLE);
    }

    public ViewGroup getMovieCardGridLayout() {
        return vtn_movie_grid_layout;
    }

    /**
     * Gives the header renderer the title view on which it sets text, size and style.
     */
    public TextView getHeaderTitleTextView() {
        return this.vtn_list_header_title;
    }

    /**
     * True shows the header; false uses GONE so the hidden header takes no space in the row.
     */
    public void toggleWidgetHeaderVisibility(boolean flag) {
        this.vtn_card_header_hld.setVisibility(flag? View.VISIBLE: View.GONE);
    }

    public void showChannelCardFrame() {
        this.vtn_frame_channel.setVisibility(View.VISIBLE);
    }

    public ViewGroup getChannelCardGridLayout() {
        return this.vtn_channel_grid_layout;
    }

    public void showShowCardFrame() {
        this.vtn_frame_show.setVisibility(View.VISIBLE);
    }

    public ViewGroup getShowCardListLayout() {
        return this.vtn_show_list_layout;
    }


    public void showShowGridFrame() {
        this.vtn_frame_show_grid.setVisibility(View.VISIBLE);
    }

    public GridLayout getShowCardGridLayout() {
        return this.vtn_show_grid_layout;
    }
}
