package controls;

/** Stand-in for an animation controller: stop() ends the running animation. */
public class AnimationControl {
    public volatile boolean running = true;

    public void stop() {
        running = false;
    }
}
