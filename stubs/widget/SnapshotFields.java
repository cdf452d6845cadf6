package widget;

import extras.SnapshotExtra;
import parts.SnapshotPart;
import snapshot.SnapshotOption;

/** Stand-in for the mutable builder whose fields a snapshot is made from. */
public final class SnapshotFields {
    public SnapshotPart primary;
    public SnapshotPart secondary;
    public SnapshotPart tertiary;
    public SnapshotPart quaternary;
    public SnapshotOption startOption;
    public SnapshotOption endOption;
    public SnapshotExtra extra;
}
