// Stand-in for DataStore's DataStore (obfuscated X.i_2): the store a DataStoreFactory builds from its
// serializer, corruption handler, scope and file.
package X

import java.io.File
import kotlinx.coroutines.CoroutineScope

class i_2(
    @JvmField val serializer: Any,
    @JvmField val corruptionHandler: O3.a_2?,
    @JvmField val scope: CoroutineScope,
    private val produceFile: () -> File,
) {
    /** The file the data is kept in. */
    val file: File by lazy { produceFile() }
}
