/*
 * Coroutine body that translates one SDK FotaStatus into a FotaState and sends it to Flutter as a
 * FotaResponse. invoke creates a copy bound to the continuation and runs invokeSuspend directly.
 * That method logs the raw status name, maps it, and emits the response when the plugin has an
 * event sender.
 */
package lorvevel.connector;

import com.lorvevel.sdk.api.utils.FotaStatus;
import app.sessions.SelectorFunction;

public final class FotaStatusUpdate extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
   public final LorvevelConnectorPlugin session;
   public final FotaStatus status;

   public FotaStatusUpdate(LorvevelConnectorPlugin session, FotaStatus status, kotlin.coroutines.Continuation completion) {
      super(2, completion);
      this.session = session;
      this.status = status;
   }

   @Override
   public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
      return new FotaStatusUpdate(this.session, this.status, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      FotaStatusUpdate update = (FotaStatusUpdate) this.create(scope, (kotlin.coroutines.Continuation) completion);
      kotlin.Unit unit = kotlin.Unit.INSTANCE;
      update.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
      // Rethrows a failed resume result before any logging or mapping happens.
      kotlin.ResultKt.throwOnFailure(result);
      LorvevelConnectorPlugin plugin = this.session;
      PluginLogger logger = plugin.logger;
      FotaStatus fotaStatus = this.status;
      if (logger != null) {
         // A null status is logged as "onFotaStatusChanged: null".
         logger.logInfo("onFotaStatusChanged: " + (fotaStatus != null ? fotaStatus.name() : null));
      }

      FotaState state;
      // A null status is treated as a failure but carries no message, since there is no name to
      // report.
      if (fotaStatus == null) {
         state = FotaState.FAILED;
      } else {
         // Each listed SDK status maps to the like-named state; e.g. STATUS_REBOOT gives REBOOT
         // with a null message. Any status not listed falls to FAILED, and its name becomes the
         // message.
         switch (fotaStatus) {
         case STATUS_STARTED:
            state = FotaState.STARTED;
            break;
         case USER_CANCELLED:
            state = FotaState.CANCELED;
            break;
         case STATUS_SUCCEED:
            state = FotaState.SUCCEED;
            break;
         case STATUS_REBOOT:
            state = FotaState.REBOOT;
            break;
         case STATUS_READY_TO_UPDATE_FILESYSTEM:
            state = FotaState.READY_TO_UPDATE_FILESYSTEM;
            break;
         case STATUS_AUTO_REBOOT:
            state = FotaState.AUTO_REBOOT;
            break;
         case STATUS_UNKNOWN:
            state = FotaState.UNKNOWN;
            break;
         default:
            state = FotaState.FAILED;
            break;
         }
      }

      // Only failures carry the original SDK status name as the message
      String message = state == FotaState.FAILED && fotaStatus != null ? fotaStatus.name() : null;
      // If the plugin has no event sender, the status is logged but not forwarded.
      LorvevelConnectorEventSender api = plugin.api;
      if (api != null) {
         api.sendOnFotaUpdateResponse(new FotaResponse(state, null, message), new SelectorFunction(1));
      }

      return kotlin.Unit.INSTANCE;
   }
}
