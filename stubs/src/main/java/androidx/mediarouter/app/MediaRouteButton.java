package androidx.mediarouter.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for androidx.mediarouter (not served from a registry this project reaches): a route button:
 * a click chooses the one receiver there is, with what the cast framework wired to it.
 */
public class MediaRouteButton extends Button {

    private Runnable onRouteSelected;

    public MediaRouteButton(Context context) {
        super(context);
        init();
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setText("Cast");
        setOnClickListener(view -> {
            if (onRouteSelected != null) {
                onRouteSelected.run();
            }
        });
    }

    public void setOnRouteSelected(Runnable onRouteSelected) {
        this.onRouteSelected = onRouteSelected;
    }
}
