package pe;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Stand-in for OkHttp's OkHttpClient: a() makes a GET call and returns the body of a successful response. */
public final class OkHttpClient {
    public InputStream a(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            connection.disconnect();
            throw new IOException("Request failed with status code: " + code);
        }
        return connection.getInputStream();
    }
}
