// Stand-in for kotlinx.coroutines' Job under the name the app calls; hands on to the job it wraps.
package ie

import kotlinx.coroutines.Job

class q_2(job: Job) : Job by job
