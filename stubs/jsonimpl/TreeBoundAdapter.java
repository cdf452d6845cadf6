package jsonimpl;

import com.google.gson.Gson;

/** Stand-in for Gson's tree type adapter: holds the Gson its context reads with. */
public final class TreeBoundAdapter {
    public final Gson gson;

    public TreeBoundAdapter(Gson gson) {
        this.gson = gson;
    }
}
