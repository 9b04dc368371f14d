/*
 * Receives Android Bluetooth profile proxy callbacks and routes them to one of four owner objects,
 * chosen by the profileType given at construction: 0 for a connection factory, 1 for the classic
 * plugin, 2 for a GATT manager, and any other value for an SPP connection. On connect, the proxy
 * for the headset (1), A2DP (2) or LE audio (22) profile is stored on the owner, logged, or used
 * to pick a matching device. On disconnect, the stored proxy is cleared, and for the classic
 * plugin every device tracked under that profile is disconnected and reported as removed. The
 * owner is cast on every callback, so it must be of the type that profileType implies.
 */
package app.bluetooth;

import app.sessions.SelectorFunction;

import androidx.core.content.ContextCompat;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.lorvevel.liblogger.LorvevelLogger;

import bluetooth.classic.BluetoothEventsApi;
import bluetooth.classic.BluetoothClassicPlugin;
import bluetooth.classic.BluetoothException;
import bluetooth.classic.DelegatingHandler;

import java.util.List;
import java.util.Map;

import lorvevel.gatt.LorvevelGattManager;

import connection.ConnectionFactory;

import logging.LogUtil;

import app.spp.SppConnection;

public final class BluetoothProfileListener implements BluetoothProfile.ServiceListener {
    /**
     * Selects the branch in both callbacks; values other than 0, 1 and 2 all fall through to the
     * SPP branch.
     */
    public final int profileType;
    /**
     * Object the callbacks write into; it is cast according to profileType, so a mismatched type
     * throws ClassCastException on the first callback.
     */
    public final Object owner;

    public BluetoothProfileListener(Object owner, int profileType) {
        this.profileType = profileType;
        this.owner = owner;
    }

    @Override // android.bluetooth.BluetoothProfile.ServiceListener
    public final void onServiceConnected(int profileId, BluetoothProfile bluetoothProfile) {
        // These start null so that a proxy failing its instanceof check is stored as null, which
        // the warning branches below then detect.
        BluetoothLeAudio bluetoothRenmeZo = null;
        BluetoothHeadset bluetoothHeadset = null;
        BluetoothA2dp bluetoothA2dp = null;
        switch (this.profileType) {
            case 0:
                ConnectionFactory connectionFactory = (ConnectionFactory) this.owner;
                // Profile 22 is BluetoothProfile.LE_AUDIO and 0 is
                // PackageManager.PERMISSION_GRANTED; without the BLUETOOTH_CONNECT grant the proxy
                // is not kept and nothing is logged.
                if (profileId == 22 && ContextCompat.checkSelfPermission((Context) connectionFactory.context, "android.permission.BLUETOOTH_CONNECT") == 0) {
                    connectionFactory.renmeZoProfile = (BluetoothLeAudio) bluetoothProfile;
                    // Logs the address of each LE audio device already connected when the proxy
                    // arrives.
                    List<BluetoothDevice> connectedDevices = ((BluetoothLeAudio) bluetoothProfile).getConnectedDevices();
                    int size = connectedDevices.size();
                    for (int index = 0; index < size; index++) {
                        ((LorvevelLogger) connectionFactory.logger).d("LorvevelLinker", "LEA_ADDR=" + connectedDevices.get(index).getAddress());
                    }
                    return;
                }
                return;
            case 1:
                BluetoothClassicPlugin bluetoothClassicPlugin = (BluetoothClassicPlugin) this.owner;
                DelegatingHandler logger = bluetoothClassicPlugin.logger;
                if (logger != null) {
                    logger.logInfo("New profile connected: " + bluetoothProfile);
                }
                // Profile IDs handled here are 1 for headset, 2 for A2DP and 22 for LE audio; any
                // other ID is only logged above.
                if (profileId != 1) {
                    if (profileId != 2) {
                        if (profileId == 22) {
                            // BluetoothLeAudio exists only from API level 31, so below that the
                            // field is left unchanged and the null check below tests whatever it
                            // held before.
                            if (Build.VERSION.SDK_INT >= 31) {
                                if (bluetoothProfile instanceof BluetoothLeAudio) {
                                    bluetoothRenmeZo = (BluetoothLeAudio) bluetoothProfile;
                                }
                                bluetoothClassicPlugin.renmeZoProfile = bluetoothRenmeZo;
                            }
                            if (bluetoothClassicPlugin.renmeZoProfile == null) {
                                DelegatingHandler renmeZoLogger = bluetoothClassicPlugin.logger;
                                if (renmeZoLogger != null) {
                                    renmeZoLogger.logWarning("Failed to cast proxy to BluetoothLeAudio");
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    if (bluetoothProfile instanceof BluetoothA2dp) {
                        bluetoothA2dp = (BluetoothA2dp) bluetoothProfile;
                    }
                    bluetoothClassicPlugin.a2dpProfile = bluetoothA2dp;
                    if (bluetoothA2dp == null) {
                        DelegatingHandler a2dpLogger = bluetoothClassicPlugin.logger;
                        if (a2dpLogger != null) {
                            a2dpLogger.logWarning("Failed to cast proxy to BluetoothA2dp");
                            return;
                        }
                        return;
                    }
                    return;
                }
                if (bluetoothProfile instanceof BluetoothHeadset) {
                    bluetoothHeadset = (BluetoothHeadset) bluetoothProfile;
                }
                bluetoothClassicPlugin.headsetProfile = bluetoothHeadset;
                if (bluetoothHeadset == null) {
                    DelegatingHandler headsetLogger = bluetoothClassicPlugin.logger;
                    if (headsetLogger != null) {
                        headsetLogger.logWarning("Failed to cast proxy to BluetoothHeadset");
                        return;
                    }
                    return;
                }
                return;
            case 2:
                // Picks the connected LE audio device that belongs to the current link and hands
                // it to scheduleConnectableNotify; without the permission grant, or for any other
                // profile, nothing happens.
                LorvevelGattManager gattManager = (LorvevelGattManager) this.owner;
                if (profileId == 22 && ContextCompat.checkSelfPermission(gattManager.context, "android.permission.BLUETOOTH_CONNECT") == 0) {
                    List<BluetoothDevice> leaDevices = ((BluetoothLeAudio) bluetoothProfile).getConnectedDevices();
                    int deviceCount = leaDevices.size();
                    LogUtil.logVariable("variable = mBluetoothProfileLEA.getConnectedDevices(): ", deviceCount, (LorvevelLogger) gattManager.logger, gattManager.logTag);
                    LorvevelLogger lorvevelLogger = (LorvevelLogger) gattManager.logger;
                    String logTag = gattManager.logTag;
                    StringBuilder message = new StringBuilder("variable = mLeaReconnectCnt: ");
                    LogUtil.logVariableBuilder(message, gattManager.leaReconnectCount, lorvevelLogger, logTag);
                    // Alternate the search direction on each reconnect attempt.
                    if (gattManager.leaReconnectCount % 2 == 0) {
                        // Forward pass on an even count. A device matches when its address equals
                        // linkParams.address exactly, or equals relatedDeviceMac ignoring case
                        // when that is set. The first match wins and bumps the count, so the next
                        // connect searches from the other end. Example: with count 0 and devices
                        // [X, Y] that both match, X is picked and count becomes 1; the next
                        // callback then picks Y.
                        int index = 0;
                        while (index < deviceCount) {
                            ((LorvevelLogger) gattManager.logger).d(gattManager.logTag, "LEA_device = " + leaDevices.get(index).getName() + ", LEA_address=" + leaDevices.get(index).getAddress());
                            if (leaDevices.get(index).getAddress().equals(gattManager.linkParams.address)) {
                                gattManager.scheduleConnectableNotify(leaDevices.get(index));
                                gattManager.leaReconnectCount++;
                                return;
                            } else if (gattManager.linkParams.relatedDeviceMac != null && leaDevices.get(index).getAddress().equalsIgnoreCase(gattManager.linkParams.relatedDeviceMac)) {
                                gattManager.scheduleConnectableNotify(leaDevices.get(index));
                                gattManager.leaReconnectCount++;
                                return;
                            } else {
                                index++;
                            }
                        }
                        // No match leaves the count unchanged, so the next callback searches in
                        // the same direction again.
                        return;
                    }
                    // Backward pass on an odd count, using the same matching rules; an empty list
                    // gives lastIndex -1, so the loop does not run.
                    int lastIndex = deviceCount - 1;
                    for (int reverseIndex = lastIndex; reverseIndex >= 0; reverseIndex--) {
                        ((LorvevelLogger) gattManager.logger).d(gattManager.logTag, "LEA_device = " + leaDevices.get(reverseIndex).getName() + ", LEA_address=" + leaDevices.get(reverseIndex).getAddress());
                        if (leaDevices.get(reverseIndex).getAddress().equals(gattManager.linkParams.address)) {
                            gattManager.scheduleConnectableNotify(leaDevices.get(reverseIndex));
                            gattManager.leaReconnectCount++;
                            return;
                        } else if (gattManager.linkParams.relatedDeviceMac != null && leaDevices.get(reverseIndex).getAddress().equalsIgnoreCase(gattManager.linkParams.relatedDeviceMac)) {
                            gattManager.scheduleConnectableNotify(leaDevices.get(reverseIndex));
                            gattManager.leaReconnectCount++;
                            return;
                        }
                    }
                    return;
                }
                return;
            default:
                // SPP branch: only A2DP (2) is handled. The proxy goes into a static field that
                // every SppConnection shares, and checkA2dpState then runs for this connection's
                // target address.
                SppConnection sppConnection = (SppConnection) this.owner;
                LogUtil.logVariable("function = onServiceConnected, variable = profile is ", profileId, (LorvevelLogger) sppConnection.logger, "LorvevelSPP");
                if (profileId == 2) {
                    SppConnection.a2dpProfile = (BluetoothA2dp) bluetoothProfile;
                    SppConnection.checkA2dpState((SppConnection) this.owner, sppConnection.connectParams.address);
                    return;
                }
                return;
        }
    }

    @Override // android.bluetooth.BluetoothProfile.ServiceListener
    public final void onServiceDisconnected(int profileId) {
        // Mirrors onServiceConnected: each branch clears what its connect branch stored.
        switch (this.profileType) {
            case 0:
                // Only the LE audio proxy is stored for a factory owner, so only profile 22 clears
                // anything.
                if (profileId == 22) {
                    ((ConnectionFactory) this.owner).renmeZoProfile = null;
                    return;
                }
                return;
            case 1:
                BluetoothClassicPlugin bluetoothClassicPlugin = (BluetoothClassicPlugin) this.owner;
                // Clears the proxy field matching the lost profile; IDs other than 1, 2 and 22
                // clear nothing here.
                if (profileId == 1) {
                    DelegatingHandler headsetLogger = bluetoothClassicPlugin.logger;
                    if (headsetLogger != null) {
                        headsetLogger.logInfo("Headset profile disconnected");
                    }
                    bluetoothClassicPlugin.headsetProfile = null;
                } else if (profileId != 2) {
                    if (profileId == 22) {
                        DelegatingHandler renmeZoLogger = bluetoothClassicPlugin.logger;
                        if (renmeZoLogger != null) {
                            renmeZoLogger.logInfo("LE Audio profile disconnected");
                        }
                        bluetoothClassicPlugin.renmeZoProfile = null;
                    }
                } else {
                    DelegatingHandler a2dpLogger = bluetoothClassicPlugin.logger;
                    if (a2dpLogger != null) {
                        a2dpLogger.logInfo("A2DP profile disconnected");
                    }
                    bluetoothClassicPlugin.a2dpProfile = null;
                }
                // Chooses the device map for the lost profile: 1 gives hfpDevices, 2 gives
                // a2dpDevices, 22 gives renmeZoDevices, and any other ID gives null, which ends
                // the method.
                Map map = profileId != 1 ? profileId != 2 ? profileId == 22 ? bluetoothClassicPlugin.renmeZoDevices : null : bluetoothClassicPlugin.a2dpDevices : bluetoothClassicPlugin.hfpDevices;
                if (map != null) {
                    Iterable<String> keySet = map.keySet();
                    if (keySet != null) {
                        for (String address : keySet) {
                            // A failed disconnect is ignored, so the removal event below is still
                            // sent for this address and the remaining addresses are still
                            // processed.
                            try {
                                bluetoothClassicPlugin.disconnectDevice(address);
                            } catch (BluetoothException ignored) {
                            }
                            BluetoothEventsApi bluetoothEventsApi = bluetoothClassicPlugin.eventSender;
                            if (bluetoothEventsApi != null) {
                                bluetoothEventsApi.sendDeviceLinkRemoved(address, new SelectorFunction(1));
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            case 2:
                // The GATT manager keeps no proxy, so there is nothing to clear.
                return;
            default:
                LogUtil.logVariable("function = onServiceDisconnected, variable = profile is ", profileId, (LorvevelLogger) ((SppConnection) this.owner).logger, "LorvevelSPP");
                if (profileId == 2) {
                    // Clears the shared static proxy, which affects every SppConnection.
                    SppConnection.a2dpProfile = null;
                    return;
                }
                return;
        }
    }
}
