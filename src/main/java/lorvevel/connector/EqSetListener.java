/*
 * Completes a set-EQ request from the device's change notification. onChanged turns an EQ status
 * message into LorvevelSignalReport values and hands only the first one to the callback, while
 * onRead does nothing. Unlike the read path, the status code is never checked. Every failure
 * reaches the callback as a createFailure-wrapped PluginException with INTERNAL_ERROR's code.
 */
package lorvevel.connector;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEQPayload;
import com.lorvevel.sdk.api.message.LorvevelEQSettings;
import com.lorvevel.sdk.api.message.LorvevelEQStatusMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.util.ArrayList;
import java.util.LinkedList;

public final class EqSetListener implements LorvevelDeviceListener {
   public final ResultCallback callback;

   public EqSetListener(ResultCallback callback) {
      this.callback = callback;
   }

   @Override
   public final void onChanged(LorvevelStatusCode statusCode, LorvevelBaseMsg baseMsg) {
      // Any other message type ends in the same "Invalid EQ settings response format" failure as
      // content that is not a list.
      boolean isEqStatus = baseMsg instanceof LorvevelEQStatusMsg;
      ResultCallback callback = this.callback;
      if (isEqStatus) {
         Object content = ((LorvevelEQStatusMsg) baseMsg).getMsgContent();
         // Only LinkedList content is accepted; entries that are not LorvevelEQSettings are
         // skipped silently.
         if (content instanceof LinkedList) {
            Iterable items = (Iterable) content;
            ArrayList settingsList = new ArrayList<>();
            for (Object item : items) {
               if (item instanceof LorvevelEQSettings) {
                  settingsList.add(item);
               }
            }

            ArrayList reports = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(settingsList, 10));
            for (LorvevelEQSettings settings : (ArrayList<LorvevelEQSettings>) settingsList) {
               ArrayList params = null;
               LorvevelEQPayload payload = null;
               try {
                  // If reading the payload throws, payload stays null. The report then gets a null
                  // sample rate, rate list and band list, false autoRescale and 0.0 for every
                  // gain.
                  payload = settings.getEqPayload();
               } catch (Throwable e) {
               }

               Long sampleRate = payload != null ? Long.valueOf(payload.getSampleRate()) : null;
               int index = 0;
               boolean autoRescale = payload != null ? payload.getAutoRescale() : false;
               int[] allSampleRates;
               ArrayList sampleRates;
               // The int rates are boxed into Longs in order, e.g. {44100, 48000} becomes [44100,
               // 48000]; a null array leaves the list null rather than empty.
               if (payload != null && (allSampleRates = payload.getAllSampleRates()) != null) {
                  sampleRates = new ArrayList<>(allSampleRates.length);
                  int length = allSampleRates.length;
                  for (; index < length; index++) {
                     sampleRates.add(Long.valueOf(allSampleRates[index]));
                  }
               } else {
                  sampleRates = null;
               }

               // A throwing getIirParams is treated like a missing band list.
               Iterable iirParams;
               if (payload != null) {
                  try {
                     iirParams = payload.getIirParams();
                  } catch (Throwable e) {
                     iirParams = null;
                  }
               } else {
                  iirParams = null;
               }

               if (iirParams != null) {
                  params = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iirParams, 10));
                  // Each band getter that throws falls back to 0, so one bad field does not drop
                  // the band.
                  for (LorvevelEQPayload.EQIDParam param : (Iterable<LorvevelEQPayload.EQIDParam>) iirParams) {
                     long bandType = 0L;
                     try {
                        bandType = param.getBandType();
                     } catch (Throwable e) {
                     }

                     double gain = 0.0;
                     try {
                        gain = param.getGainValue();
                     } catch (Throwable e) {
                     }

                     double frequency = 0.0;
                     try {
                        frequency = param.getFrequency();
                     } catch (Throwable e) {
                     }

                     double q = 0.0;
                     try {
                        q = param.getQValue();
                     } catch (Throwable e) {
                     }

                     params.add(new LorvevelSignalMetrics(bandType, gain, frequency, q));
                  }
               }

               EqPayload eqPayload = new EqPayload(sampleRate, sampleRates, params, autoRescale);
               // Category id and status default to 0 when their getters throw.
               long categoryId = 0L;
               try {
                  categoryId = settings.getCategoryId();
               } catch (Throwable e) {
               }

               long status = 0L;
               try {
                  status = settings.getStatus();
               } catch (Throwable e) {
               }

               reports.add(new LorvevelSignalReport(categoryId, Long.valueOf(status), payload != null ? payload.getLeftGain() : 0.0,
                     payload != null ? payload.getRightGain() : 0.0,
                     payload != null ? payload.getMasterGain() : 0.0, eqPayload));
            }

            // Only the first converted report is delivered; e.g. three settings entries are all
            // converted but the last two are discarded. An empty list, from no entries or none of
            // the right type, becomes the failure below.
            LorvevelSignalReport first = (LorvevelSignalReport) kotlin.collections.CollectionsKt.firstOrNull(reports);
            if (first != null) {
               callback.invoke(first);
            } else {
               Object failure = kotlin.ResultKt.createFailure(new PluginException(ErrorCode.INTERNAL_ERROR.getCode(),
                     "Empty EQ settings response", "setEQSetting"));
               callback.invoke(failure);
            }
            return;
         }

         Object failure = kotlin.ResultKt.createFailure(new PluginException(ErrorCode.INTERNAL_ERROR.getCode(),
               "Invalid EQ settings response format", "setEQSettings"));
         callback.invoke(failure);
         return;
      }

      Object failure = kotlin.ResultKt.createFailure(new PluginException(ErrorCode.INTERNAL_ERROR.getCode(),
            "Invalid EQ settings response format", "setEQSettings"));
      callback.invoke(failure);
   }

   @Override
   public final void onRead(LorvevelStatusCode statusCode, LorvevelBaseMsg baseMsg) {
   }
}
