// Stand-in for an RxAndroidBle observer that runs on a scheduler (named app.network.ScheduledNetworkObserver
// by the code).
package app.network;

import java.util.concurrent.ExecutorService;

public final class ScheduledNetworkObserver {
    public final ExecutorService scheduler;

    public ScheduledNetworkObserver(ExecutorService scheduler) {
        this.scheduler = scheduler;
    }
}
