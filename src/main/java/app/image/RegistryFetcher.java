package app.image;

import java.io.InputStream;

import pe.v_2;

import s5.h_2;
import s5.q_2;

/** Fetches a URL model through the HTTP client and hands the response body on as a stream. */
public final class RegistryFetcher implements q_2.Fetcher {
    public final v_2 client;
    public final h_2 url;

    public RegistryFetcher(v_2 client, h_2 url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public void loadData(q_2.Callback callback) {
        InputStream body;
        try {
            body = client.a(url.url);
        } catch (Exception e) {
            callback.onLoadFailed(e);
            return;
        }
        callback.onDataReady(body);
    }
}
