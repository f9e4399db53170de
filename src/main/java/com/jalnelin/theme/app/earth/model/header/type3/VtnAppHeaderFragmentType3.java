/*
 * Same header as type 2, but the back button and its mask are hidden.
 */
package com.jalnelin.theme.app.earth.model.header.type3;

import com.jalnelin.theme.app.earth.model.header.type2.VtnAppHeaderFragmentType2;

public class VtnAppHeaderFragmentType3 extends VtnAppHeaderFragmentType2 {

    @Override
    protected boolean canShowBackButton() {
        return false;
    }
}
