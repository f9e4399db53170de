/*
 * Fetches a URL with a GET request on the shared Volley queue and parses the response body as a
 * JSON object, which it hands to the subclass through onLoaded. A network failure, or a body that
 * is not valid JSON, goes to onError instead. Callers must call setUrl before load, because the
 * request is built from the field at that moment, and setUrl returns this so the two calls can be
 * chained. Each call to load issues a new request.
 */
package app.remote;

import com.jalnelin.core.util.AppLog;
import com.jalnelin.core.util.RequestQueueProvider;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdMarkerLoader {
    private String url;
    private final Context context;

    public AdMarkerLoader(Context context) {
        this.context = context;
    }

    protected abstract void onError();

    protected abstract void onLoaded(JSONObject jsObject);

    public void load() {
        AppLog.info("GetAdMarker >>> " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppLog.debug(String.valueOf(response));
                try {
                    JSONObject jsObject = new JSONObject(response);
                    onLoaded(jsObject);
                } catch (JSONException e) {
                    AppLog.error(e.getMessage());
                    onError();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onError();
            }
        });
        request.setShouldCache(true);
        RequestQueueProvider.getInstance(context).add(request);
    }

    public AdMarkerLoader setUrl(String url) {
        this.url = url;
        return this;
    }
}
