package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

/**
 * Stand-in for the Google Cast framework (not served from a registry this project reaches): the
 * expanded controls screen: it shows what the receiver is playing.
 */
public class ExpandedControllerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView status = new TextView(this);
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        if (session != null && session.getRemoteMediaClient().getMediaInfo() != null) {
            status.setText(session.getRemoteMediaClient().getMediaInfo().getContentId());
        }
        setContentView(status);
    }
}
