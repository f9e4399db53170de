/*
 * Finds UPnP devices on the local network over SSDP. start opens the multicast socket in the
 * background, then starts a blocking receive loop on its own thread and sends an M-SEARCH. Search
 * replies and alive notifications add a location and byebye notifications remove one, with
 * seenLocations deduplicating them. Each device keeps the listener set at the moment it was added.
 */
package app.ssdp.discovery;

import app.ssdp.device.UpnpMediaDevice;
import app.ssdp.packet.MSearchRequest;
import app.ssdp.packet.SsdpHeaders;
import app.ssdp.packet.SsdpMessageTypes;
import app.ssdp.packet.SsdpResponseMatcher;
import app.ssdp.packet.SsdpSocket;
import com.jalnelin.core.util.AppLog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SsdpDiscovery {
    private String tag = SsdpDiscovery.class.getSimpleName();

    private final Context context;

    private SsdpSocket socket;

    /**
     * Serves both as the set of locations already handled and as the lock for add and remove,
     * which run on the receive thread.
     */
    private Map<String, String> seenLocations = new HashMap<String, String>();
    /**
     * Synchronized because entries are written on the handler's thread and read on the receive
     * thread.
     */
    private Map<String, UpnpMediaDevice> devices = Collections.synchronizedMap(new HashMap<String, UpnpMediaDevice>());

    private Runnable receiveLoop = new Runnable() {
        @Override
        public void run() {
            // Blocks on each receive. An IOException is logged and the loop carries on, and
            // packets that are neither search replies nor NOTIFY messages are ignored.
            while (true) {
                try {
                    DatagramPacket recv;
                    recv = socket.receive();
                    if (SsdpResponseMatcher.isSearchResponse(recv)) {
                        handleSearchResponse(recv);
                    } else if (SsdpMessageTypes.isNotify(recv)) {
                        handlePacket(recv);
                    }
                } catch (IOException e) {
                    AppLog.error(tag, e.getLocalizedMessage());
                }
            }
        }
    };
    private DiscoveryListener listener;

    public SsdpDiscovery(Context context) {
        this.context = context.getApplicationContext();
    }

    private void handlePacket(DatagramPacket p) {
        String location = SsdpHeaders.header(p, "LOCATION");
        if (SsdpMessageTypes.isAlive(p)) {
            addLocation(location);
        } else if (SsdpMessageTypes.isByeBye(p)) {
            removeLocation(location);
        } else if (SsdpMessageTypes.isUpdate(p)) {
            // updates are not handled
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * devices are created on that thread, and that thread must have a Looper.
     */
    Handler handler = new Handler();

    private void addLocation(final String location) {
        synchronized (seenLocations) {
            // The location is marked as seen before its device is built, so repeats are dropped
            // while creation is pending. If create returns null, the location stays seen and is
            // not retried until a byebye clears it.
            if (seenLocations.containsKey(location)) {
                return;
            }
            seenLocations.put(location, location);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    UpnpMediaDevice device = UpnpMediaDevice.create(context, location);
                    if (device != null) {
                        devices.put(location, device);
                        device.logAdded(listener);

                    }
                }
            });
        }
    }

    private void removeLocation(String location) {
        synchronized (seenLocations) {
            // The listener hears of a removal only if a device was built for this location.
            // Clearing the seen entry lets a later announcement build a fresh device that replaces
            // the map entry.
            if (seenLocations.containsKey(location)) {
                UpnpMediaDevice upnpMediaDevice = devices.get(location);
                if (upnpMediaDevice != null) {
                    AppLog.verbose(tag, "Remove " + upnpMediaDevice.getFriendlyName() + " [" + location + "]");
                    if (listener != null) {
                        listener.onDeviceRemoved(upnpMediaDevice);
                    }
                }
                seenLocations.remove(location);
            }
        }
    }

    private void handleSearchResponse(DatagramPacket p) {
        String location = SsdpHeaders.header(p, "LOCATION");
        addLocation(location);
    }

    private void sendSearch(String st) {
        MSearchRequest request = new MSearchRequest(st);
        // Sends the request three times, three seconds apart, so this blocks for about nine
        // seconds; an interrupt only cuts one pause short.
        for (int i = 0; i < 3; i++) {
            socket.send(request.toString());

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Runs in an AsyncTask so the sends and pauses stay off the main thread. It needs the socket
     * that start opened, or send throws a NullPointerException.
     */
    public void search() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The whole header line is passed because MSearchRequest writes the target as a
                // raw line.
                sendSearch("ST: ssdp:all");
                return null;
            }

        };
        task.execute();
    }

    public void setListener(DiscoveryListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the socket off the main thread, then starts the receive loop and a search in
     * onPostExecute. Both start only if the socket opened.
     */
    public void start() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    socket = new SsdpSocket();
                } catch (IOException e) {
                    AppLog.error(tag, e.getLocalizedMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (socket != null) {
                    new Thread(receiveLoop).start();
                    search();
                }
            }
        };
        task.execute();
    }

}
