/*
 * Turns the outcome of an event sent to Flutter into a log line when that outcome is a failure;
 * successes are ignored. SendFirmwareChunk and SendControlPacket use kinds 0 and 1, and
 * NotifyDisconnectedContinuation uses 3.
 */
package lorvevel.connector;

/**
 * Logs a failed delivery of an event to Flutter; {@code kind} selects the message.
 */
public final class EventResultHandler implements kotlin.jvm.functions.Function1 {
   /**
    * Selects the log text. Kinds 0 and 1 both give the data-forwarding message, 2 the connected
    * message, and any other value, such as 3, the disconnected message.
    */
   public final int kind;
   public final LorvevelConnectorPlugin session;

   public EventResultHandler(LorvevelConnectorPlugin session, int kind) {
      this.kind = kind;
      this.session = session;
   }

   @Override
   public final Object invoke(Object result) {
      int kind = this.kind;
      Object outcome = result;
      switch (kind) {
      case 0: {
         // Only a non-null Throwable from exceptionOf is logged; otherwise the outcome is dropped.
         Throwable value = ResultCallback.exceptionOf(outcome);
         if (value != null) {
            PluginLogger logger = this.session.logger;
            // Without a logger on the session, a failure goes unrecorded.
            if (logger != null) {
               Throwable error = value;
               // getMessage may return null, in which case the logged text ends in "null".
               logger.logError("Failed to forward data to Flutter: " + (error != null ? error.getMessage() : null));
            }
         }
         // Every branch returns Unit, so callers cannot tell whether anything was logged.
         return kotlin.Unit.INSTANCE;
      }
      case 1: {
         Throwable value = ResultCallback.exceptionOf(outcome);
         if (value != null) {
            PluginLogger logger = this.session.logger;
            if (logger != null) {
               Throwable error = value;
               logger.logError("Failed to forward data to Flutter: " + (error != null ? error.getMessage() : null));
            }
         }
         return kotlin.Unit.INSTANCE;
      }
      case 2: {
         Throwable value = ResultCallback.exceptionOf(outcome);
         if (value != null) {
            PluginLogger logger = this.session.logger;
            if (logger != null) {
               Throwable error = value;
               logger.logError("Failed to notify device connected: " + (error != null ? error.getMessage() : null));
            }
         }
         return kotlin.Unit.INSTANCE;
      }
      default: {
         Throwable value = ResultCallback.exceptionOf(outcome);
         if (value != null) {
            PluginLogger logger = this.session.logger;
            if (logger != null) {
               Throwable error = value;
               logger.logError("Failed to notify device disconnected: " + (error != null ? error.getMessage() : null));
            }
         }
         return kotlin.Unit.INSTANCE;
      }
      }
   }
}
