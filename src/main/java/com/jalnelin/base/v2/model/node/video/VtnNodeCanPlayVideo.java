/*
 * The protected constructor passes null, so the base holds an empty object and getNavURL yields a
 * VtnNodeUrl with no fields.
 */
package com.jalnelin.base.v2.model.node.video;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

public class VtnNodeCanPlayVideo extends VtnBaseNode {

    public VtnNodeUrl getNavURL() {

        return new VtnNodeUrl(getJSONObject(getObj(), "url"));
    }

    protected VtnNodeCanPlayVideo() {
        super(null);
    }
}
