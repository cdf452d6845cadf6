package cues;

import java.util.List;

/** Stand-in for the media player's subtitle interface: event times, the cues at a time, and the event count. */
public interface CueTimeline {
    long getOffset(int index);

    List<?> getItemsAt(long time);

    int getNextEventTimeIndex(long time);

    int getEventTimeCount();
}
