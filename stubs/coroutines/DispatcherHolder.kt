// Stand-in for kotlinx.coroutines' dispatcher holder under the name the app calls; hands on to Dispatchers.Default.
package coroutines

import kotlinx.coroutines.Dispatchers
import scheduling.SchedulerDispatcher

object DispatcherHolder {
    @JvmField
    val defaultDispatcher = SchedulerDispatcher(Dispatchers.Default)
}
