package collect

object ListChecks {
    /** Throws IndexOutOfBoundsException, naming [name], when [index] is not an index of [list]. */
    @JvmStatic
    fun checkIndex(name: String, index: Int, list: List<*>) {
        if (index < 0 || index >= list.size) {
            throw IndexOutOfBoundsException("$name: index $index, size ${list.size}")
        }
    }
}
