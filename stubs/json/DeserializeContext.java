package json;

/** Stand-in for Gson's deserialization context (its implementer reads trees into types). */
public interface DeserializeContext {
}
