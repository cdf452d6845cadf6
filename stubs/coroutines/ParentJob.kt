// Stand-in for kotlinx.coroutines' job implementation under the name the app calls; hands on to Job().
package coroutines

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

class ParentJob : CompletableJob by Job()
