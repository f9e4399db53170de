/*
 * Base type for one UPnP SOAP action. Subclasses supply the target device, service, arguments and
 * action name, and ActionQueue calls handleResponse or handleError, then onSuccess or onFailure,
 * once the request finishes.
 */
package app.upnp.action;

import app.ssdp.device.UpnpMediaDevice;
import app.ssdp.device.UpnpServiceImpl;

import java.util.HashMap;

public abstract class UpnpAction {

    private boolean enabled = true;



    protected abstract UpnpServiceImpl getService();

    protected abstract UpnpMediaDevice getDevice();

    protected abstract HashMap<String, String> getArguments();

    protected abstract String getActionName();

    protected boolean isVerbose() {
        return true;
    }

    protected void handleResponse(String response) {

    }

    protected void handleError(String error) {

    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    /**
     * By default the list holds only the action's own name, so a newer copy replaces an older one
     * still queued.
     */
    protected String[] getConflictingActionNames() {
        return new String[]{getActionName()};
    }

    public boolean isEnabled() {
        return enabled;
    }
}
