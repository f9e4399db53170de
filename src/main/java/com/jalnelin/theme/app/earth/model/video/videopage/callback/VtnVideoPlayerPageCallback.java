/*
 * Declares what a video page offers its player fragments: showing and hiding its UI, tracking the
 * current video player widget, and taking the audio or video player fragment in use.
 */
package com.jalnelin.theme.app.earth.model.video.videopage.callback;

import com.jalnelin.theme.app.earth.model.audio.player.VtnAudioPlayerFragment;
import com.jalnelin.theme.app.earth.model.video.videopage.player.fragment.VtnVideoPlayerFragment;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

public interface VtnVideoPlayerPageCallback {
  public void showVtnUiView();
  public void hideVtnUiView();
  public void updateVtnCurrentVideoPlayerWidget(VtnWidget mVtnWidget);
  public VtnWidget getVtnVideoPlayerWidget();
  public void setVtnAudioPlayerFragment(VtnAudioPlayerFragment vtnAudioPlayerFrg);
  public void setVtnVideoPlayerFragment(VtnVideoPlayerFragment vtnVideoPlayerFrg);  
}
