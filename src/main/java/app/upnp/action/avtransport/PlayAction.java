/*
 * Sends the AVTransport Play action, with instance 0 and speed 1, to the device the action was
 * built for.
 */
package app.upnp.action.avtransport;

import app.ssdp.device.UpnpMediaDevice;
import app.ssdp.device.UpnpServiceImpl;
import app.upnp.action.UpnpAction;

import java.util.HashMap;

public class PlayAction extends UpnpAction {

    private UpnpMediaDevice device;
    private UpnpServiceImpl service;

    public PlayAction(UpnpMediaDevice device) {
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
        arguments.put("Speed", "1");
        return arguments;
    }

    @Override
    protected String getActionName() {
        return "Play";
    }

    /**
     * Enqueueing Play removes any Play or Pause still waiting in the queue, so a quick Pause
     * followed by Play sends only the Play.
     */
    @Override
    protected String[] getConflictingActionNames() {
        return new String[]{getActionName(), "Pause"};
    }

    @Override
    protected boolean isVerbose() {
        return true;
    }
}
