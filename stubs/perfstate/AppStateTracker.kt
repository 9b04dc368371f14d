// Stand-in for Firebase Performance's AppStateMonitor (renamed perfstate.AppStateTracker): the process-wide
// tracker of whether the app is in the foreground, which traces register with.
package perfstate

class AppStateTracker private constructor() {
    companion object {
        private val single by lazy { AppStateTracker() }

        @JvmStatic
        fun getInstance(): AppStateTracker = single
    }
}
