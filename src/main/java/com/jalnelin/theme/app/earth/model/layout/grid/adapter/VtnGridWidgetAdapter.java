/*
 * Chooses a card renderer for each row from the data object's class and, for some classes, from
 * the attached widget's type string and layout, then lets that renderer fill the inflated row.
 * Each bind creates a new renderer as an anonymous subclass whose click hook forwards to
 * onVtnCardClicked, which concrete adapters implement. Most checks are separate ifs rather than
 * one else chain, so an object matching several of them is rendered by each matching renderer in
 * turn on the same view.
 */
package com.jalnelin.theme.app.earth.model.layout.grid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.data.catchup.VtnCatchupRadioCardData;
import com.jalnelin.base.v2.model.data.catchup.VtnCatchupVideoCardData;
import com.jalnelin.base.v2.model.data.epg.VtnEpgCardData;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.base.v2.model.data.message.VtnMessageCardData;
import com.jalnelin.base.v2.model.data.movie.VtnMovieData;
import com.jalnelin.base.v2.model.data.show.VtnShowCardData;
import com.jalnelin.base.v2.model.data.title.VtnTitleCardData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.theme.app.earth.model.catchup.VtnCatchupVideoCardRender;
import com.jalnelin.theme.app.earth.model.epg.card.VtnEpgCardRender;
import com.jalnelin.theme.app.earth.model.message.list.card.VtnMessageListCardRender;
import com.jalnelin.theme.app.earth.model.moremenu.card.VtnMoreMenuLinkCardRender;
import com.jalnelin.theme.app.earth.model.movie.card.VtnMovieCardRender;
import com.jalnelin.theme.app.earth.model.show.card.VtnWideShowCardRender;
import com.jalnelin.theme.app.earth.model.show.card.list.l2.VtnListShowCardL2Render;
import com.jalnelin.theme.app.earth.model.video.card.grid.VtnVideoCardRender;
import com.jalnelin.theme.app.earth.model.video.card.list.VtnListVideoCardRender;

import java.util.List;

public abstract class VtnGridWidgetAdapter extends VtnBaseGridWidgetAdapter {
    private final int mResId;
    public VtnGridWidgetAdapter(Context context, int resource, List<Object> items) {
        super(context, resource, items);
        this.mResId = resource;
    }

    @Override
    protected View getVtnCardView(Object data_card, View convertView, ViewGroup parent) {
        // Every card type inflates the single layout given to the constructor; attachToRoot is
        // false because the AdapterView adds the returned view itself.
        convertView = LayoutInflater.from(getContext()).inflate(mResId, parent, false);
        return convertView;
    }

    @Override
    protected void renderVtnCardView(Object object, View v) {
        VtnBaseWidget widget= getVtnWidget();
        // The empty default makes every widget-type check below fail when no widget is set, and
        // the literal.equals form also stays false if getType returns null.
        String widget_type="";
        if(widget!=null) {
            widget_type = widget.getType();
        }

        if(object instanceof VtnMovieData) {
            VtnMovieCardRender movieCardRender = new VtnMovieCardRender(mContext) {
                @Override
                protected void fireOnVtnCardClicked(View vtnView, Object object) {
                    onVtnCardClicked(vtnView, object);
                }
            };
            movieCardRender.renderCardView(v, object);
        }

        // Show cards render only inside a "ShowVerticalListing" widget. Because widget_type stays
        // empty without a widget, this match also guarantees widget is non-null before getLayout
        // is read. Layout 2 picks the L2 list renderer, and any other value picks the wide
        // renderer.
        if(object instanceof VtnShowCardData && "ShowVerticalListing".equals(widget_type)) {
            if(widget.getLayout()!=2) {
                VtnWideShowCardRender showCardRender = new VtnWideShowCardRender(mContext) {
                    @Override
                    protected void fireOnVtnCardClicked(View vtnView, Object object) {
                        onVtnCardClicked(vtnView, object);
                    }
                };
                showCardRender.renderCardView(v, object);
            }
            else {
                VtnListShowCardL2Render showCardRender = new VtnListShowCardL2Render(mContext) {
                    @Override
                    protected void fireOnVtnCardClicked(View vtnView, Object object) {
                        onVtnCardClicked(vtnView, object);
                    }
                };
                showCardRender.renderCardView(v, object);
            }
        }

        if(object instanceof VtnVideoData) {
            // Video data uses the grid renderer for every widget type except
            // "VideoVerticalListing", including when no widget is set.
            if(!"VideoVerticalListing".equals(widget_type)) {
                VtnVideoCardRender videoCardRender = new VtnVideoCardRender(mContext) {
                    @Override
                    protected void fireOnVtnCardClicked(View vtnView, Object object) {
                        onVtnCardClicked(vtnView, object);
                    }
                };
                videoCardRender.renderCardView(v, object);
            }
            else {
                VtnListVideoCardRender listVidCardRender = new VtnListVideoCardRender(mContext) {
                    @Override
                    protected void fireOnVtnCardClicked(View vtnView, Object object) {
                        onVtnCardClicked(vtnView, object);
                    }
                };
                listVidCardRender.renderCardView(v, object);
            }
        }

        if(object instanceof VtnTitleCardData) {
            // Title cards reuse the wide show renderer whatever the widget type.
            VtnWideShowCardRender titleCardRender = new VtnWideShowCardRender(mContext) {
                @Override
                protected void fireOnVtnCardClicked(View vtnView, Object object) {
                    onVtnCardClicked(vtnView, object);
                }
            };
            titleCardRender.renderCardView(v, object);
        }

        if((object instanceof VtnCatchupVideoCardData)) {
            boolean topCatchupPadding=false;

            // Radio catch-up cards also pass the catch-up video check above. They get top padding
            // only when equal to the item at position 0, so a later item that equals the first one
            // is padded too.
            if(object instanceof VtnCatchupRadioCardData) {
                topCatchupPadding=(object.equals(getItem(0)));
            }

            VtnCatchupVideoCardRender catchupVideoCardRender = new VtnCatchupVideoCardRender(mContext) {
                @Override
                protected void fireOnVtnCardClicked(View vtnView, Object object) {
                    onVtnCardClicked(vtnView, object);
                }
            };

            if(topCatchupPadding) {
                catchupVideoCardRender.setupTopPaddingFlag(true);
            }

            catchupVideoCardRender.renderCardView(v, object);
        }
        else if((object instanceof VtnEpgCardData)) {
            // The first-card layout is chosen by equality with item 0, not by position, so a
            // duplicate of the first EPG entry further down also gets it.
            boolean isFirst=(object.equals(getItem(0)));
            VtnEpgCardRender epgCardRender = new VtnEpgCardRender(mContext) {
                @Override
                protected void fireOnVtnCardClicked(View vtnView, Object object) {
                    onVtnCardClicked(vtnView, object);
                }
            };

            if(isFirst) {
                epgCardRender.setupFirstEpgCardLayout();
            }

            epgCardRender.renderCardView(v, object);
        }

        if(object instanceof VtnMessageCardData) {
            VtnMessageListCardRender messageListCardRender = new VtnMessageListCardRender(mContext) {
                @Override
                protected void fireOnVtnCardClicked(View vtnView, Object object) {
                    onVtnCardClicked(vtnView, object);
                }
            };
            messageListCardRender.renderCardView(v, object);
        }

        // Link cards render only inside a "LoadMore" widget; elsewhere no branch here draws them.
        if("LoadMore".equals(widget_type)) {
            if (object instanceof VtnLinkCardData) {
                VtnMoreMenuLinkCardRender linkCardRender = new VtnMoreMenuLinkCardRender(mContext) {
                    @Override
                    protected void fireOnVtnCardClicked(View vtnView, Object object) {
                        onVtnCardClicked(vtnView, object);
                    }
                };
                linkCardRender.renderCardView(v, object);
            }
        }
    }

    /**
     * Receives clicks from every renderer created above, with the view and data object the
     * renderer reports.
     */
    protected abstract void onVtnCardClicked(View view, Object object);
}
