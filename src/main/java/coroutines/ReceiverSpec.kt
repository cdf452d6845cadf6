/*
 * A function object that adds actions to an IntentFilter; kind only decides whether idle-mode
 * changes join the screen actions.
 */
package coroutines

import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager

/**
 * Fills the filter of a service's broadcast flow. Kind 3: the screen turning on and off (the
 * notification); kind 4: those and, from API 23, the device entering or leaving idle mode (suspension).
 */
class ReceiverSpec(private val kind: Int) : (IntentFilter) -> Unit {
    override fun invoke(filter: IntentFilter) {
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        // Any kind but 4 never adds it, and below API 23 the action does not exist, so those
        // filters get screen events only.
        if (kind == 4 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
        }
    }
}
