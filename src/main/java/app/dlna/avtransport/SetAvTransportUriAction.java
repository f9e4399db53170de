/*
 * Builds a UPnP SetAVTransportURI request for one media device, filling the UpnpAction hooks with
 * the action name, the AVTransport service, instance 0, the target URI and optional metadata.
 */
package app.dlna.avtransport;

import app.ssdp.device.UpnpMediaDevice;
import app.ssdp.device.UpnpServiceImpl;
import app.upnp.action.UpnpAction;

import java.util.HashMap;

public class SetAvTransportUriAction extends UpnpAction {

	// Args
	private UpnpMediaDevice device;
	private UpnpServiceImpl service;
	private String currentUri;
	private String metaData;

	public SetAvTransportUriAction(UpnpMediaDevice device, String currentUri) {
		// Passes null metadata, so CurrentURIMetaData is put into the argument map with a null
		// value, which HashMap accepts.
		this(device, currentUri, null);
	}

	public SetAvTransportUriAction(UpnpMediaDevice device, String currentUri, String metaData) {
		this.device = device;
		// The service is looked up once, here, and kept, so getService returns this same lookup
		// result for the life of the action.
		this.service = device.findService("AVTransport");
		this.currentUri = currentUri;
		this.metaData = metaData;
	}

	@Override
	protected String getActionName() {
		return "SetAVTransportURI";
	}

	@Override
	protected boolean isVerbose() {
		return true;
	}

	@Override
	protected HashMap<String, String> getArguments() {
		final HashMap<String, String> args = new HashMap<>();
		// InstanceID is always sent as "0".
		args.put("InstanceID", "0");
		args.put("CurrentURI", currentUri);
		args.put("CurrentURIMetaData", metaData);
		return args;
	}

	@Override
	protected String[] getConflictingActionNames() {
		// Lists this action's own name alongside Play, Pause and Seek as the conflicting action
		// names.
		return new String[]{
				getActionName(),
				"Play",
				"Pause",
				"Seek",
				};
	}

	@Override
	protected UpnpMediaDevice getDevice() {
		return this.device;
	}

	@Override
	protected UpnpServiceImpl getService() {
		return this.service;
	}

}
