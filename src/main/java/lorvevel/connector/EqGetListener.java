/*
 * Completes a get-EQ request from the device's read response. onRead checks the status and unpacks
 * an EQ status message into one LorvevelSignalReport per LorvevelEQSettings entry. It then passes
 * the whole list to the callback. onChanged is empty, so change notifications never complete the
 * request. A non-success status, a wrong message type or non-list content reaches the callback as
 * a createFailure-wrapped PluginException with INTERNAL_ERROR's code, while success passes the
 * plain list.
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

public final class EqGetListener implements LorvevelDeviceListener {
   public final ResultCallback callback;

   public EqGetListener(ResultCallback callback) {
      this.callback = callback;
   }

   @Override
   public final void onChanged(LorvevelStatusCode statusCode, LorvevelBaseMsg message) {
   }

   @Override
   public final void onRead(LorvevelStatusCode statusCode, LorvevelBaseMsg message) {
      LorvevelStatusCode success = LorvevelStatusCode.STATUS_SUCCESS;
      ResultCallback callback = this.callback;
      // The status is checked first, so a failed read reports the status code rather than a type
      // error.
      if (statusCode == success) {
         if (message instanceof LorvevelEQStatusMsg) {
            Object content = ((LorvevelEQStatusMsg) message).getMsgContent();
            // Only LinkedList content is unpacked; any other content type ends in the format
            // failure below.
            if (content instanceof LinkedList) {
               Iterable items = (Iterable) content;
               ArrayList settingsList = new ArrayList<>();
               // Entries that are not LorvevelEQSettings are dropped without error. A list holding
               // only such entries, or an empty list, yields an empty report list, not a failure.
               for (Object item : items) {
                  if (item instanceof LorvevelEQSettings) {
                     settingsList.add(item);
                  }
               }

               // Presized to the filtered count, since collectionSizeOrDefault uses a collection's
               // size and falls back to 10 only for non-collections.
               ArrayList reports = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(settingsList, 10));
               for (LorvevelEQSettings settings : (ArrayList<LorvevelEQSettings>) settingsList) {
                  ArrayList params = null;
                  LorvevelEQPayload payload = null;
                  // A throwing getEqPayload leaves payload null. The report then carries a null
                  // sample rate, rate list and band list, false autoRescale and 0.0 for all three
                  // gains.
                  try {
                     payload = settings.getEqPayload();
                  } catch (Throwable e) {
                  }

                  int index = 0;
                  boolean autoRescale = payload != null ? payload.getAutoRescale() : false;
                  Long sampleRate = payload != null ? Long.valueOf(payload.getSampleRate()) : null;
                  int[] allSampleRates;
                  ArrayList sampleRates;
                  // Rates are boxed to Long in order, e.g. {44100, 48000} gives [44100, 48000]; a
                  // missing array leaves the list null, not empty.
                  if (payload != null && (allSampleRates = payload.getAllSampleRates()) != null) {
                     sampleRates = new ArrayList<>(allSampleRates.length);
                     int length = allSampleRates.length;
                     for (; index < length; index++) {
                        sampleRates.add(Long.valueOf(allSampleRates[index]));
                     }
                  } else {
                     sampleRates = null;
                  }

                  Iterable iirParams;
                  if (payload != null) {
                     try {
                        // If getIirParams throws, the band list stays null rather than empty.
                        iirParams = payload.getIirParams();
                     } catch (Throwable e) {
                        iirParams = null;
                     }
                  } else {
                     iirParams = null;
                  }

                  if (iirParams != null) {
                     params = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iirParams, 10));
                     // Each element is cast to EQIDParam. Each of its four getters falls back to 0
                     // if it throws, so a bad field zeroes only that field and the band is still
                     // kept.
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
                  long categoryId = 0L;
                  try {
                     // Category id and status also default to 0 when their getters throw; status
                     // is boxed for the report.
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

               // Success passes the list itself, while every failure path passes a createFailure
               // wrapper instead.
               callback.invoke(reports);
               return;
            }

            // Reached for an EQ status message whose content is not a LinkedList.
            Object failure = kotlin.ResultKt.createFailure(new PluginException(ErrorCode.INTERNAL_ERROR.getCode(),
                  "Invalid EQ settings response format", "getEQSettings"));
            callback.invoke(failure);
            return;
         }

         Object failure = kotlin.ResultKt.createFailure(new PluginException(ErrorCode.INTERNAL_ERROR.getCode(),
               "Invalid EQ settings message type", "getEQSettings"));
         callback.invoke(failure);
         return;
      }

      // The status code's string form is appended to the message text.
      Object failure = kotlin.ResultKt.createFailure(new PluginException(ErrorCode.INTERNAL_ERROR.getCode(),
            "Failed to get EQ settings. Status: " + statusCode, "getEQSettings"));
      callback.invoke(failure);
   }
}
