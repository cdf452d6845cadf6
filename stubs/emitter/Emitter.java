package emitter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for engine.io's Emitter: named events handed to the listeners registered for them. */
public class Emitter {
    public interface Listener {
        void call(Object... args);
    }

    private final Map<String, List<Listener>> listeners = new ConcurrentHashMap<>();

    public Emitter on(String event, Listener listener) {
        listeners.computeIfAbsent(event, e -> new CopyOnWriteArrayList<>()).add(listener);
        return this;
    }

    /** Removes every listener. */
    public Emitter off() {
        listeners.clear();
        return this;
    }

    public Emitter emit(String event, Object... args) {
        for (Listener listener : new ArrayList<>(listeners.getOrDefault(event, List.of()))) {
            listener.call(args);
        }
        return this;
    }
}
