package app.merge

/** Marks a slot of MergeAllCollector whose flow has not emitted yet. */
val UNINITIALIZED = Any()
