package playback;

/** Stand-in for the media player's audio attributes configuration (the defaults: media usage, no flags). */
public final class PlaybackConfig {
}
