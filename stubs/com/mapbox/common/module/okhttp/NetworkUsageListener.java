// Stands for the Mapbox SDK's okhttp NetworkUsageListener (no registry serves Mapbox): an okhttp
// EventListener for one call that counts the bytes the call sends and receives; a is its factory.
package com.mapbox.common.module.okhttp;

import okhttp3.Call;
import okhttp3.EventListener;

public class NetworkUsageListener extends EventListener {
    private final Call call;
    private long bytesSent;
    private long bytesReceived;

    public NetworkUsageListener(Call call) {
        this.call = call;
    }

    public static EventListener a(Call call) {
        return new NetworkUsageListener(call);
    }

    public Call getCall() {
        return call;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        bytesSent += byteCount;
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        bytesReceived += byteCount;
    }
}
