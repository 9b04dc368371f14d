/*
 * Coroutine body that forwards a payload and command to Flutter with sendOnDataReceived. A failed
 * delivery is reported through EventResultHandler kind 0. invoke builds a copy on the given
 * continuation and runs invokeSuspend immediately, returning the same value it passes in.
 */
package lorvevel.connector;

public final class SendFirmwareChunk extends H9.h_2 implements O9.p_2 {
   public final String command;
   /**
    * create passes this same array reference to the copy.
    */
   public final byte[] payload;
   public final LorvevelConnectorPlugin session;

   public SendFirmwareChunk(LorvevelConnectorPlugin session, byte[] payload, String command, F9.e_2 completion) {
      super(2, completion);
      this.session = session;
      this.payload = payload;
      this.command = command;
   }

   @Override
   public final F9.e_2 create(Object value, F9.e_2 completion) {
      byte[] payload = this.payload;
      String command = this.command;
      return new SendFirmwareChunk(this.session, payload, command, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      SendFirmwareChunk chunk = (SendFirmwareChunk) this.create(scope, (F9.e_2) completion);
      A9.x_2 unit = A9.x_2.a;
      chunk.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      G9.a_2 suspended = G9.a_2.COROUTINE_SUSPENDED;
      android.support.v4.media.session.b_2.F(result);
      LorvevelConnectorPlugin plugin = this.session;
      LorvevelConnectorEventSender api = plugin.api;
      // When the plugin has no event sender, the data is dropped without a log.
      if (api != null) {
         // Kind 0 logs the same data-forwarding failure text as kind 1.
         EventResultHandler handler = new EventResultHandler(plugin, 0);
         api.sendOnDataReceived(this.payload, this.command, handler);
      }

      return A9.x_2.a;
   }
}
