/*
 * Turns a completed device request into a result for the FlowRequest it was built for. The branch
 * is chosen by kind, which is fixed at construction. Most kinds post a fixed or read-back value
 * through owner.postResult and pass failures to ErrorLogger.handle. Kinds 7 and 9 decode a gesture
 * payload into the owner's shared pendingFlows list after setting the static CommandCodec flags.
 * Kind 9 then filters that list by the running flow's KEY_DYNAMIC_LR_GESTURE parameter and hands a
 * LorvevelGestureMsg straight to the request's resultListener.
 */
package lorvevel.device.control;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelConversationDenoisingSetting;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.util.ArrayList;
import java.util.Iterator;

import text.ErrorLogger;
import app.renmezo.command.BaseRequest;
import device.command.RequestListener;
import gesture.GestureInfo;
import util.ByteUtil;
import app.codec.CommandCodec;

/**
 * One instance serves one request: the same owner and request are used by whichever branch kind
 * selects, and nothing here changes after construction.
 */
public final class CommandTask implements RequestListener {
   /**
    * Values 0 to 9 have their own branch; any other value falls to the default branch, which reads
    * the "stateType" number.
    */
   public final int kind;
   public final DeviceControlImpl owner;
   public final FlowRequest request;

   public CommandTask(final int kind, DeviceControlImpl owner, FlowRequest request) {
      this.kind = kind;
      this.owner = owner;
      this.request = request;
   }

   @Override
   public final void onResponse(BaseRequest completedState) {
      switch (this.kind) {
         case 0 -> {
            FlowRequest   report = this.request;
            DeviceControlImpl controller = this.owner;
            // The timeout is written before postResult, so it stays at 2000 even when posting the
            // result throws.
            controller.ancTaskQueue.rspTimeoutMs = 2000;

            try {
               controller.postResult(report, (byte)0, true);
            } catch (Exception e) {
               ErrorLogger.handle(controller.logger, e, controller, report);
            }
         }
         case 1 -> {
            FlowRequest   report = this.request;
            DeviceControlImpl controller = this.owner;

            try {
               // The response needs at least three bytes; a shorter array throws inside the try
               // and goes to ErrorLogger. Only a first byte of 1 gives true, and the next two
               // bytes pass through unchanged, so {1, 5, 3} becomes (true, 5, 3) and {2, 5, 3}
               // becomes (false, 5, 3).
               byte[] response = completedState.getBytes("dsp_realtime_ambient_ctrl_dynamic_resp");
               controller.postResult(
                            report,
                            (byte)0,
                            new LorvevelConversationDenoisingSetting(response[0] == 1, response[1], response[2])
               );
            } catch (Exception e) {
               ErrorLogger.handle(controller.logger, e, controller, report);
            }
         }
         case 2 -> {
            FlowRequest   report = this.request;
            DeviceControlImpl controller = this.owner;

            try {
               // getNumber is narrowed to int by the cast, so any bits above 32 are dropped before
               // posting.
               controller.postResult(report, (byte)0, (int)completedState.getNumber("enable"));
            } catch (Exception e) {
               ErrorLogger.handle(controller.logger, e, controller, report);
            }
         }
         case 3 -> {
            FlowRequest   report = this.request;
            DeviceControlImpl controller = this.owner;

            try {
               controller.postResult(report, (byte)0, Boolean.TRUE);
            } catch (Exception e) {
               ErrorLogger.handle(controller.logger, e, controller, report);
            }
         }
         case 4 -> {
            FlowRequest   report = this.request;
            DeviceControlImpl controller = this.owner;

            try {
               controller.postResult(report, (byte)0, true);
            } catch (Exception e) {
               ErrorLogger.handle(controller.logger, e, controller, report);
            }
         }
         case 5 -> {
            FlowRequest   report = this.request;
            DeviceControlImpl controller = this.owner;

            try {
               controller.postResult(report, (byte)0, true);
            } catch (Exception e) {
               ErrorLogger.handle(controller.logger, e, controller, report);
            }
         }
         case 6 -> {
            FlowRequest   report = this.request;
            DeviceControlImpl controller = this.owner;

            try {
               controller.postResult(report, (byte)0, true);
            } catch (Exception e) {
               ErrorLogger.handle(controller.logger, e, controller, report);
            }
         }
         case 7 -> {
            DeviceControlImpl target = this.owner;

            try {
               byte[] payload = completedState.getBytes("payload");
               // These are static fields, so they stay set for any later CommandCodec use; kind 9
               // sets protocolV1 to true and otherwise decodes the same way.
               CommandCodec.flipParity = false;
               CommandCodec.protocolV1 = false;

               // An empty payload falls back to the default gesture set
               for (GestureInfo gesture : payload.length == 0
                            ? CommandCodec.getDefaultGestures()
                            : CommandCodec.from(ByteUtil.encode(payload))) {
                  // pendingFlows is not cleared here, so the decoded gestures are appended after
                  // whatever the list already holds.
                  target.pendingFlows.add(gesture);
               }
            } catch (Exception exception) {
               target.logger.e(exception);
               String message = exception.getMessage();
               // The exception message is passed as is and may be null.
               target.failResult(this.request, message);
            }
         }
         case 8 -> {
            FlowRequest   report = this.request;
            DeviceControlImpl controller = this.owner;

            try {
               controller.postResult(report, (byte)0, true);
            } catch (Exception e) {
               ErrorLogger.handle(controller.logger, e, controller, report);
            }
         }
         case 9 -> {
            FlowRequest   report = this.request;
            DeviceControlImpl controller = this.owner;
            LorvevelLogger     logger = controller.logger;

            try {
               byte[] payload = completedState.getBytes("payload");
               CommandCodec.flipParity = false;
               CommandCodec.protocolV1 = true;

               for (GestureInfo gesture : payload.length == 0
                            ? CommandCodec.getDefaultGestures()
                            : CommandCodec.from(ByteUtil.encode(payload))) {
                  controller.pendingFlows.add(gesture);
               }

               // The value is unboxed from the running flow's params; a missing key or a
               // non-Integer value throws inside the try and ends in ErrorLogger.handle, not in
               // failResult.
               int gestureKey = (Integer)controller.deviceSession
                            .runningFlow
                            .params
                            .get("KEY_DYNAMIC_LR_GESTURE");
               ArrayList<GestureInfo> matched = new ArrayList<>();
               // This placeholder carries a null list; each path that reaches setMessageId below
               // has replaced it, and the no-match paths return first.
               LorvevelBaseMsg gestureMsg = new LorvevelGestureMsg(null);
               String tag = controller.logTag;
               // 255 returns every gesture, 254/253 select even/odd gesture ids, anything else one gesture id
               if (gestureKey == 255) {
                  logger.d(
                               tag,
                               "state = GetDynamicLRGestureInfo: return all gesture info: "
                                            + controller.formatGestureList(controller.pendingFlows)
                  );
                  // Because the list is only appended to, this also returns gestures left from
                  // earlier decodes.
                  gestureMsg = new LorvevelGestureMsg(controller.toGestureSettingsList(controller.pendingFlows));
               } else if (gestureKey != 254 && gestureKey != 253) {
                  boolean found = false;
                  // Only the first gesture whose gestureId equals the key is returned. Later
                  // duplicates are ignored.
                  Iterator<GestureInfo> iterator = controller.pendingFlows.iterator();

                  while (iterator.hasNext()) {
                     GestureInfo gesture = iterator.next();
                     // For example, with gestureIds [3, 5, 3] and key 3, only the first entry with
                     // id 3 is copied, and the result holds that one gesture.
                     if (gesture.gestureId == gestureKey) {
                        // Only gestureId and actionId are copied into the returned gesture. Any
                        // other field keeps its default value.
                        GestureInfo copy = new GestureInfo();
                        copy.gestureId = gesture.gestureId;
                        copy.actionId = gesture.actionId;
                        matched.add(copy);
                        logger.d(
                                     tag,
                                     "state = GetDynamicLRGestureInfo: total gesture info: "
                                                  + controller.formatGestureList(controller.pendingFlows)
                        );
                        logger.d(
                                     tag,
                                     "state = GetDynamicLRGestureInfo: returned gesture info: "
                                                  + controller.formatGestureList(matched)
                        );
                        gestureMsg = new LorvevelGestureMsg(controller.toGestureSettingsList(matched));
                        found = true;
                        break;
                     }
                  }

                  if (!found) {
                     // Failure is reported through failResult and the method returns, so no
                     // message ID is set and resultListener is not called.
                     logger.d(tag, "error = " + "It can't get corresponding gesture action id.");
                     controller.failResult(report, "It can't get corresponding gesture action id.");
                     return;
                  }
               } else {
                  // Key 254 selects remainder 0 (even ids) and key 253 selects remainder 1 (odd
                  // ids); with ids [1, 2, 4], 254 yields [2, 4] and 253 yields [1].
                  int parity;
                  if (gestureKey == 254) {
                     parity = 0;
                  } else {
                     parity = 1;
                  }

                  for (GestureInfo gesture : controller.pendingFlows) {
                     // A negative odd gestureId has a remainder of -1, so key 253 never selects it.
                     if (gesture.gestureId % 2 == parity) {
                        GestureInfo copy = new GestureInfo();
                        copy.gestureId = gesture.gestureId;
                        copy.actionId = gesture.actionId;
                        matched.add(copy);
                     }
                  }

                  // A size is never negative, so this is true only for an empty match list.
                  if (matched.size() <= 0) {
                     logger.d(tag, "error = " + "It can't get corresponding dynamic LR gesture action id.");
                     controller.failResult(
                                  report, "It can't get corresponding dynamic LR gesture action id."
                     );
                     return;
                  }

                  logger.d(
                               tag,
                               "state = GetDynamicLRGestureInfo: total gesture info: "
                                            + controller.formatGestureList(controller.pendingFlows)
                  );
                  logger.d(
                               tag,
                               "state = GetDynamicLRGestureInfo: returned gesture info: "
                                            + controller.formatGestureList(matched)
                  );
                  gestureMsg = new LorvevelGestureMsg(controller.toGestureSettingsList(matched));
               }

               // The message ID is set the same way whichever of the three selections built the
               // list.
               gestureMsg.setMessageId(LorvevelMessageID.DYNAMIC_LR_GESTURE_STATUS);
               LorvevelStatusCode statusCode = LorvevelStatusCode.STATUS_SUCCESS;
               ResultListener     resultListener = report.resultListener;
               boolean            delivered = false;
               // Without a resultListener the message is only logged about, and the request
               // receives nothing from this branch.
               if (resultListener != null) {
                  resultListener.onResult(statusCode, gestureMsg);
                  delivered = true;
               }

               if (!delivered) {
                  logger.i(tag, "ResultUpdate is null, it is old architecture flow.");
               }
            } catch (Exception exception) {
               ErrorLogger.handle(logger, exception, controller, report);
            }
         }
         default -> {
            FlowRequest   report = this.request;
            DeviceControlImpl controller = this.owner;

            try {
               // Unknown kinds read "stateType" and post it as an int with status byte 0, like the
               // other simple branches.
               controller.postResult(report, (byte)0, (int)completedState.getNumber("stateType"));
            } catch (Exception e) {
               ErrorLogger.handle(controller.logger, e, controller, report);
            }
         }
      }
   }
}
