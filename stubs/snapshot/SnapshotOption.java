package snapshot;

/** Stand-in for a snapshot's start or end option. */
public interface SnapshotOption {
}
