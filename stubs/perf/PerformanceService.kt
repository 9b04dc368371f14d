// Stand-in for Firebase Performance's FirebasePerformance (renamed perf.PerformanceService): the SDK's single
// instance, created on first use.
package perf

class PerformanceService private constructor() {
    companion object {
        private val single by lazy { PerformanceService() }

        @JvmStatic
        fun getInstance(): PerformanceService = single
    }
}
