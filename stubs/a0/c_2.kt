// Stand-in for DataStore's SharedPreferencesMigration (obfuscated a0.c_2): moves the keys of a
// SharedPreferences file into a DataStore, if shouldRunMigration says so, with the migrate function.
package a0

import android.content.Context

class c_2(
    @JvmField val context: Context,
    @JvmField val sharedPreferencesName: String,
    @JvmField val keysToMigrate: Set<String>,
    @JvmField val shouldRunMigration: Any,
    @JvmField val migrate: Any,
)
