/*
 * One class implements many unrelated callback, flow, converter and menu interfaces. Each method
 * casts the single delegate field to the type its role needs and forwards to it, so a method works
 * only on an instance whose delegate has that type. The constructors set kind and either build the
 * delegate (a context store, a cached thread pool, audio attributes or a text helper) or store
 * what the caller passes. kind changes behaviour only in toString, onResult and collect. The
 * text-input methods share state on a TextInputPlugin: attachEditable resets it,
 * updateEditableTransform fills lastClientRect and updateEditingValue compares each state with the
 * last one stored.
 */
package app.platform

import android.content.Context
import android.graphics.Rect
import android.media.AudioAttributes
import android.net.NetworkCapabilities
import android.os.Build
import android.os.SystemClock
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.f1_2
import androidx.fragment.app.HttpException
import androidx.recyclerview.widget.InputTarget
import audiocompat.AudioAttributesApi32
import capturecompat.AudioAttributesApi29
import checks.Checks
import com.mivario.clash.core.InvokeInterface
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.internal.bind.JsonTreeReader
import com.google.gson.reflect.TypeToken
import cues.CueTimeline
import extras.SnapshotExtra
import geometry.BoundsTracker
import handlers.ResultHandler
import http.RemoteCall
import http.RemoteResponse
import http.ResponseCallback
import http.ResponseConverter
import io.flutter.plugin.editing.ListenableEditingState
import io.flutter.plugin.editing.TextInputPlugin
import java.lang.reflect.Type
import java.util.Collections
import java.util.Optional
import java.util.concurrent.CountDownLatch
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import json.SerializeContext
import jsonimpl.TreeBoundAdapter
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import menu.CascadingPopup
import menu.HoverListener
import menu.MenuCallback
import menu.MenuEntry
import menu.MenuHolder
import menu.MenuModel
import menu.SubMenuModel
import model.ModelSource
import options.ModelOptions
import pager.PageChangeListener
import parts.SnapshotPart
import playback.PlaybackConfig
import relay.RelayCollector
import results.ResultSink
import snapshot.Snapshot
import snapshot.SnapshotOption
import store.ContextStore
import tasks.PendingTask
import tasks.TaskListener
import textinput.EditState
import textinput.InputConfig
import textview.TextHelper
import threads.WorkerThreadFactory
import transport.PayloadBody
import widget.ActionPresenter
import widget.MenuStateCallback
import widget.SnapshotFactory
import widget.SnapshotFields

class DispatchAdapter : Flow<Any?>, PageChangeListener, TaskListener, MenuStateCallback, InvokeInterface, MenuCallback,
    SnapshotFactory, HoverListener, CueTimeline, ResponseCallback<Any?>, ResponseConverter<PayloadBody, Optional<Any>>,
    SerializeContext, JsonDeserializationContext {
    // Selects which of the combined roles this instance plays.
    @JvmField
    val kind: Int

    /**
     * Stays null after the kind-only constructor; any role method that casts it then throws on the
     * cast.
     */
    @JvmField
    var delegate: Any? = null

    constructor(context: Context) {
        kind = 22
        delegate = ContextStore(context)
    }

    /**
     * With no core threads and a SynchronousQueue, nothing waits in a queue. Each task goes to an
     * idle thread or starts a new one, with no upper bound, and idle threads end after 60 seconds.
     */
    constructor(threadFactory: WorkerThreadFactory) {
        kind = 26
        delegate = ThreadPoolExecutor(
            0,
            Integer.MAX_VALUE,
            60,
            TimeUnit.SECONDS,
            SynchronousQueue(),
            threadFactory
        )
    }

    constructor(config: PlaybackConfig) {
        kind = 23
        // Content type unknown, no flags and media usage are the base; the version checks below
        // add further builder calls only on releases at or above each level.
        val builder = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
            .setFlags(0)
            .setUsage(AudioAttributes.USAGE_MEDIA)
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= Build.VERSION_CODES.Q) {
            AudioAttributesApi29.setCapturePolicy(builder)
        }
        if (sdk >= Build.VERSION_CODES.S_V2) {
            AudioAttributesApi32.setSpatialization(builder)
            AudioAttributesApi32.setContentSpatialized(builder)
        }
        delegate = builder.build()
    }

    /**
     * Accepts any pairing of kind and delegate with no check that the delegate matches the methods
     * later called.
     */
    constructor(kind: Int, delegate: Any?) {
        this.kind = kind
        this.delegate = delegate
    }

    constructor(source: ModelSource, options: ModelOptions) {
        kind = 21
        delegate = source
    }

    /**
     * Leaves delegate null, so only methods that never read it are usable, plus toString for kind
     * 10, which prints "<null>".
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    constructor(view: TextView) {
        kind = 1
        delegate = TextHelper(view)
    }

    companion object {
        @JvmStatic
        fun isDialChar(c: Int) = c in '0'.code..'9'.code || c == '#'.code || c == '*'.code

        @JvmStatic
        fun getTransportNames(capabilities: NetworkCapabilities?): ArrayList<String> {
            val transports = arrayListOf<String>()

            if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(
                        NetworkCapabilities.TRANSPORT_WIFI_AWARE
                    )
                ) {
                    transports.add("wifi")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    transports.add("ethernet")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    transports.add("vpn")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    transports.add("mobile")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    transports.add("bluetooth")
                }
                if (transports.isEmpty() && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    transports.add("other")
                }
                if (transports.isEmpty()) {
                    transports.add("none")
                }
            } else {
                transports.add("none")
            }

            return transports
        }
    }

    override fun getOffset(index: Int): Long {
        // A single event sits at offset 0, matching getEventTimeCount returning 1.
        Checks.checkArgument(index == 0)
        return 0
    }

    /**
     * Any time at or after that event, e.g. 3, returns the delegate's list; a negative time such
     * as -5 gets an empty list.
     */
    override fun getItemsAt(time: Long): List<*> =
        if (time >= 0L) delegate as List<*> else Collections.emptyList<Any>()

    /**
     * The delegate must be the waiting continuation, so the suspended caller resumes by throwing
     * th.
     */
    override fun onFailure(call: RemoteCall<Any?>, th: Throwable) {
        (delegate as Continuation<Any?>).resumeWith(Result.failure(th))
    }

    override fun onResponse(call: RemoteCall<Any?>, response: RemoteResponse<Any?>) {
        val continuation = delegate as Continuation<Any?>
        // Success is judged on the raw response. A success body, even null, is handed through, and
        // any other status wraps the whole response in HttpException so the caller throws.
        if (response.raw.isSuccessful()) {
            continuation.resumeWith(Result.success(response.body))
        } else {
            continuation.resumeWith(Result.failure(HttpException(response)))
        }
    }

    override fun <T> deserialize(tree: JsonElement?, type: Type): T? {
        val gson = (delegate as TreeBoundAdapter).gson
        val token = TypeToken.get(type)
        // A null tree returns null without reading anything through gson.
        if (tree == null) {
            return null
        }
        return gson.fromJson(JsonTreeReader(tree), token) as T?
    }

    fun attachEditable(inputTargetId: Int, config: InputConfig) {
        val delegate = delegate as TextInputPlugin

        // The listener leaves the old editable before it is replaced and joins the new one last;
        // keep this order.
        delegate.notifyViewExited()
        delegate.configuration = config

        // The new target is created with type 2 and the caller's id.
        delegate.inputTarget = InputTarget(2, inputTargetId)
        delegate.editable.removeEditingStateListener(delegate)

        // Seeded from the autofill edit state when config carries one, otherwise from null.
        delegate.editable = ListenableEditingState(config.autofill?.editState, delegate.view)
        delegate.updateAutofillConfigurationIfNeeded(config)

        // With this flag set, the next updateEditingValue skips its comparison and restarts input
        // unconditionally.
        delegate.restartInputPending = true
        if (delegate.inputTarget.type == 3) {
            delegate.isInputConnectionLocked = false
        }

        // lastClientRect stays null until updateEditableTransform computes it again.
        delegate.lastClientRect = null
        delegate.editable.addEditingStateListener(delegate)
    }

    /**
     * matrix must hold at least 16 entries, with translation at 12 and 13 and the w term at 15.
     * transform holds minX, maxX, minY, maxY, as the Rect below reads them.
     */
    fun updateEditableTransform(width: Double, height: Double, matrix: DoubleArray) {
        val delegate = delegate as TextInputPlugin

        val transform = DoubleArray(4)

        // True when entries 3 and 7 are zero and entry 15 is one.
        val isAffine = matrix[3] == 0.0 && matrix[7] == 0.0 && matrix[15] == 1.0
        // The origin corner is projected directly by dividing by entry 15, which seeds both min
        // and max of each axis.
        val transformedMin_x = matrix[12] / matrix[15]
        transform[0] = transformedMin_x
        transform[1] = transformedMin_x
        val transformedMin_y = matrix[13] / matrix[15]
        transform[2] = transformedMin_y
        transform[3] = transformedMin_y

        val quad = BoundsTracker(isAffine, matrix, transform)
        // The other three corners of the width by height box are passed in after the origin.
        quad.include(width, 0.0)
        quad.include(width, height)
        quad.include(0.0, height)

        // Logical coordinates are scaled by density. Left and top are truncated and right and
        // bottom rounded up, so with density 2.0 and transform [10.2, 50.3, 5.0, 20.7] the rect is
        // (20, 10, 101, 42).
        val density = delegate.view.context.resources.displayMetrics.density.toDouble()
        delegate.lastClientRect = Rect(
            (density * transform[0]).toInt(),
            (density * transform[2]).toInt(),
            Math.ceil(density * transform[1]).toInt(),
            Math.ceil(density * transform[3]).toInt(),
        )
    }

    fun updateEditingValue(state: EditState) {
        val delegate = delegate as TextInputPlugin

        // Input is restarted only if the composing text changed. Without a previous state or a
        // previous composing region, the flag stays false. A length mismatch, e.g. old region 3..5
        // against a new state with no region (-1..-1, length 0), forces a restart.
        if (!delegate.restartInputPending) {
            val lastText = delegate.lastKnownFrameworkTextEditingState
            if (lastText != null) {
                val composingStart = lastText.composingStart
                if (composingStart >= 0) {
                    val composingEnd = lastText.composingEnd
                    if (composingEnd > composingStart) {
                        val composingLength = composingEnd - composingStart
                        val editedLength = state.composingEnd - state.composingStart
                        if (composingLength == editedLength) {
                            var i = 0
                            while (true) {
                                if (i >= composingLength) {
                                    delegate.restartInputPending = false
                                    break
                                }
                                // Regions can sit at different offsets. Old "ab" at 3..5 against
                                // new "ab" at 0..2 needs no restart, but new "ac" does.
                                if (lastText.text[i + composingStart] != state.text[i + state.composingStart]) {
                                    delegate.restartInputPending = true
                                    break
                                }
                                i++
                            }
                        } else {
                            delegate.restartInputPending = true
                        }
                    }
                }
            }
        }

        // Stored before setEditingState so the next call compares against this state.
        delegate.lastKnownFrameworkTextEditingState = state
        delegate.editable.setEditingState(state)
        // Cleared after restarting so later calls go back to comparing composing regions.
        if (delegate.restartInputPending) {
            delegate.inputMethodManager.restartInput(delegate.view)
            delegate.restartInputPending = false
        }
    }

    override fun toString(): String {
        return when (kind) {
            // A delegate string "abc" prints as "<abc>".
            10 -> "<" + (delegate as String?) + ">"
            else -> super.toString()
        }
    }

    override fun onResult(str: String?) {
        when (kind) {
            // Kind 13 needs a ResultSink and every other kind a ResultHandler as delegate.
            13 -> (delegate as ResultSink).accept(str)
            else -> (delegate as ResultHandler).handle(str)
        }
    }

    override fun mapToOptional(value: PayloadBody): Optional<Any> {
        // A null from the delegate becomes an empty Optional; any other result is the Optional's
        // value.
        return Optional.ofNullable<Any>((delegate as ResponseConverter<PayloadBody, *>).mapToOptional(value))
    }

    /**
     * Suspends until the delegate flow completes. The delegate must be a Flow for every kind, and
     * only the argument given to RelayCollector differs.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            // All kinds except 7 must hold a callbackFlow.
            7 -> (delegate as Flow<Any?>).collect(RelayCollector(collector, 2))
            else -> (delegate as Flow<Any?>).collect(RelayCollector(collector, 3))
        }
    }

    /**
     * Page change events are accepted and ignored.
     */
    override fun onIndexChanged(i: Int) = Unit
    override fun onSelectItem(i: Int) = Unit
    override fun onScrolled(i: Int, f: Float) = Unit

    override fun getEventTimeCount() = 1

    override fun onMenuModeChanged(menu: MenuModel, closeAll: Boolean) {
        // For a submenu, the whole menu tree it belongs to is closed first, whether or not the
        // presenter has a callback to forward to.
        if (menu is SubMenuModel) {
            menu.parentMenu.getRootMenu().close(false)
        }
        (delegate as ActionPresenter).callback?.onMenuModeChanged(menu, closeAll)
    }

    override fun onMenuPrepared(menu: MenuModel) {
        val delegate = delegate as Toolbar

        val presenter = delegate.menuView.presenter
        // Providers are notified only when there is no presenter or its overflow is hidden. The menu
        // callback is notified in every case.
        if (presenter == null || !presenter.isOverflowShowing()) {
            // Each provider's fragment manager receives the same menu.
            delegate.menuHostHelper.menuProviders.forEach { provider ->
                provider.fragmentManager.dispatchPrepareOptionsMenu(menu)
            }
        }
        delegate.menuCallback?.onMenuPrepared(menu)
    }

    override fun shouldDismiss(menu: MenuModel): Boolean {
        // The presenter's own menu always gives false. Any other menu must be a SubMenuModel with
        // a non-null item, or the cast or checkNotNull throws. Only then can a present callback
        // decide.
        val presenter = delegate as ActionPresenter
        if (menu !== presenter.menu) {
            checkNotNull((menu as SubMenuModel).item)
            val listener = presenter.callback
            if (listener != null) {
                return listener.shouldDismiss(menu)
            }
        }
        return false
    }

    override fun onPreviewItem(menu: MenuModel, menuItem: MenuItem): Boolean {
        // Previews are never consumed.
        return false
    }

    /**
     * Pairs with getItemsAt: a negative time has the single event at index 0 ahead of it, and any
     * later time has no further event (-1).
     */
    override fun getNextEventTimeIndex(value: Long): Int {
        return if (value < 0L) {
            0
        } else {
            -1
        }
    }

    override fun createSnapshot() =  Snapshot(
        (delegate as SnapshotFields).primary as SnapshotPart,
        (delegate as SnapshotFields).secondary as SnapshotPart,
        (delegate as SnapshotFields).tertiary as SnapshotPart,
        (delegate as SnapshotFields).quaternary as SnapshotPart,
        (delegate as SnapshotFields).startOption as SnapshotOption,
        (delegate as SnapshotFields).endOption as SnapshotOption,
        (delegate as SnapshotFields).extra as SnapshotExtra
    )

    override fun cancelPending(menu: MenuModel, menuItem: MenuItem?) {
        (delegate as CascadingPopup).handler.removeCallbacksAndMessages(menu)
    }

    override fun scheduleItemUpdate(menu: MenuModel, entry: MenuEntry?) {
        // Post the hover action for this menu after a short delay, replacing any pending one.
        val popup = delegate as CascadingPopup
        val handler = popup.handler

        // A null token removes every pending callback, so at most one hover action is pending
        // across all menus.
        handler.removeCallbacksAndMessages(null)

        val shownMenus = popup.shownMenus
        val menuCount = shownMenus.size
        var position = -1

        // Find the position of this menu among the shown menus.
        for (i in 0 until menuCount) {
            if (menu === shownMenus[i].menu) {
                position = i
                break
            }
        }

        // A menu that is not shown schedules nothing, and anything pending has already been
        // removed above.
        if (position == -1) return

        // The shown menu after it, if any.
        var next: MenuHolder? = null
        // With shown menus [A, B, C], hovering B gives next = C, and hovering C leaves next null.
        position++
        if (position < shownMenus.size) {
            next = shownMenus[position]
        }

        // The menu is the token, so cancelPending(menu) can remove this action. It runs 200 ms
        // later on the uptime clock.
        handler.postAtTime(f1_2(this, next, entry, menu, 2), menu, SystemClock.uptimeMillis() + 200)

    }

    override fun onComplete(task: PendingTask) {
        (delegate as CountDownLatch).countDown()
    }

}
