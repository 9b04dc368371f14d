// Stands for media3's MediaLoadData (no registry serves media3), under the name the code gives it: the
// data of one media load that an event carries; the code only hands it on.
package app.dispatch;

public class SlotState {
}
