/*
 * Turns a quick-action intent into work in the GlobalState coroutine scope. The intent action is
 * compared against the START, STOP and TOGGLE quick-action names, and the matching branch launches
 * a QuickActionTask whose last argument is 0, 1 or 2 respectively. The activity shows nothing and
 * normally finishes right after dispatching. A null or unrecognized action matches no branch, so
 * nothing is launched and the activity just finishes.
 */
package com.mivario.clash;

import android.app.Activity;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;

import platform.ShortcutFallback;

import java.util.Iterator;

import shortcuts.ShortcutLookup;

import app.clash.service.QuickActionTask;

import extensions.ActionExtensions;

import common.GlobalState;
import common.QuickAction;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class QuickActionActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String intentActionStr = getIntent().getAction();
        if (Intrinsics.areEqual(intentActionStr, ActionExtensions.quickActionName(QuickAction.START))) {
            BuildersKt.launch(GlobalState.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new QuickActionTask(2, null, 0));
        } else if (Intrinsics.areEqual(intentActionStr, ActionExtensions.quickActionName(QuickAction.STOP))) {
            BuildersKt.launch(GlobalState.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new QuickActionTask(2, null, 1));
        } else if (Intrinsics.areEqual(intentActionStr, ActionExtensions.quickActionName(QuickAction.TOGGLE))) {
            // On API 25 and newer, a missing ShortcutManager service throws here, before the
            // shortcut lookup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                Intrinsics.checkNotNull(getSystemService(ShortcutManager.class));
            }
            // If any dynamic shortcut exists, the first one must be non-null. Control then passes
            // to ShortcutFallback and returns without reaching finish(). The toggle task is
            // launched only when the list is empty.
            Iterator iterator = ShortcutLookup.dynamicShortcuts(this).iterator();
            if (iterator.hasNext()) {
                if (iterator.next() == null) {
                    throw null;
                }
                ShortcutFallback.handle();
                return;
            }
            BuildersKt.launch(GlobalState.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new QuickActionTask(2, null, 2));
        }
        finish();
    }
}
