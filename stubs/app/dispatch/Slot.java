// Stands for media3's MediaSourceEventListener.EventDispatcher (no registry serves media3), under the
// name the code gives it: the window index and media period id its events are sent for.
package app.dispatch;

import L0.E_2;

public class Slot {
    public final int index;
    public final E_2 item;

    public Slot(int index, E_2 item) {
        this.index = index;
        this.item = item;
    }
}
