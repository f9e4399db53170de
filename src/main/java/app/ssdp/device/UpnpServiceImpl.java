/*
 * Service type for UPnP devices; it adds nothing to DeviceService.
 */
package app.ssdp.device;

import app.dlna.device.DeviceService;

public class UpnpServiceImpl extends DeviceService {

}
