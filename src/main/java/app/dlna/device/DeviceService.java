/*
 * Holds a device service's type, id and control URL, which the description parser fills in.
 */
package app.dlna.device;

abstract public class DeviceService {
	
	protected String serviceType;
	protected String serviceId;
	protected String controlUrl;

	public String getControlUrl() {
		return controlUrl;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getServiceType() {
		return serviceType;
	}

}
