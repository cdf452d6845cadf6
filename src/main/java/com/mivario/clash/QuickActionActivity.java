package com.mivario.clash;

import android.app.Activity;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;

import platform.ShortcutFallback;

import coroutines.Scopes;

import io.flutter.plugin.editing.c_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import shortcuts.ShortcutLookup;

import app.clash.service.QuickActionTask;

import extensions.ActionExtensions;

import common.GlobalState;
import common.QuickAction;

import internal.Equality;

/**
 * Handles shortcut and tile intents by intent action: start, stop or toggle, then finishes.
 */
public final class QuickActionActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String intentActionStr = getIntent().getAction();
        if (Equality.areEqual(intentActionStr, ActionExtensions.quickActionName(QuickAction.START))) {
            Scopes.launch(GlobalState.INSTANCE, null, new QuickActionTask(2, null, 0), 3);
        } else if (Equality.areEqual(intentActionStr, ActionExtensions.quickActionName(QuickAction.STOP))) {
            Scopes.launch(GlobalState.INSTANCE, null, new QuickActionTask(2, null, 1), 3);
        } else if (Equality.areEqual(intentActionStr, ActionExtensions.quickActionName(QuickAction.TOGGLE))) {
            int sdk_status = Build.VERSION.SDK_INT;
            // ShortcutManager exists only from API 25.
            if (sdk_status >= 25) {
                c_2.m(getSystemService(ShortcutManager.class));
            }
            Iterator iterator = 
                    ((ArrayList) ShortcutLookup.dynamicShortcuts(this)).iterator();
            // If any dynamic shortcut exists, the fallback handles the toggle and the method
            // returns without calling finish().
            if (iterator.hasNext()) {
                if (iterator.next() == null) {
                    Collections.singletonList("toggle");
                    throw null;
                }
                ShortcutFallback.handle();
                return;
            }
            Scopes.launch(GlobalState.INSTANCE, null, new QuickActionTask(2, null, 2), 3);
        }
        // Reached for every action, including unrecognized ones, except the dynamic-shortcut
        // return above.
        finish();
    }
}
