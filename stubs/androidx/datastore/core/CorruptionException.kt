// Stand-in for DataStore's androidx.datastore.core.CorruptionException: the serializer could not read the
// stored data.
package androidx.datastore.core

import java.io.IOException

class CorruptionException(message: String, cause: Throwable? = null) : IOException(message, cause)
