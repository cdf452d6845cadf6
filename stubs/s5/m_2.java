package s5;

import java.util.Base64;

/**
 * Stand-in for Glide's DataUrlLoader.DataUriFetcher (kind 0: decodes a base64 data URI) and
 * ByteArrayLoader.Fetcher (kind 1: bytes), each handing the data on through its converter.
 */
public final class m_2 implements LoadData.Fetcher {
    public final int kind;
    public final Object model;
    public final c_2 converter;

    public m_2(String dataUri, c_2 converter) {
        this(0, dataUri, converter);
    }

    public m_2(int kind, Object model, c_2 converter) {
        this.kind = kind;
        this.model = model;
        this.converter = converter;
    }

    @Override
    public void loadData(LoadData.Callback callback) {
        Object data;
        try {
            byte[] bytes;
            if (kind == 0) {
                String uri = (String) model;
                int comma = uri.indexOf(',');
                // No data:image prefix is required here, unlike Glide's DataUrlLoader, which
                // rejects URIs without it.
                if (comma < 0 || !uri.substring(0, comma).endsWith(";base64")) {
                    throw new IllegalArgumentException("Not a base64 image data URL.");
                }
                bytes = Base64.getMimeDecoder().decode(uri.substring(comma + 1));
            } else {
                bytes = (byte[]) model;
            }
            data = converter.a(bytes);
        } catch (Exception e) {
            callback.onLoadFailed(e);
            return;
        }
        callback.onDataReady(data);
    }
}
