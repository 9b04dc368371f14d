// Stand-in for DataStore's Preferences.Key (obfuscated c0.e_2): a preference's name.
package c0

data class e_2(@JvmField val name: String) {
    override fun toString(): String = name
}
