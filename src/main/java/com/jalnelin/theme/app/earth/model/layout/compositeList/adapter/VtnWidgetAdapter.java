/*
 * Renders one widget per list row into a single shared layout whose holder keeps a frame for each
 * card kind. For each row it hides every frame, shows and fills the frames whose widget check
 * matches, then sets the header. Card clicks from every renderer are routed to onVtnCardClicked,
 * which a concrete subclass must implement.
 */
package com.jalnelin.theme.app.earth.model.layout.compositeList.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.channel.card.VtnChannelCardRender;
import com.jalnelin.theme.app.earth.model.layout.compositeList.header.VtnListHeaderRender;
import com.jalnelin.theme.app.earth.model.movie.card.VtnMovieCardRender;
import com.jalnelin.theme.app.earth.model.show.card.VtnShowCardRender;
import com.jalnelin.theme.app.earth.model.show.card.grid.VtnGridShowCardRender;
import com.jalnelin.theme.app.earth.model.video.card.grid.VtnVideoCardRender;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

import java.util.List;

public abstract class VtnWidgetAdapter extends VtnBaseWidgetAdapter {

    public VtnWidgetAdapter(Context context, List<VtnWidget> objects) {
        super(context, R.layout.vtn_adapter_widget, objects);
    }

    @Override
    protected VtnBaseWidgetViewHolder getVtnCardView(VtnWidget widget, View convertView, ViewGroup parent) {
        // Inflates without attaching (false) because the list itself adds the returned row to
        // parent.
        return VtnWidgetViewHolder.getInstance(
                LayoutInflater.from(this.getContext())
                        .inflate(R.layout.vtn_adapter_widget, parent, false)
        );
    }

    @Override
    protected void renderVtnCardView(VtnWidget widget, VtnBaseWidgetViewHolder holder) {
        // A null widget or a holder of another type leaves the row as it was.
        if (widget == null) return;
        if ((holder instanceof VtnWidgetViewHolder) == false) return;

        // Recycled rows may still show frames from their previous widget, so all frames are hidden
        // before any is shown again.
        VtnWidgetViewHolder view_holder = (VtnWidgetViewHolder) holder;

        // hide all widget frames.
        view_holder.hideAllFrames();

        // render movie frame.
        if (VtnWidget.isMovieCardWidget(widget)) {
            view_holder.showMovieCardFrame();
            // Each renderer is an anonymous subclass whose only change is forwarding clicks to
            // this adapter, so one handler serves every card kind.
            VtnMovieCardRender render = new VtnMovieCardRender(this.mContext) {
                @Override
                protected void fireOnVtnCardClicked(View view, Object entity) {
                    VtnWidgetAdapter.this.onVtnCardClicked(view, entity);
                }
            };
            render.renderWidgetCards(view_holder.getMovieCardGridLayout(), widget);
        }

        // render video frame.
        if (VtnWidget.isVideoCardWidget(widget)) {
            view_holder.showVideoCardFrame();
            // Only the video grid is emptied here before rendering, so cards left from a recycled
            // row are removed before new ones are added.
            view_holder.clearVideoGridLayoutChildren();
            VtnVideoCardRender render = new VtnVideoCardRender(this.mContext) {
                @Override
                protected void fireOnVtnCardClicked(View view, Object entity) {
                    VtnWidgetAdapter.this.onVtnCardClicked(view, entity);
                }
            };
            render.renderWidgetCards(view_holder.getVideoCardGridLayout(), widget);
        }

        // render channel frame.
        if (VtnWidget.isChannelCardWidget(widget)) {
            view_holder.showChannelCardFrame();
            VtnChannelCardRender render = new VtnChannelCardRender(this.mContext) {
                @Override
                protected void fireOnVtnCardClicked(View view, Object entity) {
                    VtnWidgetAdapter.this.onVtnCardClicked(view, entity);
                }
            };
            render.renderWidgetCards(view_holder.getChannelCardGridLayout(), widget);
        }

        // render show frame.
        if (VtnWidget.isShowCardWidget(widget)) {
            view_holder.showShowCardFrame();
            VtnShowCardRender render = new VtnShowCardRender(this.mContext) {
                @Override
                protected void fireOnVtnCardClicked(View view, Object entity) {
                    VtnWidgetAdapter.this.onVtnCardClicked(view, entity);
                }
            };
            render.renderWidgetCards(view_holder.getShowCardListLayout(), widget);
        }

        // render show grid frame.
        if ("ShowHorizontalListing".equals(widget.getType())) {
            view_holder.showShowGridFrame();
            VtnGridShowCardRender render = new VtnGridShowCardRender(VtnWidgetAdapter.this.mContext) {
                @Override
                protected void fireOnVtnCardClicked(View view, Object entity) {
                    VtnWidgetAdapter.this.onVtnCardClicked(view, entity);
                }
            };
            render.renderWidgetCards(view_holder.getShowCardGridLayout(), widget);
        }

        // render widget header.
        view_holder.toggleWidgetHeaderVisibility(!isEmptyStr(widget.getTitle()));

        // Header visibility comes from the title being null or empty, but the header text and
        // style are rendered either way.
        VtnListHeaderRender header_render = new VtnListHeaderRender(this.mContext);
        header_render.renderWidgetHeaderView(view_holder, widget);
    }

    /**
     * Treats null and the empty string alike; a title of only spaces counts as present.
     */
    private boolean isEmptyStr(String str) {
        return (str==null || "".equals(str));
    }

    /**
     * Receives the view and entity of any clicked card from every frame kind.
     */
    protected abstract void onVtnCardClicked(View view, Object entity);
}
