package s5;

/** Stand-in for Glide's MultiModelLoaderFactory: the loader registry handed to ModelLoaderFactory.build(). */
public final class MultiModelLoaderFactory {
}
