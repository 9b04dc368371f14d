// Stand-in for DataStore's SharedPreferencesMigration file facade (obfuscated a0.d_2): `a` is
// MIGRATE_ALL_KEYS, the marker set that asks for every key of the SharedPreferences file.
package a0

object d_2 {
    @JvmField val a: Set<String> = LinkedHashSet()
}
