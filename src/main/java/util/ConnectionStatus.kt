package util

import lorvevel.connector.DeviceInfo

/** A device is connected while the connector holds it; null means no connection. */
fun isConnected(device: DeviceInfo?): Boolean = device != null
