/*
 * Holds the fields of a UPnP device description, together with its icon and service lists. The
 * fields are protected so that code in this package, such as the description fetcher, can write
 * them directly on a device instance. Subclasses supply the discovery listener that is told when
 * the device is ready.
 */
package app.dlna.device;

import app.ssdp.discovery.DiscoveryListener;
import app.ssdp.device.UpnpDeviceIcon;
import app.ssdp.device.UpnpServiceImpl;

import java.util.ArrayList;

abstract public class DeviceDescription {
	
	protected String namespace;
	protected String configId;
	protected String specVersionMajor;
	protected String specVersionMinor;
	protected String urlBase;
	protected String deviceType;
	protected String friendlyName;
	protected String manufacturer;
	protected String manufacturerUrl;
	protected String modelDescription;
	protected String modelName;
	protected String modelNumber;
	protected String modelUrl;
	protected String serialNumber;
	protected String udn;
	protected String upc;
	/**
	 * Both lists start empty and are only appended to while a description is parsed; getIcons
	 * hands out this same list, not a copy.
	 */
	protected ArrayList<UpnpDeviceIcon> icons = new ArrayList<>();
	protected ArrayList<UpnpServiceImpl> services = new ArrayList<>();
	protected String presentationUrl;

	public String getFriendlyName() {
		return friendlyName;
	}

	public ArrayList<UpnpDeviceIcon> getIcons() {
		return icons;
	}

	/**
	 * The fetcher calls this listener once a description response has been handled.
	 */
	abstract protected DiscoveryListener getListener();

	public String getUdn() {
		return this.udn;
	}

}
