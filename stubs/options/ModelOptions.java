package options;

/** Stand-in for the image library's load options. */
public interface ModelOptions {
}
