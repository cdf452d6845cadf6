package parts;

/** Stand-in for one of the four parts of a snapshot. */
public interface SnapshotPart {
}
