/*
 * Fetches a URL with a GET request on the shared Volley queue and passes the response body to
 * onLoaded as a raw string, without parsing it; a failed request goes to onError. setUrl must come
 * before load and returns this so the calls can be chained. The log line uses the runtime subclass
 * name as its tag.
 */
package app.remote;

import com.jalnelin.core.util.AppLog;
import com.jalnelin.core.util.RequestQueueProvider;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public abstract class SubtitleLoader {

    private final String tag = getClass().getSimpleName();
    private final Context context;
    private String url;

    public SubtitleLoader(Context context) {
        this.context = context;
    }

    protected abstract void onError();

    protected abstract void onLoaded(String data);

    public void load() {
        AppLog.info(tag, "GetSubTitle >>> " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                onLoaded(response);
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

    public SubtitleLoader setUrl(String url) {
        this.url = url;
        return this;
    }
}
