package http;

/** Stand-in for the HTTP client's body converter. */
public interface ResponseConverter<F, T> {
    T mapToOptional(F value);
}
