package s5;

/** Stand-in for Glide's MultiModelLoaderFactory: the loader registry handed to ModelLoaderFactory.a(). */
public final class x_2 {
}
