// Stand-in for a bundled library's service (obfuscated service.ServiceHandler) whose posted stop request
// (StateTask's default kind) stops the service for that start id.
package service;

import android.app.Service;

public abstract class ServiceHandler extends Service {
    public void stop(int startId) {
        stopSelf(startId);
    }
}
