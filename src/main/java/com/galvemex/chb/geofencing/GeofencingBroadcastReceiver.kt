/*
 * Forwards each received geofencing broadcast to GeofencingService, wrapping the whole intent as
 * an extra so the service does all parsing and dispatch.
 */
package com.galvemex.chb.geofencing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class GeofencingBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val intentService = Intent(context, GeofencingService::class.java).apply {
            putExtra("com.galvemex.chb.geofencing.EXTRA_GEOFENCING_EVENT_INTENT", intent)
        }
        context.startService(intentService)
    }
}
