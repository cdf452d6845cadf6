package g2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Stand-in for Glide's HttpUrlFetcher connection factory (kind 29 of a merged group): opens a URL connection. */
public final class d_2 {
    public final int kind;

    public d_2(int kind) {
        this.kind = kind;
    }

    public HttpURLConnection a(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
