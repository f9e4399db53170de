/*
 * Hosts the search box and forwards its text to a host that implements VtnSearchQueryListener:
 * every edit sends the full current text, and a tap released on the search button sends it again
 * and hides the soft keyboard. onAttach has to find the listener before any edit or tap, since
 * loadSearchQuery calls it directly. The views are looked up once in onCreateView and the
 * listeners are wired right after.
 */
package com.jalnelin.theme.app.earth.model.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.search.callback.VtnSearchQueryListener;

public class VtnSearchFragment extends Fragment {

    private String TAG = VtnSearchFragment.class.getSimpleName();
    private View mRootView;
    private VtnSearchQueryListener mVtnSearchQueryListener;

    // Search Query
    private EditText mView_vtn_search_box;
    private View mView_vtn_search_btn;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener is set only when the host context implements the interface; otherwise the
        // field stays null.
        if (context instanceof VtnSearchQueryListener) {
            mVtnSearchQueryListener = (VtnSearchQueryListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        mRootView = inflater.inflate(R.layout.vtn_search_box, container, false);
        setupLayout();
        return (mRootView);
    }

    private void setupLayout() {

        mView_vtn_search_box = (EditText) mRootView.findViewById(R.id.vtn_search_box);
        mView_vtn_search_btn = mRootView.findViewById(R.id.vtn_search_btn);

        setupListeners();
    }

    private void setupListeners() {

        // The empty click listener makes the button clickable, so it takes ACTION_DOWN and then
        // receives the ACTION_UP that the touch listener acts on.
        mView_vtn_search_btn.setOnClickListener(getDummyOnClickListener());
        mView_vtn_search_btn.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // The current box text is sent on each release even if unchanged, so the listener
                // gets the same text a second time.
                String query = String.valueOf(mView_vtn_search_box.getText());

                if (query != null) {

                    loadSearchQuery(query);
                }

                if ((mView_vtn_search_box != null)&&(getActivity()!=null)) {

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mView_vtn_search_box.getWindowToken(), 0);
                }

                // Returning false leaves the event to the button's own handling.
                return (false);
            }
        }));

        mView_vtn_search_box.addTextChangedListener(getTextChangedListener());
    }

    private View.OnTouchListener getTouchUpListener(
            View.OnTouchListener mOnTouchListener
    ) {
        return (new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only a finger lift counts; down and move events pass through unhandled.
                if ((event == null) || (event.getAction() != MotionEvent.ACTION_UP)) {

                    return (false);
                }

                // Short-circuit: the wrapped listener runs only when VtnUtils.isTouchInside
                // accepts the release point for v, so sliding off the button cancels the tap.
                return VtnUtils.isTouchInside(v, event) && mOnTouchListener.onTouch(v, event);
            }
        });
    }

    private View.OnClickListener getDummyOnClickListener() {
        return (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private TextWatcher getTextChangedListener() {
        return (new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit with the whole text, so typing three letters sends three
                // queries; any debouncing is left to the listener.
                loadSearchQuery(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void loadSearchQuery(String searchText) {

        VtnLog.trace(TAG, "query: " + searchText);
        mVtnSearchQueryListener.onVtnSearchQueryChanged(searchText);
    }
}
