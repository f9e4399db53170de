package com.jalnelin.theme.app.earth.model.header.callback;

/**
 * The page's title and what its header shows, for the header fragments.
 */
public interface VtnAppPageMetaDataProvider {
    String getVtnAppPageTitle();

    boolean showVtnAppPageTitle();

    boolean showVtnAppNavIcon();

    void addVtnAppPageMetaDataListener(VtnAppPageMetaDataListener listener);

    void removeVtnAppPageMetaDataListener(VtnAppPageMetaDataListener listener);
}
