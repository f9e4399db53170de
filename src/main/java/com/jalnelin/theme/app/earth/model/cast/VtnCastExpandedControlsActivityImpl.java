/*
 * Expanded controller screen for a Cast session, whose options menu adds a Cast route button to
 * whatever menu the base activity builds.
 */
package com.jalnelin.theme.app.earth.model.cast;

import android.view.Menu;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.jalnelin.theme.app.earth.R;

public class VtnCastExpandedControlsActivityImpl extends ExpandedControllerActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.vtn_cast_expanded_controller, menu);
        // Binds the inflated media_route_menu_item entry to the Cast media router so it opens the
        // device picker; returning true shows the menu.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }

}
