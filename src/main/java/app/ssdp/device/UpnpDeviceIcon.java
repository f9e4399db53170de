/*
 * Icon type for UPnP devices; it adds nothing to DeviceIcon.
 */
package app.ssdp.device;

import app.dlna.device.DeviceIcon;

public class UpnpDeviceIcon extends DeviceIcon {

}
