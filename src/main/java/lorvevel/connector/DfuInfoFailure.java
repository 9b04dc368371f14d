package lorvevel.connector;

import app.sessions.SelectorFunction;

/**
 * Reports a failed DFU info request: it logs the failure and sends a FAILED FOTA response carrying
 * the same text.
 */
public final class DfuInfoFailure extends H9.h_2 implements O9.p_2 {
   public final PluginLogger logger;
   public final LorvevelConnectorPlugin session;

   public DfuInfoFailure(PluginLogger logger, LorvevelConnectorPlugin session, F9.e_2 completion) {
      super(2, completion);
      this.logger = logger;
      this.session = session;
   }

   @Override
   public final F9.e_2 create(Object value, F9.e_2 completion) {
      return new DfuInfoFailure(this.logger, this.session, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      DfuInfoFailure failure = (DfuInfoFailure) this.create(scope, (F9.e_2) completion);
      A9.x_2 unit = A9.x_2.a;
      failure.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      G9.a_2 suspended = G9.a_2.COROUTINE_SUSPENDED;
      android.support.v4.media.session.b_2.F(result);
      // Uses the logger passed in, not the session's logger, and calls it with no null check, so
      // it must be non-null.
      this.logger.logInfo("Failed in Requesting DFU Info ...");
      LorvevelConnectorEventSender api = this.session.api;
      // With no api, the failure is only logged.
      if (api != null) {
         api.sendOnFotaUpdateResponse(
            new FotaResponse(FotaState.FAILED, null, "Failed in Requesting DFU Info ..."), new SelectorFunction(1)
         );
      }

      return A9.x_2.a;
   }
}
