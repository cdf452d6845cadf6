/*
 * Bridges a fetcher callback to a blocking client call: loadData runs the request on the calling
 * thread with the URL's string and reports either the exception or the returned stream, never
 * both.
 */
package app.image;

import java.io.InputStream;

import pe.OkHttpClient;

import s5.GlideUrl;
import s5.LoadData;

/** Fetches a URL model through the HTTP client and hands the response body on as a stream. */
public final class OkHttpStreamFetcher implements LoadData.Fetcher {
    public final OkHttpClient client;
    public final GlideUrl url;

    public OkHttpStreamFetcher(OkHttpClient client, GlideUrl url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public void loadData(LoadData.Callback callback) {
        InputStream body;
        try {
            body = client.a(url.url);
        } catch (Exception e) {
            callback.onLoadFailed(e);
            // The return keeps onDataReady from also being called after a failure.
            return;
        }
        // Outside the try, so an exception thrown by the callback itself is not reported as a load
        // failure.
        callback.onDataReady(body);
    }
}
