package n5;

import java.io.File;

import s5.c_2;
import s5.LoadData;

/** Stand-in for Glide's FileLoader.FileFetcher (kind 1): opens the file through its converter. */
public final class b implements LoadData.Fetcher {
    public final int kind;
    public final File file;
    public final c_2 opener;

    public b(int kind, File file, c_2 opener) {
        this.kind = kind;
        this.file = file;
        this.opener = opener;
    }

    @Override
    public void loadData(LoadData.Callback callback) {
        Object data;
        // Any exception is reported here; Glide's FileFetcher catches only FileNotFoundException.
        try {
            data = opener.a(file);
        } catch (Exception e) {
            callback.onLoadFailed(e);
            return;
        }
        callback.onDataReady(data);
    }
}
