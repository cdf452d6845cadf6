package modules

/** What the service notification shows. */
data class ExtendedNotificationParams(@JvmField val title: String, @JvmField val content: String)
