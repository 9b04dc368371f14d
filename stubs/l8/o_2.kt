// Stand-in for a class of a bundled plugin (obfuscated l8.o_2; no registry serves it) that holds the callback
// of TargetedFunction 12; that callback reads `i` so that the class is initialized first.
package l8

class o_2 {
    companion object {
        /** The class's shared instance. */
        @JvmField val i = o_2()
    }
}
