/*
 * An activity that, on creation, starts and binds NotificationService and installs
 * FotaErrorFormatter.instance before the base onCreate runs. configureFlutterEngine adds a
 * MethodChannel handler that drives the bound service, and onDestroy unbinds only if onCreate
 * bound.
 */
package com.galvemex.chb.control;

import base.BaseActivity;

import service.NotificationServiceConnection;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.mapbox.maps.mapbox_maps.offline.b_2;
import com.galvemex.chb.control.find_headphones.NotificationService;

import splash.SplashExitAnimationListener;

import errors.FotaErrorFormatter;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public final class MainActivity extends BaseActivity {
    /**
     * The Dart side must open its MethodChannel with this exact name: the package name followed by
     * ".channel".
     */
    public final String channelId = "com.galvemex.chb.control" + ".channel";
    /**
     * The channel handler reads this field and answers "UNAVAILABLE" while it is null; nothing in
     * this class assigns it.
     */
    public NotificationService notificationService;
    public final NotificationServiceConnection serviceConnection = new NotificationServiceConnection(this, 1);
    public static final int DEFAULT_VALUE = 0;
    private boolean serviceBound;

    @Override
    public final void onCreate(Bundle bundle) {
        setRequestedOrientation(1);
        // getSplashScreen exists only from API 31 on, so older versions skip the exit animation
        // listener.
        if (Build.VERSION.SDK_INT >= 31) {
            getSplashScreen().setOnExitAnimationListener(new SplashExitAnimationListener());
        }
        Intent intent = new Intent(this, NotificationService.class);
        // Starting the service before binding it keeps it running after onDestroy unbinds; a
        // service that was only bound would stop when its last binding goes away.
        startService(intent);
        bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        this.serviceBound = true;
        b_2 source = new b_2(20);
        FotaErrorFormatter.instance = new com.signify.hue.flutterreactiveble.ble.c_2(source, 27);
        super.onCreate(bundle);
    }

    /** The channelId channel arms and disarms the bound service's notification on task removal. */
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        new MethodChannel(flutterEngine.getDartExecutor(), channelId).setMethodCallHandler((call, result) -> {
            NotificationService service = this.notificationService;
            // Any other method name gets notImplemented.
            if (!call.method.equals("armNotification") && !call.method.equals("disarmNotification")) {
                result.notImplemented();
            } else if (service == null) {
                result.error("UNAVAILABLE", "NotificationService is not bound", null);
            } else {
                // Arm passes the "title" and "text" arguments, which are null when absent. Disarm
                // clears both and turns off notification on task removal.
                boolean arm = call.method.equals("armNotification");
                service.setContentTitle(arm ? call.argument("title") : null);
                service.setContentText(arm ? call.argument("text") : null);
                service.setNotifyOnTaskRemoved(arm);
                result.success(null);
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unbinding a connection that was never bound throws, so it is skipped unless bindService
        // was called.
        if (this.serviceBound) {
            unbindService(this.serviceConnection);
            this.serviceBound = false;
        }
    }
}
