package jsonimpl;

import com.google.gson.internal.bind.JsonTreeReader;

import json.JsonTree;

/** Stand-in for Gson's tree reader: Gson's JsonTreeReader over the tree's element. */
public final class TreeReader {
    public final JsonTreeReader reader;

    public TreeReader(JsonTree tree) {
        this.reader = new JsonTreeReader(tree.element);
    }
}
