// Stand-in for FlutterFire firebase_analytics' plugin (renamed analytics.AnalyticsPluginHandler): it holds the
// app's FirebaseAnalytics.
package analytics

import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsPluginHandler(@JvmField val analytics: FirebaseAnalytics)
