// Stand-in for a class of the webview_flutter_android plugin (obfuscated Y8.g0_2; no registry serves the
// plugin) that holds the no-op reply callback of SelectorFunction 14; that callback reads `d` so that the class
// is initialized first.
package Y8

class g0_2 {
    companion object {
        /** The class's shared instance. */
        @JvmField val d = g0_2()
    }
}
