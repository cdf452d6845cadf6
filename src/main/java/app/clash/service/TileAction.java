/*
 * A flow collector whose kind routes each emitted value. Kind 0 shows a RunState on the
 * quick-settings tile, kind 1 passes notification params to NotificationUpdater, and any other
 * kind turns a screen-interactive boolean into a suspended flag for Core. equals and hashCode both
 * go through descriptor, so two instances compare equal when their function references to the
 * target method are equal.
 */
package app.clash.service;

import android.os.PowerManager;
import android.service.quicksettings.Tile;

import com.mivario.clash.TileService;
import com.mivario.clash.core.Core;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.FunctionReferenceImpl;

import kotlinx.coroutines.flow.FlowCollector;

import modules.ExtendedNotificationParams;
import modules.NotificationUpdater;
import modules.SuspensionHandler;

public final class TileAction implements FlowCollector {
    public final int kind;
    public final Object target;

    public TileAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Builds a function reference that names the target method for this kind. This reference is
     * the only thing used for equality and hashing.
     */
    public final FunctionReferenceImpl descriptor() {
        switch (this.kind) {
            case 0:
                return new FunctionReferenceImpl(1, (TileService) this.target, TileService.class, "updateTile", "updateTile(Lcom/mivario/clash/RunState;)V", 0);
            case 1:
                return new FunctionReferenceImpl(1, (NotificationUpdater) this.target, NotificationUpdater.class, "update", "update(Lcom/mivario/clash/service/modules/ExtendedNotificationParams;)V", 0);
            default:
                return new FunctionReferenceImpl(1, (SuspensionHandler) this.target, SuspensionHandler.class, "updateSuspension", "updateSuspension(Z)V", 0);
        }
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        switch (this.kind) {
            case 0:
                RunState runState = (RunState) obj;
                TileService tileService = (TileService) this.target;
                Tile qsTile = tileService.getQsTile();
                // getQsTile can return null, and then the emitted state is dropped without
                // touching any tile.
                if (qsTile != null) {
                    // tile state: started -> active, transitions -> unavailable, stopped -> inactive
                    int state = Tile.STATE_UNAVAILABLE;
                    // Ordinals follow RunState's declaration order: STARTED is 0 and gives
                    // STATE_ACTIVE, STARTING and STOPPING give STATE_UNAVAILABLE, and STOPPED is 3
                    // and gives STATE_INACTIVE. Reordering the enum silently changes this mapping.
                    int ordinal = runState.ordinal();
                    if (ordinal != 0) {
                        if (ordinal == 1 || ordinal == 2) {
                            state = Tile.STATE_UNAVAILABLE;
                        } else if (ordinal != 3) {
                            throw new NoWhenBranchMatchedException();
                        } else {
                            state = Tile.STATE_INACTIVE;
                        }
                    } else {
                        state = Tile.STATE_ACTIVE;
                    }
                    qsTile.setState(state);
                    qsTile.updateTile();
                }
                return Unit.INSTANCE;
            case 1:
                ((NotificationUpdater) this.target).update((ExtendedNotificationParams) obj);
                return Unit.INSTANCE;
            default:
                // The value is unboxed, so a null emission throws NullPointerException.
                boolean interactive = (Boolean) obj;
                SuspensionHandler suspensionHandler = (SuspensionHandler) this.target;
                boolean suspended = false;
                // When the screen is interactive, Core is never suspended. When it is not, Core is
                // suspended only if the device is in idle mode or no PowerManager is available. A
                // screen that is off while the device is awake gives false.
                if (!interactive) {
                    PowerManager powerManager = suspensionHandler.context.getSystemService(PowerManager.class);
                    suspended = powerManager == null || powerManager.isDeviceIdleMode();
                }
                Core.INSTANCE.suspended(suspended);
                return Unit.INSTANCE;
        }
    }

    /**
     * Each kind compares the same way: the other object must be a TileAction and its descriptor
     * must equal this one's. Instances with different kinds therefore differ by the method they
     * reference.
     */
    @Override
    public final boolean equals(Object obj) {
        switch (this.kind) {
            case 0:
                return (obj instanceof FlowCollector) && (obj instanceof TileAction) && descriptor().equals(((TileAction) obj).descriptor());
            case 1:
                return (obj instanceof FlowCollector) && (obj instanceof TileAction) && descriptor().equals(((TileAction) obj).descriptor());
            default:
                return (obj instanceof FlowCollector) && (obj instanceof TileAction) && descriptor().equals(((TileAction) obj).descriptor());
        }
    }

    @Override
    public final int hashCode() {
        switch (this.kind) {
            case 0:
                return descriptor().hashCode();
            case 1:
                return descriptor().hashCode();
            default:
                return descriptor().hashCode();
        }
    }
}
