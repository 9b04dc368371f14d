// Stand-in for the shared_preferences plugin's holder of the preferences name (obfuscated Q5.g_2; no registry
// serves the plugin): TargetedFunction 2 migrates the SharedPreferences file of that name into DataStore.
package Q5

class g_2(@JvmField val a: String)
