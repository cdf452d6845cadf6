// Stand-in for kotlinx.coroutines' Mutex under the name the app calls; hands on to Mutex().
package oe

import kotlinx.coroutines.sync.Mutex

class b : Mutex by Mutex()
