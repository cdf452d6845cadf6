package widget;

import snapshot.Snapshot;

/** Stand-in for a factory of snapshots. */
public interface SnapshotFactory {
    Snapshot createSnapshot();
}
