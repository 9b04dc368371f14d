/*
 * Delivers a status and message for a FlowRequest, first to the owning DeviceControlImpl and then
 * to the request's own listener if one is set. The kind chooses the route: 0 decides read or
 * change from the ordinal of the request's flowType, 1 always reports a read, and any other value
 * always reports a change. The four-argument constructor always uses kind 0.
 */
package lorvevel.device.control;

import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

public final class DeviceUpdateTask implements Runnable {
   public final LorvevelStatusCode status;
   public final LorvevelBaseMsg message;
   public final FlowRequest request;
   public final DeviceControlImpl    owner;
   public final int kind;

   public DeviceUpdateTask(DeviceControlImpl owner, FlowRequest request, LorvevelStatusCode status, LorvevelBaseMsg message) {
      // The arguments are reordered to match the full constructor, with kind fixed at 0.
      this(owner, status, message, request, 0);
   }

   public DeviceUpdateTask(DeviceControlImpl owner, LorvevelStatusCode status, LorvevelBaseMsg message, FlowRequest request, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.status = status;
      this.message = message;
      this.request = request;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0 -> {
            try {
               // Ordinals of the request type decide between a read and a change notification
               switch (this.request.flowType.ordinal()) {
                  case 5:
                  case 7:
                  case 11:
                  case 13:
                  case 15:
                  case 17:
                  case 19:
                  case 24:
                  case 25:
                  case 27:
                  case 28:
                  case 29:
                  case 33:
                  case 35:
                  case 37:
                  case 38:
                  case 39:
                  case 42:
                  case 44:
                  case 46:
                  case 48:
                  case 54:
                  case 62:
                  case 63:
                  case 60:
                  case 65:
                  case 66:
                  case 68:
                  case 69:
                  case 72:
                  case 74:
                  case 71:
                  case 76:
                  case 141:
                  case 173:
                  case 77:
                     // The owner is notified before the request's listener; the listener is
                     // optional, while the owner call happens for every listed ordinal.
                     this.owner.notifyRead(this.status, this.message);
                     this.owner.logger.d(this.owner.logTag, "state = updateOnRead: " + this.request.flowType);
                     if (this.request.listener != null) {
                        this.request.listener.onRead(this.status, this.message);
                     }
                     break;
                  case 6:
                  case 8:
                  case 12:
                  case 14:
                  case 16:
                  case 18:
                  case 20:
                  case 21:
                  case 26:
                  case 34:
                  case 36:
                  case 40:
                  case 43:
                  case 45:
                  case 47:
                  case 55:
                  case 56:
                  case 57:
                  case 58:
                  case 59:
                  case 64:
                  case 61:
                  case 67:
                  case 70:
                  case 73:
                  case 75:
                  case 172:
                  case 174:
                  case 175:
                  case 78:
                     this.owner.notifyChanged(this.status, this.message);
                     this.owner.logger.d(this.owner.logTag, "state = updateOnChanged: " + this.request.flowType);
                     if (this.request.listener != null) {
                        this.request.listener.onChanged(this.status, this.message);
                     }
                     break;
               }
            } catch (Exception e) {
               // Only kind 0 catches exceptions; an exception from notifyRead, notifyChanged or a
               // listener in kinds 1 and 2 propagates to whatever runs this Runnable.
               this.owner.logger.e(e);
            }
         }
         case 1 -> {
            DeviceControlImpl controller = this.owner;
             controller.notifyRead(this.status, this.message);
             controller.logger.d(controller.logTag, "state = updateOnRead: " + this.request.flowType);
             if (this.request.listener != null) {
                this.request.listener.onRead(this.status, this.message);
             }
         }
         default -> {
            DeviceControlImpl controller = this.owner;
             // Every kind other than 0 and 1, including negative values, takes this change path.
             controller.notifyChanged(this.status, this.message);
             controller.logger.d(controller.logTag, "state = updateOnChanged: " + this.request.flowType);
             if (this.request.listener != null) {
                this.request.listener.onChanged(this.status, this.message);
             }
         }
      }
   }
}
