// Stand-in for Firebase Sessions' ProcessDetails (renamed app.sessions.PluginConfig): one running process of
// the app, with whether it is the app's default process.
package app.sessions

data class PluginConfig(val pid: Int, val importance: Int, val processName: String, val isDefaultProcess: Boolean)
