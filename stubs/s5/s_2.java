package s5;

/** Stand-in for Glide's ModelLoaderFactory: builds a loader from the loader registry. */
public interface s_2 {
    r a(x_2 registry);
}
