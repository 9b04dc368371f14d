/*
 * Coroutine body that forwards a received payload and its command string to Flutter through the
 * plugin's event sender. A failed delivery is logged via EventResultHandler kind 1. invoke creates
 * a copy on the given continuation and runs it at once. Nothing is sent when the plugin has no
 * event sender.
 */
package lorvevel.connector;

public final class SendControlPacket extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
   public final String command;
   /**
    * Held by reference; create hands the same array to the copy, so a change to it before the send
    * is what gets forwarded.
    */
   public final byte[] payload;
   public final LorvevelConnectorPlugin session;

   public SendControlPacket(LorvevelConnectorPlugin session, byte[] payload, String command, kotlin.coroutines.Continuation completion) {
      super(2, completion);
      this.session = session;
      this.payload = payload;
      this.command = command;
   }

   @Override
   public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
      byte[] payload = this.payload;
      String command = this.command;
      return new SendControlPacket(this.session, payload, command, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      SendControlPacket packet = (SendControlPacket) this.create(scope, (kotlin.coroutines.Continuation) completion);
      kotlin.Unit unit = kotlin.Unit.INSTANCE;
      packet.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
      kotlin.ResultKt.throwOnFailure(result);
      LorvevelConnectorPlugin plugin = this.session;
      LorvevelConnectorEventSender api = plugin.api;
      if (api != null) {
         // Kind 1 logs "Failed to forward data to Flutter", the same text as kind 0.
         EventResultHandler handler = new EventResultHandler(plugin, 1);
         api.sendOnDataReceived(this.payload, this.command, handler);
      }

      return kotlin.Unit.INSTANCE;
   }
}
