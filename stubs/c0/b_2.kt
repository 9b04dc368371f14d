// Stand-in for DataStore's MutablePreferences (obfuscated c0.b_2): a() is asMap (a copy, so it may be
// iterated while entries change), d(key) remove, e(key, value) set.
package c0

class b_2 {
    private val preferencesMap = LinkedHashMap<e_2, Any>()

    fun a(): Map<e_2, Any> = java.util.Collections.unmodifiableMap(LinkedHashMap(preferencesMap))

    fun d(key: e_2): Any? = preferencesMap.remove(key)

    fun e(key: e_2, value: Any) {
        preferencesMap[key] = value
    }
}
