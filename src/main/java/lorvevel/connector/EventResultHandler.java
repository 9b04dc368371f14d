package lorvevel.connector;

/**
 * Logs a failed delivery of an event to Flutter; {@code kind} selects the message.
 */
public final class EventResultHandler implements O9.l_2 {
   /**
    * 0 and 1 log data-forwarding failures, 2 logs a failed connect notice, and any other value
    * logs a failed disconnect notice.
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
      A9.j outcome = (A9.j) result;
      // Successful results are ignored. A failure is logged only when a logger is set, and each
      // branch returns the same value.
      switch (kind) {
      case 0: {
         // Kinds 0 and 1 log the same text, so the log alone cannot tell the two senders apart.
         Object value = outcome.a;
         if (value instanceof A9.i_2) {
            PluginLogger logger = this.session.logger;
            if (logger != null) {
               Throwable error = A9.j.a(value);
               logger.logError("Failed to forward data to Flutter: " + (error != null ? error.getMessage() : null));
            }
         }
         return A9.x_2.a;
      }
      case 1: {
         Object value = outcome.a;
         if (value instanceof A9.i_2) {
            PluginLogger logger = this.session.logger;
            if (logger != null) {
               Throwable error = A9.j.a(value);
               logger.logError("Failed to forward data to Flutter: " + (error != null ? error.getMessage() : null));
            }
         }
         return A9.x_2.a;
      }
      case 2: {
         Object value = outcome.a;
         if (value instanceof A9.i_2) {
            PluginLogger logger = this.session.logger;
            if (logger != null) {
               Throwable error = A9.j.a(value);
               logger.logError("Failed to notify device connected: " + (error != null ? error.getMessage() : null));
            }
         }
         return A9.x_2.a;
      }
      // The disconnect sender passes 3, which lands here.
      default: {
         Object value = outcome.a;
         if (value instanceof A9.i_2) {
            PluginLogger logger = this.session.logger;
            if (logger != null) {
               Throwable error = A9.j.a(value);
               logger.logError("Failed to notify device disconnected: " + (error != null ? error.getMessage() : null));
            }
         }
         return A9.x_2.a;
      }
      }
   }
}
