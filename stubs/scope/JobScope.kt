// Stand-in for kotlinx.coroutines' context scope under the name the app calls.
package scope

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

class JobScope(override val coroutineContext: CoroutineContext) : CoroutineScope
