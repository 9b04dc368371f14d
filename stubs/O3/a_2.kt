// Stand-in for DataStore's ReplaceFileCorruptionHandler (obfuscated O3.a_2): when the stored data is corrupt,
// produceNewData gives the value that replaces it. kind is the obfuscator's selector of the merged class.
package O3

import androidx.datastore.core.CorruptionException

class a_2(private val produceNewData: (CorruptionException) -> Any?, @JvmField val kind: Int) {
    fun handleCorruption(ex: CorruptionException): Any? = produceNewData(ex)
}
