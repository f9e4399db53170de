/*
 * Sends UPnP SOAP control actions one at a time, so at most one request is in flight. Callers
 * enqueue actions; processQueue takes them in order while the shared busy flag is clear, and
 * execute turns each one into a Volley POST. When a request succeeds or fails, its listener clears
 * busy and calls scheduleProcessing, which starts the next action and re-arms a 2 second timer
 * that keeps polling while actions remain. Enqueueing first removes enabled queued actions whose
 * names the new action lists as conflicting, so only the latest of competing commands is sent.
 */
package app.upnp.action;

import app.core.media.cast.soap.SoapBodyBuilder;
import app.dlna.device.DeviceService;
import com.jalnelin.core.util.AppLog;
import com.jalnelin.core.util.RequestQueueProvider;

import android.content.Context;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class ActionQueue {

    /**
     * Pending actions in FIFO order; enqueue and the poll in processQueue change it only while
     * holding lock.
     */
    Queue<UpnpAction> queue = new LinkedList<>();
    private final Context context;

    /**
     * Running total of queued actions dropped because a newer action superseded them.
     */
    private long removedCount = 0;

    private Object lock = new Object();
    private String tag = ActionQueue.class.getSimpleName();
    /**
     * Set from the moment an action is handed to execute until its response or error listener
     * runs; processQueue starts nothing while it is set, which keeps one request outstanding.
     */
    private boolean busy = false;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this queue; here it only carries the 2 second re-check.
     */
    Handler handler = new Handler();

    public ActionQueue(Context context) {
        // Holds the application context rather than the caller's, and passes it to the
        // request-queue provider for every request.
        this.context = context.getApplicationContext();
    }

    /**
     * Builds one SOAP POST per action and hands it to the shared Volley queue; the result arrives
     * later, and each listener calls the action's handleResponse or handleError, then onSuccess or
     * onFailure, then clears busy and reschedules.
     */
    private void execute(final UpnpAction... actions) {
        for (UpnpAction action : actions) {
            final String actionName = action.getActionName();
            final DeviceService svc = action.getService();
            AppLog.debug(tag, "executeAction: " + actionName);
            final String body = new SoapBodyBuilder().build(actionName, svc.getServiceType(), action.getArguments());
            // Header value is the service type and action name joined by '#', for example
            // <serviceType>#Play.
            final String soapAction = svc.getServiceType() + "#" + actionName;

            final String url = String.valueOf(URI.create(action.getDevice().getLocation()).resolve(URI.create(svc.getControlUrl())));
            busy = true;
            Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (action.isVerbose()) {
                        AppLog.debug(tag, "executeAction: " + actionName + ", onResponse");
                    }
                    action.handleResponse(response);
                    action.onSuccess();
                    busy = false;
                    scheduleProcessing();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (action.isVerbose()) {
                        AppLog.debug(tag, "executeAction: " + actionName + ", onErrorResponse: " + error);
                    }
                    action.handleError(String.valueOf(error));
                    action.onFailure();
                    busy = false;
                    scheduleProcessing();
                }
            }) {
                @Override
                public Priority getPriority() {
                    return Priority.LOW;
                }

                @Override
                public byte[] getBody() {
                    return body.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "text/xml";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = super.getHeaders();
                    if (headers != null) {
                        headers = new HashMap<String, String>();
                    }
                    headers.put("Content-Type", "text/xml");
                    headers.put("SOAPACTION", "\"" + soapAction + "\"");

                    return headers;
                }
            };
            // 30 second timeout with one retry whose timeout grows by the default backoff
            // multiplier, so a device that never answers keeps busy set until both attempts have
            // timed out.
            request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueueProvider.getInstance(context).addToRequestQueue(request);
        }
    }

    /**
     * Starts whatever can run now and re-arms a single 2 second timer; clearing all pending
     * callbacks first means repeated calls leave one timer, not one per call. Once a tick finds
     * the queue empty it posts no new tick, and polling stops until the next enqueue or finished
     * request.
     */
    public void scheduleProcessing() {
        if (queue.size() > 0) {
            processQueue();
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleProcessing();
                }
            }, 2000);
        }
    }

    /**
     * Handles the given actions in argument order. For each one, removes every queued action that
     * is enabled and named in the new action's conflicting names, then appends the new one.
     * Example: with Play and Seek queued, enqueueing Stop drops both and leaves Stop. A request
     * already sent is not affected.
     */
    public void enqueue(UpnpAction... actions) {
        synchronized (lock) {
            for (UpnpAction action : actions) {
                String[] conflicting = action.getConflictingActionNames();
                if (conflicting != null) {
                    // drop queued actions that the new one supersedes
                    List<String> conflictingActionNames = Arrays.asList(conflicting);
                    // Matches are collected first and removed afterwards, because removing from
                    // the LinkedList while iterating it would throw
                    // ConcurrentModificationException.
                    List<UpnpAction> superseded = new ArrayList<UpnpAction>();
                    for (UpnpAction queuedAction : queue) {
                        if (queuedAction.isEnabled() && conflictingActionNames.contains(queuedAction.getActionName())) {
                            superseded.add(queuedAction);
                        }
                    }

                    for (UpnpAction queuedAction : superseded) {
                        queue.remove(queuedAction);
                        removedCount++;
                    }
                }
                queue.add(action);
            }
        }

        scheduleProcessing();
    }

    /**
     * Sets busy before execute, so the loop exits after handing over one action. It loops again
     * only when execute throws NullPointerException, which clears busy and moves on to the next
     * action.
     */
    public void processQueue() {
        while (!busy) {
            UpnpAction action;
            synchronized (lock) {
                action = queue.poll();
            }

            if (action == null) {
                break;
            }

            try {
                busy = true;
                execute(action);
            } catch (NullPointerException ex) {
                // an action without a device location or control URL is dropped
                busy = false;
            }
        }
    }
}
