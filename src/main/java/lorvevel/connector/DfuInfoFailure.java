/*
 * Coroutine body that reports a failed DFU info request. It logs the failure and, when the plugin
 * has an event sender, pushes a FAILED FotaResponse carrying the same text to Flutter. invoke
 * builds a fresh instance bound to the given continuation and runs invokeSuspend at once. The body
 * returns Unit on its only path, so it runs straight through and never suspends.
 */
package lorvevel.connector;

import app.sessions.SelectorFunction;

public final class DfuInfoFailure extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
   public final PluginLogger logger;
   public final LorvevelConnectorPlugin session;

   public DfuInfoFailure(PluginLogger logger, LorvevelConnectorPlugin session, kotlin.coroutines.Continuation completion) {
      super(2, completion);
      this.logger = logger;
      this.session = session;
   }

   @Override
   public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
      return new DfuInfoFailure(this.logger, this.session, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      DfuInfoFailure failure = (DfuInfoFailure) this.create(scope, (kotlin.coroutines.Continuation) completion);
      kotlin.Unit unit = kotlin.Unit.INSTANCE;
      failure.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
      // Rethrows if the continuation was resumed with a failure, so in that case nothing is logged
      // or sent.
      kotlin.ResultKt.throwOnFailure(result);
      this.logger.logInfo("Failed in Requesting DFU Info ...");
      LorvevelConnectorEventSender api = this.session.api;
      // With no event sender the failure is only logged, and Flutter is not told.
      if (api != null) {
         api.sendOnFotaUpdateResponse(
            new FotaResponse(FotaState.FAILED, null, "Failed in Requesting DFU Info ..."), new SelectorFunction(1)
         );
      }

      return kotlin.Unit.INSTANCE;
   }
}
