/*
 * Reuses the video live page for audio. Only getVtnContentView is overridden, so it inflates the
 * audio live page layout into root without attaching it.
 */
package com.jalnelin.theme.app.earth.model.audio.page;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.video.livepage.BaseVideoLivePageActivityImpl;

public class BaseAudioLivePageActivityImpl extends BaseVideoLivePageActivityImpl {

    public BaseAudioLivePageActivityImpl() { }

    @Override
    protected View getVtnContentView(ViewGroup root) {
        return getLayoutInflater().inflate(R.layout.vtn_audio_live_page, root, false);
    }
}
