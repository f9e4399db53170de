package com.jalnelin.theme.app.earth.model.header.callback;

/**
 * Told when the page's title or header settings change.
 */
public interface VtnAppPageMetaDataListener {
    void onVtnAppPageMetaDataChanged(VtnAppPageMetaDataProvider provider);
}
