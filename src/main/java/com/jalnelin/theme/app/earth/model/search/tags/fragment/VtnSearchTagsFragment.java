/*
 * Builds a single-column list of search suggestion tags from a "SearchForm" widget and reports
 * taps to the host activity. consumeVtnWidget hands a SearchForm widget to setupSearchTags, which
 * installs the adapter, forces one stretched column and then calls renderGridList. renderGridList
 * stores the next-page URL, hides the loader and appends the rows that buildCardGridList produces.
 * Those rows are VtnSearchTagData items: a header followed by its tags for each non-empty
 * suggestion list. Taps on cards come back through the adapter to handleVtnCardClick, which
 * forwards them to the listener captured in onAttach.
 */
package com.jalnelin.theme.app.earth.model.search.tags.fragment;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.jalnelin.base.v2.model.widget.data.search.VtnSearchWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.gridwidget.fragment.VtnGridWidgetFragment;
import com.jalnelin.theme.app.earth.model.search.callback.VtnSearchQueryListener;
import com.jalnelin.theme.app.earth.model.search.tags.adapter.VtnSearchTagAdapter;
import com.jalnelin.theme.app.earth.model.search.tags.data.VtnSearchTagData;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

import java.util.ArrayList;
import java.util.List;

public class VtnSearchTagsFragment extends VtnGridWidgetFragment {
  /**
   * Set only when the attaching context implements VtnSearchQueryListener, and otherwise left
   * null.
   */
  private VtnSearchQueryListener mVtnSearchQueryListener = null;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof VtnSearchQueryListener) {
      mVtnSearchQueryListener = (VtnSearchQueryListener) context;
    }
  }

  @Override
  protected boolean consumeVtnWidget(VtnWidget vtnWidget) {
    // Every path returns true, including a null widget and any type other than "SearchForm", so
    // each widget counts as consumed.
    if (vtnWidget == null) {
      return true;
    }

    String widget_type = vtnWidget.getType();
    switch (widget_type) {
      case "SearchForm":
        {
          setupSearchTags(vtnWidget);
          return true;
        }
      default:
        break;
    }

    return true;
  }

  private void setupSearchTags(VtnWidget vtnWidget) {
    if (vtnWidget == null) {
      return;
    }

    // The adapter must exist before renderGridList, because renderGridList appends cards to
    // mAdapter.
    setupVtnGridAdapter(
        vtnWidget,
        com.jalnelin.theme.app.earth.R.layout.vtn_search_tag_card,
        getLinearListCardWidth());
    // A single stretched column makes the grid behave as a vertical list of full-width tag rows.
    mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    mGridView.setNumColumns(1);

    renderGridList(vtnWidget);
    VtnLog.trace("mVtnWidget: " + vtnWidget);
  }

  @Override
  protected void setupVtnGridAdapter(VtnWidget vtnWidget, int card_layout, int card_width) {
    // Each new adapter starts empty, and its click hook routes back to this fragment's
    // handleVtnCardClick.
    mAdapter =
        new VtnSearchTagAdapter(getActivity(), card_layout, new ArrayList<Object>()) {
          @Override
          protected void onVtnCardClicked(View view, Object data) {
            VtnSearchTagsFragment.this.handleVtnCardClick(view, data);
          }
        };
    mGridView.setAdapter(mAdapter);
    mGridView.setColumnWidth(card_width);
  }

  @Override
  protected void renderGridList(VtnWidget vtnWidget) {
    if (vtnWidget == null) {
      return;
    }

    // The next-page URL is stored before the list is built, so it is kept even when no rows are
    // added.
    mDataNextUrl = vtnWidget.getNextUrl();
    toggleLoaderVisibility(false);
    ArrayList<Object> arr_list = buildCardGridList(vtnWidget);
    VtnLog.trace("mCardGridList: " + arr_list);
    if (arr_list == null) {
      return;
    }

    mAdapter.addNewCards(arr_list);
  }

  @Override
  protected ArrayList<Object> buildCardGridList(VtnWidget vtnWidget) {
    String widget_type = vtnWidget.getType();
    // Any type other than "SearchForm" yields an empty list, which leaves the adapter unchanged.
    if (!"SearchForm".equals(widget_type)) {
      return new ArrayList<>();
    }

    VtnSearchWidget search_widget = new VtnSearchWidget(vtnWidget.getWidgetJSONObject());
    ArrayList<Object> arr_list = new ArrayList<>();

    // Most-watched rows always come before most-recent rows, and a header is added only when its
    // list has entries. For example, watched ["a","b"] with recent empty gives [most-watched
    // header, a, b]. Both lists empty gives an empty list.
    List<String> most_watched_tags = search_widget.getMostWatchedSuggestionList();
    if (most_watched_tags != null && most_watched_tags.size() > 0) {
      arr_list.add(new VtnSearchTagData(getString(R.string.vstr_most_watched), true));
      for (String tag : most_watched_tags) {
        arr_list.add(new VtnSearchTagData(tag, false));
      }
    }

    List<String> most_recent_tags = search_widget.getMostRecentSuggestionList();
    if (most_recent_tags != null && most_recent_tags.size() > 0) {
      arr_list.add(new VtnSearchTagData(getString(R.string.vstr_most_recent), true));
      for (String tag : most_recent_tags) {
        arr_list.add(new VtnSearchTagData(tag, false));
      }
    }

    return arr_list;
  }

  @Override
  protected void handleVtnCardClick(View view, Object data) {
    // Passes String.valueOf of the clicked item to the host listener as the new query.
    mVtnSearchQueryListener.onVtnSearchQueryChanged(String.valueOf(data));
  }
}
