/*
 * Coroutine body that tells Flutter a device disconnected by sending its address over a Pigeon
 * message channel. invoke copies the lambda onto the continuation and runs invokeSuspend straight
 * away. If the plugin has no event sender, nothing is sent. Replies go through EventResultHandler
 * kind 3, which logs a failed disconnect notice.
 */
package lorvevel.connector;


public final class NotifyDisconnectedContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
   public final LorvevelConnectorPlugin session;
   public final String deviceAddress;

   public NotifyDisconnectedContinuation(LorvevelConnectorPlugin session, String deviceAddress, kotlin.coroutines.Continuation completion) {
      super(2, completion);
      this.session = session;
      this.deviceAddress = deviceAddress;
   }

   @Override
   public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
      return new NotifyDisconnectedContinuation(this.session, this.deviceAddress, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      NotifyDisconnectedContinuation continuation = (NotifyDisconnectedContinuation) this.create(scope, (kotlin.coroutines.Continuation) completion);
      kotlin.Unit unit = kotlin.Unit.INSTANCE;
      continuation.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
      kotlin.ResultKt.throwOnFailure(result);
      LorvevelConnectorPlugin plugin = this.session;
      LorvevelConnectorEventSender api = plugin.api;
      if (api != null) {
         // Kind 3 falls into the handler's default branch, which logs the disconnected message.
         EventResultHandler handler = new EventResultHandler(plugin, 3);
         String deviceAddress = this.deviceAddress;
         String suffix = api.messageChannelSuffix;
         // A non-empty suffix is appended after a dot, e.g. suffix "a" yields a name ending in
         // onDeviceDisconnected.a. An empty suffix leaves the base name as is, and the Dart side
         // must listen on the same name.
         String channelName = "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents.onDeviceDisconnected"
               + (suffix.length() > 0 ? ".".concat(suffix) : "");
         // The message is encoded with the sender's shared codec, which the receiving side must
         // decode with the same codec.
         io.flutter.plugin.common.MessageCodec codec = LorvevelConnectorEventSender.Companion.getCodec();
         io.flutter.plugin.common.BinaryMessenger binaryMessenger = api.binaryMessenger;
         // The message is a one-element list holding the address. A fresh channel is made for each
         // send, and the reply goes to ChannelReply along with the handler and channel name.
         new io.flutter.plugin.common.BasicMessageChannel(binaryMessenger, channelName, codec, null).send(kotlin.collections.CollectionsKt.listOf(deviceAddress), new ChannelReply(handler, channelName, 0));
      }

      return kotlin.Unit.INSTANCE;
   }
}
