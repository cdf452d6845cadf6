/*
 * SupervisorJob keeps one failing child from cancelling the scope or its siblings; reading
 * application before it is set throws.
 */
package common

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The app-wide scope; its work runs on the main thread. FlClashApplication sets application before onCreate.
 */
object GlobalState : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Main) {
    lateinit var application: Application
}
