// Stand-in for DataStore preferences' SharedPreferencesMigration file facade (obfuscated b0.n_2): `a` is its
// MIGRATE_ALL_KEYS marker set, handed to the shouldRunMigration function.
package b0

object n_2 {
    @JvmField val a: Set<String> = LinkedHashSet()
}
