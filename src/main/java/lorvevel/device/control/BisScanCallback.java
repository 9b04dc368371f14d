package lorvevel.device.control;

import app.renmezo.command.BaseRequest;
import device.command.RequestListener;
import scan.ScanManager;
import task.EventSource;
import model.LeAudioModel;
import model.ModelVisitor;
import event.EventListener;
import request.ScanRequest;

/**
 * One class serves three roles, and the constructor used decides which method is valid. onResponse
 * needs an AB1568DeviceControl owner with a FlowRequest payload, execute needs a ScanManager
 * with a ScanRequest, and invoke needs two LeAudioModel objects. Calling a method meant for
 * another role throws ClassCastException.
 */
public final class BisScanCallback implements RequestListener, EventSource, EventListener {
    public final int mode;
    public final Object owner;
    public final Object payload;

    public BisScanCallback(int mode, LeAudioModel model, LeAudioModel context) {
        this.mode = mode;
        this.owner = model;
        this.payload = context;
    }

    public BisScanCallback(Object owner, int mode, Object payload) {
        this.owner = owner;
        this.payload = payload;
        this.mode = mode;
    }

    @Override
    public void onResponse(BaseRequest baseRequest) {
        FlowRequest context = (FlowRequest) this.payload;
        int mode = this.mode;
        AB1568DeviceControl model = (AB1568DeviceControl) this.owner;
        try {
            model.finishRequest(context, (byte) 0, mode);
        } catch (Exception e) {
            model.logger.e(e);
            model.failRequest(context, e.getMessage());
        }
    }

    @Override
    public Object execute() {
        ScanManager controller = (ScanManager) this.owner;
        ScanRequest request = (ScanRequest) this.payload;
        // The scanner is given the mode plus one, so mode 0 starts a scan with 1.
        controller.scanner.startScan(request, this.mode + 1, false);
        return null;
    }

    @Override
    public void invoke(Object listener) {
        ModelVisitor dispatcher = (ModelVisitor) listener;
        LeAudioModel model = (LeAudioModel) this.owner;
        LeAudioModel context = (LeAudioModel) this.payload;
        dispatcher.visit(this.mode, model, context);
    }
}
