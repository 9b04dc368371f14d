package lorvevel.connector;

import com.google.android.gms.internal.measurement.N1_2;
import app.player.ChannelReplyHandler;

/**
 * Sends the disconnected-device address to Flutter on its own channel. A null api sends nothing.
 */
public final class NotifyDisconnectedContinuation extends H9.h_2 implements O9.p_2 {
   public final LorvevelConnectorPlugin session;
   public final String deviceAddress;

   public NotifyDisconnectedContinuation(LorvevelConnectorPlugin session, String deviceAddress, F9.e_2 completion) {
      super(2, completion);
      this.session = session;
      this.deviceAddress = deviceAddress;
   }

   @Override
   public final F9.e_2 create(Object value, F9.e_2 completion) {
      return new NotifyDisconnectedContinuation(this.session, this.deviceAddress, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      NotifyDisconnectedContinuation continuation = (NotifyDisconnectedContinuation) this.create(scope, (F9.e_2) completion);
      A9.x_2 unit = A9.x_2.a;
      continuation.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      G9.a_2 suspended = G9.a_2.COROUTINE_SUSPENDED;
      android.support.v4.media.session.b_2.F(result);
      LorvevelConnectorPlugin plugin = this.session;
      LorvevelConnectorEventSender api = plugin.api;
      if (api != null) {
         // Kind 3 falls through to the disconnect message in EventResultHandler.
         EventResultHandler handler = new EventResultHandler(plugin, 3);
         String deviceAddress = this.deviceAddress;
         String suffix = api.messageChannelSuffix;
         // A non-empty suffix is joined with a leading dot. An empty suffix leaves the base
         // channel name unchanged.
         String channelName = E1.a_2.i("dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents.onDeviceDisconnected",
               suffix.length() > 0 ? ".".concat(suffix) : "");
         L8.n_2 codec = (L8.n_2) LorvevelConnectorEventSender.codec$delegate.getValue();
         L8.f_2 binaryMessenger = api.binaryMessenger;
         // The channel name is also passed to the reply handler, along with the handler that logs
         // failures.
         new g6.r_2(binaryMessenger, channelName, codec, null).M(N1_2.p(deviceAddress), new ChannelReplyHandler(handler, 5, channelName));
      }

      return A9.x_2.a;
   }
}
