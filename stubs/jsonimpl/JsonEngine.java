package jsonimpl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/** Stand-in for Gson as the tree adapter calls it: reads a value of the token's type through a Gson. */
public final class JsonEngine {
    public final Gson gson;

    public JsonEngine(Gson gson) {
        this.gson = gson;
    }

    public Object readValue(TreeReader reader, TypeToken<?> token) {
        return gson.fromJson(reader.reader, token);
    }
}
