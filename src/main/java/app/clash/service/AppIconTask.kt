/*
 * Resolves a package's icon to a cached file path, or handles a service broadcast and then
 * finishes its pending result, with kind choosing which mode invoke runs. The shared manager field
 * holds a PackageManager in mode 0 and a BroadcastReceiver.PendingResult in mode 1, and each mode
 * casts it back. Receiver, timeout and finished are set only in mode 1, so the broadcast path
 * depends on the five-argument constructor.
 */
package app.clash.service

import android.content.BroadcastReceiver
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.format.DateUtils
import android.util.Log
import app.clash.util.saveDrawable
import com.mivario.clash.ServiceBroadcastReceiver
import common.GlobalState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class AppIconTask private constructor(
    private val kind: Int,
    private val manager: Any,
    private val packageName: String,
    private val receiver: ServiceBroadcastReceiver? = null,
    private val timeout: Runnable? = null,
    private val finished: AtomicBoolean? = null,
) : suspend (CoroutineScope) -> Any {
    /**
     * Kind 0 leaves receiver, timeout and finished null, which is safe only because loadIconPath
     * never reads them.
     */
    constructor(manager: PackageManager, packageName: String) : this(0, manager, packageName)

    /**
     * Kind 1 stores the pending result in manager, where handleBroadcast casts it back before
     * finishing it.
     */
    constructor(
        receiver: ServiceBroadcastReceiver,
        packageName: String,
        timeout: Runnable,
        finished: AtomicBoolean,
        result: BroadcastReceiver.PendingResult,
    ) : this(1, result, packageName, receiver, timeout, finished)

    /**
     * The scope argument is ignored, and the work runs in the caller's coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope) = invoke()

    suspend operator fun invoke(): Any = when (kind) {
        0 -> loadIconPath()
        else -> handleBroadcast()
    }

    private suspend fun loadIconPath(): String {
        val packageManager = manager as PackageManager
        // The icons directory is created on demand, and mkdirs does nothing if it already exists.
        val iconDir = File(GlobalState.application.cacheDir, "icons").apply { mkdirs() }

        return try {
            val packageInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            // Because the last update time is in the name, an app update gives a new file name, so
            // an icon saved before the update is never reused.
            val iconFile = File(iconDir, "${packageName}_${packageInfo.lastUpdateTime}.webp")
            // a cached icon younger than one day is reused
            if (iconFile.exists() && (System.currentTimeMillis() - iconFile.lastModified() <= DateUtils.DAY_IN_MILLIS)) {
                return iconFile.absolutePath
            }

            // Files that PrefixFileFilter matches for this package are deleted before the new icon
            // is written.
            iconDir.listFiles(PrefixFileFilter(packageName))?.forEach { it.delete() }
            saveDrawable(packageManager.getApplicationIcon(packageName), iconFile)
            iconFile.absolutePath
        } catch (error: Exception) {
            // Any failure, such as an unknown package or a failed save, falls back to one shared
            // default icon that is written once and then reused.
            val defaultFile = File(iconDir, "default_icon.webp")
            if (!defaultFile.exists()) {
                saveDrawable(packageManager.defaultActivityIcon, defaultFile)
            }
            defaultFile.absolutePath
        }
    }

    private suspend fun handleBroadcast() {
        try {
            // The controller hands back the job of the start or stop it began; the broadcast waits for it.
            (ServiceBroadcastReceiver.handleSystemEvent(receiver!!, packageName, this) as? Job)?.join()
        } catch (error: Exception) {
            Log.d("BAT", "Unable to handle service broadcast $packageName: $error")
        } finally {
            // Cancelling the timeout here stops it from firing after the broadcast work has
            // already finished.
            ServiceBroadcastReceiver.mainHandler.removeCallbacks(timeout!!)
            // Only the first caller to flip finished from false to true calls finish(), so the
            // pending result is finished once.
            if (finished!!.compareAndSet(false, true)) {
                (manager as BroadcastReceiver.PendingResult).finish()
            }
        }
    }
}
