package lorvevel.device.control;

import app.lorvevel.handler.ChipRegisterConfig;

import java.util.Collections;

/** Loads the value of user slot nvId (0 to 3) off the caller's thread; the callback reports it. */
public final class LoadSubContentThread extends Thread {
    public final LorvevelPEQControl control;
    public final int nvId;

    public LoadSubContentThread(LorvevelPEQControl control, int nvId) {
        this.control = control;
        this.nvId = nvId;
    }

    @Override
    public void run() {
        this.control.chipRegisterConfig.loadUiData(Collections.singletonList(ChipRegisterConfig.nvIdBase + 28 + this.nvId));
    }
}
