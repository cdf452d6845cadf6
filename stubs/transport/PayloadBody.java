package transport;

/** Stand-in for an HTTP response body as the converters receive it. */
public interface PayloadBody {
}
