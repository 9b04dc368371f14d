/*
 * Sends one progress value from a coroutine. create makes a fresh instance with the same plugin
 * and progress for the given continuation. invoke runs that copy's invokeSuspend at once and
 * returns Unit. invokeSuspend reads the plugin's api only when it runs, so it uses whatever sender
 * the plugin holds at that moment.
 */
package lorvevel.connector;

/**
 * Coroutine body that sends one FOTA progress value to Flutter as a STARTED response carrying the
 * percentage. A null api sends nothing.
 */
public final class PeqManager2 extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
   public final LorvevelConnectorPlugin session;
   public final int progress;

   public PeqManager2(LorvevelConnectorPlugin session, int progress, kotlin.coroutines.Continuation completion) {
      super(2, completion);
      this.session = session;
      this.progress = progress;
   }

   @Override
   public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
      return new PeqManager2(this.session, this.progress, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      PeqManager2 update = (PeqManager2) this.create(scope, (kotlin.coroutines.Continuation) completion);
      kotlin.Unit unit = kotlin.Unit.INSTANCE;
      update.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Rethrows when the coroutine was resumed with a failure, so nothing is sent then.
      kotlin.ResultKt.throwOnFailure(result);
      LorvevelConnectorEventSender api = this.session.api;
      if (api != null) {
         // The int progress is widened to the long FotaResponse takes, e.g. 42 becomes 42L; the
         // third field stays null.
         api.sendOnFotaUpdateResponse(new FotaResponse(FotaState.STARTED, (long) this.progress, null), new EventResultHandler(this.session, 1));
      }
      return kotlin.Unit.INSTANCE;
   }
}
