package lorvevel.connector

import com.lorvevel.sdk.api.device.ApiStrategy

/** The plugin's own connect strategy; the handler sets its values before each connect. */
class DefaultApiStrategy : ApiStrategy()
