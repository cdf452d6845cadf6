package extras;

/** Stand-in for the extra part (the seventh piece) of a snapshot. */
public interface SnapshotExtra {
}
