// Stand-in for androidx.datastore's Preferences and preferencesDataStore (an AAR, not served): values kept in SharedPreferences.
package androidx.datastore.preferences.core

import android.content.Context
import androidx.datastore.core.DataStore
import kotlinx.coroutines.flow.flow

class Preferences(private val values: Map<Key<*>, Any>) {
    data class Key<T>(val name: String) {
        override fun toString() = name
    }

    fun asMap(): Map<Key<*>, Any> = values
}

/** A store named name in the context's SharedPreferences; collecting data reads its current values. */
fun preferencesDataStore(context: Context, name: String): DataStore<Preferences> = object : DataStore<Preferences> {
    // The library keeps preferences in its own file in the datastore directory; this stub reads
    // the named SharedPreferences file each time data is collected.
    private val shared = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    override val data = flow {
        val values = HashMap<Preferences.Key<*>, Any>()
        for ((key, value) in shared.all) if (value != null) values[Preferences.Key<Any>(key)] = value
        emit(Preferences(values))
    }
}
