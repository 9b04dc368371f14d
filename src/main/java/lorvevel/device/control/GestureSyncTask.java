/*
 * A single class serves three callback interfaces, and the meaning of its three fields depends on
 * which one is used. As a RequestListener, owner is a DeviceControlImpl and data a FlowRequest. As
 * an IOSupplier, owner is a directory File and data a String array. As a ResultCallback, owner is
 * a Context and data an Intent. Each method casts the fields to its own types, so an instance
 * built for one use fails with ClassCastException if called through another.
 */
package lorvevel.device.control;

import android.content.Context;
import android.content.Intent;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.function.IOSupplier;

import text.ErrorLogger;
import common.executor.ResultMapper;
import common.tasks.ResultCallback;
import tasks.ResultValue;
import app.renmezo.command.BaseRequest;
import device.command.RequestListener;
import device.connection.ConnectionManager;
import gesture.GestureInfo;

public final class GestureSyncTask implements RequestListener, ResultCallback, IOSupplier {
   /**
    * Typed as Object so that the same field can hold a DeviceControlImpl, a File or a Context,
    * depending on the use.
    */
   public final Object owner;
   public final Object data;
   /**
    * Meaning differs by use: it gates the gesture copy in onResponse, is the recursion flag for
    * streamFiles, and is passed through to ConnectionManager.start.
    */
   public final boolean hasFlag;

   public GestureSyncTask(Context context, Intent data, boolean has) {
      this.owner = context;
      this.data = data;
      this.hasFlag = has;
   }

   public GestureSyncTask(Object owner, boolean flag, Object data) {
      this.owner = owner;
      this.hasFlag = flag;
      this.data = data;
   }

   @Override
   public void onResponse(BaseRequest completedState) {
      FlowRequest      obj = (FlowRequest)this.data;
      DeviceControlImpl  controller = (DeviceControlImpl)this.owner;
      LorvevelLogger       logger = controller.logger;
      // With the flag false the response is ignored entirely, and the request gets no result from
      // this task.
      if (this.hasFlag) {
         ArrayList<GestureInfo> gestures = controller.pendingFlows;
         FlowRequest request = obj;

         try {
            // Unlike the decode branches of CommandTask, this replaces pendingFlows with exactly
            // the contents of nvKeyList; each element is cast to GestureInfo, so a foreign element
            // throws into ErrorLogger.
            gestures.clear();

            for (int index = 0; index < controller.nvKeyList.size(); index++) {
               gestures.add((GestureInfo)controller.nvKeyList.get(index));
            }

            // The message is built from nvKeyList, which holds the same gestures just copied into
            // pendingFlows.
            LorvevelGestureMsg              temp   = new LorvevelGestureMsg(controller.toGestureSettingsList(controller.nvKeyList));
            temp.setMessageId(LorvevelMessageID.DYNAMIC_LR_GESTURE_STATUS);
            LorvevelStatusCode statusCode = LorvevelStatusCode.STATUS_SUCCESS;

            ResultListener     resultListener = request.resultListener;
            boolean            delivered      = false;
            if (resultListener != null) {
               boolean flag = true;
               resultListener.onResult(statusCode, temp);
               delivered = flag;
            }

            if (!delivered) {
               logger.i(controller.logTag, "ResultUpdate is null, it is old architecture flow.");
            }
         } catch (Exception exception) {
            ErrorLogger.handle(logger, exception, controller, request);
         }
      }
   }

   @Override
   public Object get() throws IOException {
      // The flag chooses whether subdirectories are walked, and data supplies the file extensions
      // passed to commons-io.
      return FileUtils.streamFiles((File)this.owner, this.hasFlag, (String[])this.data);
   }

   @Override
   public Object handleResult(ResultValue task) {
      // The result is unboxed for the comparison, so a null result throws here.
      Integer value = (Integer) task.getResult();
      if (value != 402) {
         // Every value except 402 returns the task unchanged; only 402 starts a connection through
         // ConnectionManager and returns the chained continuation.
         return task;
      }
      return ConnectionManager.start((Context) this.owner, (Intent) this.data, this.hasFlag).continueWith(new ResultMapper(0), new com.mapbox.maps.k_2(23));
   }
}
