// Stand-in for Play services measurement's flag registry (named FlagRegistry in app.callbacks by the code):
// flags is the flags object of the measurement feature group, read before a flag is.
package app.callbacks

object FlagRegistry {
    @JvmField val flags: Any = com.google.android.gms.internal.measurement.g3_2.b.get()
}
