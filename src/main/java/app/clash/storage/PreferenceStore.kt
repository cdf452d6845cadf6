/*
 * Gives callers one Preferences DataStore named "preferences", built from the context passed in;
 * every read and write of stored preferences goes through dataStore.
 */
package app.clash.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.preferencesDataStore

/** The app's stored preferences. */
class PreferenceStore(context: Context) {
    val dataStore: DataStore<Preferences> = preferencesDataStore(context, "preferences")
}
