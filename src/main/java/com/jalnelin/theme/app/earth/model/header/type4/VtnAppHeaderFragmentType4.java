/*
 * Same header as type 2, but with the underline bar below the title shown.
 */
package com.jalnelin.theme.app.earth.model.header.type4;

import com.jalnelin.theme.app.earth.model.header.type2.VtnAppHeaderFragmentType2;

public class VtnAppHeaderFragmentType4 extends VtnAppHeaderFragmentType2 {

    @Override
    protected boolean canShowHeaderBarUnderline() {
        return true;
    }
}
