/*
 * Sends the AVTransport Stop action for instance 0 to the device the action was built for.
 */
package app.upnp.action.avtransport;

import app.ssdp.device.UpnpMediaDevice;
import app.ssdp.device.UpnpServiceImpl;
import app.upnp.action.UpnpAction;

import java.util.HashMap;

public class StopAction extends UpnpAction {

    private UpnpMediaDevice device;
    private UpnpServiceImpl service;

    public StopAction(UpnpMediaDevice device) {
        this.device = device;
        this.service = device.findService("AVTransport");
    }

    @Override
    protected UpnpServiceImpl getService() {
        return service;
    }

    @Override
    protected UpnpMediaDevice getDevice() {
        return device;
    }

    @Override
    protected HashMap<String, String> getArguments() {
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("InstanceID", "0");
        return arguments;
    }

    @Override
    protected String getActionName() {
        return "Stop";
    }

    /**
     * Stop supersedes every queued Play, Pause and Seek as well as an earlier Stop, so after a
     * burst of transport commands only the Stop goes out; requests already in flight still
     * complete.
     */
    @Override
    protected String[] getConflictingActionNames() {
        return new String[]{getActionName(), "Play", "Pause", "Seek"};
    }
}
