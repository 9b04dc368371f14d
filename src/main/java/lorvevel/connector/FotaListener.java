/*
 * Bridges SDK FOTA callbacks onto the plugin's coroutine scope by launching one coroutine per
 * reported change. Each callback returns as soon as the work is scheduled.
 */
package lorvevel.connector;

import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.FotaStatus;

public final class FotaListener implements LorvevelFOTAControl.LorvevelFOTAStatusListener {
   public final LorvevelConnectorPlugin session;

   public FotaListener(LorvevelConnectorPlugin session) {
      this.session = session;
   }

   @Override
   public final void onFotaProgressChanged(int progress) {
      LorvevelConnectorPlugin plugin = this.session;
      // Progress is de-duplicated through plugin.deviceIndex, which holds the last value seen, so
      // 10, 10, 11 launches two updates, not three.
      if (progress != plugin.deviceIndex) {
         plugin.deviceIndex = progress;
         PeqManager2 update = new PeqManager2(plugin, progress, null);
         kotlinx.coroutines.BuildersKt.launch(plugin.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, update);
      }
   }

   @Override
   public final void onFotaStatusChanged(FotaStatus status) {
      LorvevelConnectorPlugin plugin = this.session;
      FotaStatusUpdate update = new FotaStatusUpdate(plugin, status, null);
      kotlinx.coroutines.BuildersKt.launch(plugin.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, update);
   }
}
