/*
 * FrameLayout hosting an audio player whose work is delegated to an AudioPlayerController.
 * buildPlayer must be called first: it creates the controller, inflates the root layout into this
 * view, wires a PlayerUiController as the audio listener and initializes NetworkUtils.
 * addUserParams and loadVideoByKey use the controller without a null check, so calling them
 * earlier throws NullPointerException. The lifecycle-style methods do nothing until the controller
 * exists.
 */
package com.jalnelin.audio;

import com.jalnelin.core.util.NetworkUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.jalnelin.audio.controller.AudioPlayerController;
import com.jalnelin.audio.listener.PlayerUiController;
import com.jalnelin.player.R;
import com.jalnelin.utils.VtnMeta;

public final class VtnAudioPlayer extends FrameLayout {
  private Context context;

  private String playerKey;
  private AudioPlayerController controller;

  public VtnAudioPlayer(Context context) {
    super(context);
    this.context = context;
  }

  public VtnAudioPlayer(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public VtnAudioPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
  }

  public void addUserParams(VtnMeta aUserMeta) {
    controller.setMeta(aUserMeta);
  }

  public void buildPlayer(String playerKey) {
    buildPlayerLayout(playerKey);
  }

  protected final void buildPlayerLayout(String playerKey) {
    this.playerKey = playerKey;

    controller = new AudioPlayerController(context);
    controller.setAppKey(this.playerKey);

    // inflate root layout
    LayoutInflater mInflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // attachToRoot adds the inflated children to this view before PlayerUiController is built from
    // it, so those children already exist when it is created.
    mInflater.inflate(R.layout.vtn_audio_player_root, this, true);

    PlayerUiController uiController = new PlayerUiController(this);
    controller.setAudioListener(uiController);
    // Passes the application context rather than the view's context.
    NetworkUtils.init(context.getApplicationContext());
  }

  public void loadVideoByKey(String videoKey) {
    controller.loadVideo(videoKey);
  }

  public void onStart() {
    // Guarded because these can run before buildPlayer has created the controller.
    if (controller != null) {
      controller.pause();
    }
  }

  public void onStop() {
    if (controller != null) {
      controller.resume();
    }
  }

  public void pause() {
    if (controller != null) {
      controller.stop();
    }
  }
}
