package json;

/** Stand-in for Gson's serialization context. */
public interface SerializeContext {
}
