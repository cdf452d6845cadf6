package io.flutter.plugin.editing;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.InputTarget;

import textinput.EditState;
import textinput.InputConfig;

/**
 * Stand-in for Flutter's TextInputPlugin state: the view, its input method and autofill managers, the input target,
 * the configuration, the autofill configurations, the editable, the restart-pending flag, the last client rect, the
 * last state from the framework, and the platform-view input lock.
 */
public final class TextInputPlugin {
    public final View view;
    public final InputMethodManager inputMethodManager;
    public final AutofillManager autofillManager;
    public InputTarget inputTarget = new InputTarget(1, 0);
    public InputConfig configuration;
    public SparseArray<InputConfig> autofillConfiguration;
    public ListenableEditingState editable;
    public boolean restartInputPending;
    public Rect lastClientRect;
    public EditState lastKnownFrameworkTextEditingState;
    public boolean isInputConnectionLocked;

    public TextInputPlugin(View view) {
        this.view = view;
        inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        autofillManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? view.getContext().getSystemService(AutofillManager.class)
                : null;
        editable = new ListenableEditingState(null, view);
    }

    /** Tells autofill that the current field is left. */
    public void notifyViewExited() {
        // Here configuration and its autofill are not checked for null, unlike Flutter's plugin,
        // which returns when either is missing.
        if (autofillManager == null || autofillConfiguration == null) {
            return;
        }
        autofillManager.notifyViewExited(view, configuration.autofill.uniqueIdentifier.hashCode());
    }

    /** Keeps the configuration's autofill field by its id, or none when it has no autofill. */
    public void updateAutofillConfigurationIfNeeded(InputConfig config) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || config.autofill == null) {
            autofillConfiguration = null;
            return;
        }
        // Only this configuration is kept here; Flutter's plugin keeps each autofill field of its
        // group and tells the autofill manager their values.
        autofillConfiguration = new SparseArray<>();
        autofillConfiguration.put(config.autofill.uniqueIdentifier.hashCode(), config);
    }
}
