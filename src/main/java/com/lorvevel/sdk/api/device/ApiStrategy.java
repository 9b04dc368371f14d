package com.lorvevel.sdk.api.device;

/**
 * How the SDK connects to a device: scan window and interval, connect timeout, retries after a
 * failed connect and how long a device may stay offline, all in milliseconds except the retry
 * count. The app supplies its own subclass.
 */
public abstract class ApiStrategy {
    private int nextScanWindow;
    private int nextScanInterval;
    private int connectTimeout;
    private int maxRetryOnFail;
    private int offlineTimeout;

    public int getNextScanWindow() {
        return this.nextScanWindow;
    }

    public void setNextScanWindow(int nextScanWindow) {
        this.nextScanWindow = nextScanWindow;
    }

    public int getNextScanInterval() {
        return this.nextScanInterval;
    }

    public void setNextScanInterval(int nextScanInterval) {
        this.nextScanInterval = nextScanInterval;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getMaxRetryOnFail() {
        return this.maxRetryOnFail;
    }

    public void setMaxRetryOnFail(int maxRetryOnFail) {
        this.maxRetryOnFail = maxRetryOnFail;
    }

    public int getOfflineTimeout() {
        return this.offlineTimeout;
    }

    public void setOfflineTimeout(int offlineTimeout) {
        this.offlineTimeout = offlineTimeout;
    }
}
