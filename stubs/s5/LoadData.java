package s5;

/** Stand-in for Glide's ModelLoader.LoadData (with its DataFetcher and DataCallback): a cache key and the fetcher. */
public final class LoadData {
    public final Object key;
    public final Fetcher fetcher;

    public LoadData(Object key, Fetcher fetcher) {
        this.key = key;
        this.fetcher = fetcher;
    }

    /** Loads the model's data and hands it to the callback. */
    public interface Fetcher {
        void loadData(Callback callback);
    }

    public interface Callback {
        void onDataReady(Object data);

        void onLoadFailed(Exception e);
    }
}
