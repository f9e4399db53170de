/*
 * Represents one UPnP device found at a description URL and drives it as a media renderer. create
 * pairs a new instance with a DeviceDescriptionFetcher, which fills the inherited description
 * fields, including the services and icons lists read here. Service lookups decide whether the
 * device accepts AV transport commands, and setupAvTransport queues the playback actions on a
 * lazily created ActionQueue. pickIconUrl chooses an icon by size and type and resolves its URL
 * against the location.
 */
package app.ssdp.device;

import app.ssdp.discovery.DiscoveryListener;
import app.upnp.action.ActionQueue;
import app.upnp.action.UpnpAction;
import app.upnp.action.avtransport.PlayAction;
import app.upnp.action.avtransport.StopAction;
import app.dlna.avtransport.SetAvTransportUriAction;
import app.dlna.device.DeviceDescription;
import app.dlna.device.DeviceDescriptionFetcher;
import com.jalnelin.core.util.AppLog;

import android.content.Context;

import java.net.URI;
import java.util.ArrayList;

public class UpnpMediaDevice extends DeviceDescription {
    private String tag = UpnpMediaDevice.class.getSimpleName();

    public UpnpMediaDevice(Context context, String location) {
        this.context = context.getApplicationContext();
        this.location = location;
    }

    private final Context context;
    private final String location;

    private ActionQueue actionQueue;

    /**
     * Returns whatever fetchDevice returns; SsdpDiscovery treats null as a device it cannot use
     * and skips it.
     */
    public static UpnpMediaDevice create(Context context, String location) {
        UpnpMediaDevice uDevice = new UpnpMediaDevice(context, location);
        DeviceDescriptionFetcher descriptionFetcher = new DeviceDescriptionFetcher(context, location, uDevice);
        return descriptionFetcher.fetchDevice();
    }

    /**
     * Matches on a substring of the service id, so "AVTransport" finds any id that contains it.
     * The first match in list order wins, entries with a null id are skipped, and null means no
     * match.
     */
    public UpnpServiceImpl findService(String service) {
        for (UpnpServiceImpl uservice : services) {
            if (uservice.getServiceId() != null && uservice.getServiceId().contains(service)) {
                return uservice;
            }
        }
        return null;
    }

    /**
     * The queue is created on first use, so actions from later calls join the same queue behind
     * the earlier ones.
     */
    public void addActions(UpnpAction... actions) {
        if (actionQueue == null) {
            actionQueue = new ActionQueue(context);
        }
        actionQueue.enqueue(actions);
    }

    protected String resolveUrl(String value) {
        // a null location or value leaves the value as it is
        try {
            // A relative value such as "icon.png", resolved against a location ending in
            // "/dev/desc.xml", gives the same scheme and host with the path "/dev/icon.png", while
            // an absolute value comes back unchanged. A malformed string makes URI.create throw
            // IllegalArgumentException, which is not caught here.
            URI created = URI.create(getLocation());
            URI locationResolved = created.resolve(URI.create(value));
            return locationResolved != null ? locationResolved.toString() : value;
        } catch (NullPointerException e) {
            return value;
        }
    }

    /**
     * Both checks must pass: hasAvTransport needs the full AVTransport service id, while
     * findService needs only the substring. The actions are queued as stop, set URI, then play, so
     * play follows the new URI.
     */
    public boolean setupAvTransport(String url) {
        if (!hasAvTransport()) {
            return false;
        }
        if (findService("AVTransport") == null) {
            return false;
        }

        addActions(new StopAction(this));
        addActions(new SetAvTransportUriAction(this, url));
        addActions(new PlayAction(this));

        return true;
    }

    public String getLocation() {
        return location;
    }

    private boolean avTransportFound = false;

    /**
     * Caches only a positive result: once true, it stays true without a rescan, while a false
     * result rescans the services list on every call.
     */
    public boolean hasAvTransport() {
        if (!avTransportFound) {
            for (UpnpServiceImpl service : services) {
                if (service.getServiceId() != null && service.getServiceId().contains("urn:upnp-org:serviceId:AVTransport")) {
                    avTransportFound = true;
                    break;
                }
            }
        }
        return avTransportFound;
    }

    private DiscoveryListener listener;

    public DiscoveryListener getListener() {
        return listener;
    }

    /** Keeps the listener that hears of this device once its description is ready. */
    public void logAdded(DiscoveryListener listener) {
        this.listener = listener;
        AppLog.verbose(tag, "Add  [" + location + "]");
    }

    /**
     * Compares diagonals; a wanted size of 48x48 gives about 67.9. An exact match wins outright,
     * with PNG ahead of other types. Otherwise the closest diagonal wins, again PNG first, and the
     * <= lets a later icon take ties. An icon farther away than the closest seen so far is kept
     * only as a last fallback: given PNGs of 32x32 and then 120x120, with differences of about
     * 22.6 and 101.8, the 32x32 icon is closest. The result is null when there are no icons.
     */
    public String pickIconUrl(int wantedWidth, int wantedHeight) {
        ArrayList<UpnpDeviceIcon> icons = getIcons();
        String perfectPng = null;
        String perfectOther = null;
        String bestPng = null;
        String bestOtherType = null;
        String closestPng = null;
        String closestOther = null;
        double closestPngDelta = Double.MAX_VALUE;
        double closestOtherDelta = Double.MAX_VALUE;
        if (icons != null) {

            double wanted = wantedWidth * wantedWidth + wantedHeight * wantedHeight;
            if (wanted != 0.0) {
                wanted = Math.sqrt(wanted);
            }

            for (UpnpDeviceIcon deviceIcon : icons) {
                int width = deviceIcon.getWidth();
                int height = deviceIcon.getHeight();
                double diagonal = width * width + height * height;
                if (diagonal != 0.0) {
                    diagonal = Math.sqrt(diagonal);
                }

                double diff = Math.abs(wanted - diagonal);

                boolean isPng = "image/png".equalsIgnoreCase(deviceIcon.getMimetype());

                if (diagonal == wanted) {
                    if (isPng) {
                        perfectPng = resolveUrl(deviceIcon.getUrl());
                    } else {
                        perfectOther = resolveUrl(deviceIcon.getUrl());
                    }
                } else if (diff <= (isPng ? closestPngDelta : closestOtherDelta)) {
                    if (isPng) {
                        closestPngDelta = diff;
                        closestPng = resolveUrl(deviceIcon.getUrl());
                    } else {
                        closestOtherDelta = diff;
                        closestOther = resolveUrl(deviceIcon.getUrl());
                    }
                } else {
                    if (isPng) {
                        bestPng = resolveUrl(deviceIcon.getUrl());
                    } else {
                        bestOtherType = resolveUrl(deviceIcon.getUrl());
                    }
                }

            }

            if (perfectPng != null || perfectOther != null) {
                bestPng = perfectPng != null ? perfectPng : perfectOther;
            } else if (closestPng != null) {
                bestPng = closestPng;
            } else if (closestOther != null) {
                bestPng = closestOther;
            } else if (bestPng != null) {
                // bestPng already holds the result
            } else if (bestOtherType != null) {
                bestPng = bestOtherType;
            }
        }
        return bestPng;
    }
}
