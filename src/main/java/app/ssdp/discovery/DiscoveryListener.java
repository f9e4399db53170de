/*
 * Callbacks for a device that is added or announces its removal.
 */
package app.ssdp.discovery;

import app.ssdp.device.UpnpMediaDevice;

public interface DiscoveryListener {
    void onDeviceAdded(UpnpMediaDevice device);

    void onDeviceRemoved(UpnpMediaDevice device);
}
