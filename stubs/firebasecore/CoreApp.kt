// Stand-in for Firebase's FirebaseApp (renamed firebasecore.CoreApp) with its FirebaseOptions: a named app,
// its options and data collection flag; "[DEFAULT]" is the default app that getInstance gives. A deleted app
// refuses every read.
package firebasecore

class CoreOptions(val apiKey: String, val applicationId: String, val projectId: String?, val gcmSenderId: String?)

class CoreApp(val name: String, val options: CoreOptions, private var dataCollectionEnabled: Boolean) {
    private var deleted = false

    fun checkNotDeleted() = check(!deleted) { "FirebaseApp was deleted" }

    fun isDataCollectionEnabled(): Boolean {
        checkNotDeleted()
        return dataCollectionEnabled
    }

    fun delete() {
        deleted = true
        synchronized(apps) { apps.remove(name) }
    }

    companion object {
        private val apps = HashMap<String, CoreApp>()

        @JvmStatic
        fun initializeApp(name: String, options: CoreOptions, dataCollectionEnabled: Boolean): CoreApp =
            synchronized(apps) { CoreApp(name, options, dataCollectionEnabled).also { apps[name] = it } }

        @JvmStatic
        fun getInstance(): CoreApp = synchronized(apps) {
            apps["[DEFAULT]"] ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process")
        }
    }
}
