// Stands for media3's MediaSourceEventListener (no registry serves media3), under the name the code
// gives it: told of a media load event for a window index and media period id.
package app.dispatch;

import L0.E_2;

public interface SlotHandler {
    void handle(int windowIndex, E_2 mediaPeriodId, SlotState mediaLoadData);
}
