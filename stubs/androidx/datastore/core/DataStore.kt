// Stand-in for androidx.datastore's DataStore (an AAR, not served): a store's values as a flow.
package androidx.datastore.core

import kotlinx.coroutines.flow.Flow

interface DataStore<T> {
    /**
     * The library's DataStore also declares updateData for writes; this one can only be read.
     */
    val data: Flow<T>
}
