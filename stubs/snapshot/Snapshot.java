package snapshot;

import extras.SnapshotExtra;
import parts.SnapshotPart;

/** Stand-in for the immutable model a snapshot factory builds: four parts, two options and an extra. */
public final class Snapshot {
    public final SnapshotPart primary;
    public final SnapshotPart secondary;
    public final SnapshotPart tertiary;
    public final SnapshotPart quaternary;
    public final SnapshotOption startOption;
    public final SnapshotOption endOption;
    public final SnapshotExtra extra;

    public Snapshot(SnapshotPart primary, SnapshotPart secondary, SnapshotPart tertiary, SnapshotPart quaternary,
            SnapshotOption startOption, SnapshotOption endOption, SnapshotExtra extra) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
        this.startOption = startOption;
        this.endOption = endOption;
        this.extra = extra;
    }
}
