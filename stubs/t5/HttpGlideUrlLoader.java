package t5;

import java.net.HttpURLConnection;
import java.net.URL;

import g2.d_2;
import m5.Options;
import s5.GlideUrl;
import s5.LoadData;
import s5.ModelLoader;

/**
 * Stand-in for Glide's HttpGlideUrlLoader: loads a URL model straight over HttpURLConnection (HttpUrlFetcher),
 * opened by its connection factory.
 */
public final class HttpGlideUrlLoader implements ModelLoader {
    public final d_2 connections;

    public HttpGlideUrlLoader(d_2 connections) {
        this.connections = connections;
    }

    @Override
    public boolean handles(Object model) {
        return model instanceof GlideUrl;
    }

    @Override
    public LoadData buildLoadData(Object model, int width, int height, Options options) {
        return new LoadData(model, callback -> {
            try {
                HttpURLConnection connection = connections.a(new URL(model.toString()));
                // Any non-2xx status fails, redirects too, whereas Glide's HttpUrlFetcher follows
                // 3xx redirects; the options' timeout is also ignored here.
                if (connection.getResponseCode() / 100 != 2) {
                    throw new java.io.IOException("Http request failed, status: " + connection.getResponseCode());
                }
                callback.onDataReady(connection.getInputStream());
            } catch (Exception e) {
                callback.onLoadFailed(e);
            }
        });
    }
}
