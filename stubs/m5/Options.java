package m5;

/** Stand-in for Glide's Options: the load options handed to a ModelLoader (none are read here). */
public final class Options {
}
