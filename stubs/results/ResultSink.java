package results;

/** Stand-in for a consumer of result strings. */
public interface ResultSink {
    void accept(String result);
}
