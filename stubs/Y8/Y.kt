// Stand-in for a class of the webview_flutter_android plugin (obfuscated Y8.Y; no registry serves the plugin)
// that holds the no-op reply callback of SelectorFunction 12; that callback reads `h` so that the class is
// initialized first.
package Y8

class Y {
    companion object {
        /** The class's shared instance. */
        @JvmField val h = Y()
    }
}
