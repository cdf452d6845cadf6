package json;

import com.google.gson.JsonElement;

/** Stand-in for a JSON tree: a Gson JsonElement. */
public final class JsonTree {
    public final JsonElement element;

    public JsonTree(JsonElement element) {
        this.element = element;
    }
}
