/*
 * Passing null leaves an empty backing object, so the label is "" and isNavUrlButton is false.
 */
package com.jalnelin.base.v2.model.node.video;

import com.jalnelin.base.v2.model.node.button.VtnNodeActionButton;

public class VtnNodeCanShowLoginButton extends VtnNodeActionButton {

    protected VtnNodeCanShowLoginButton() {
        super(null);
    }
}
