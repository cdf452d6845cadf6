package s5;

/** Stand-in for Glide's ModelLoaderFactory: builds a loader from the loader registry. */
public interface ModelLoaderFactory {
    ModelLoader build(MultiModelLoaderFactory registry);
}
