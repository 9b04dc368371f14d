/*
 * Drives the query chain that runs after a connection: each reply sets session state and then
 * queues the next FlowRequest, finishes set-up, or announces a failure code and disconnects. The
 * usual order is chip name, then NVDM version for some chip families, then device type, then the
 * device role for BLE or LEA earbuds. On success it ends with status 1012, an
 * audio-feature-capability request for chip types keyed in ChipTypeSwitchMap, and a TWS status
 * read. Every step reads and writes the session through the connector, and a failed step announces
 * 1032 or 1033 before disconnecting.
 */
package lorvevel.device.control;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceType;

import logging.LogUtil;
import text.ErrorLogger;

/**
 * Handles the responses of the connection set-up steps; {@code mode} selects the step:
 * 0 chip name, 1 TWS status, 2 device type, 3 earbud role, 4 role check, 5 NVDM version.
 */
public final class ResponseListener implements LorvevelDeviceListener {
    /**
     * Fixed at construction and switched on by onRead; any value above 4 is handled as the NVDM
     * version step.
     */
    public final int mode;
    public final DeviceConnector connector;

    public ResponseListener(DeviceConnector connector, int mode) {
        this.mode = mode;
        this.connector = connector;
    }

    private final void onChipNameChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
    }

    private final void onTwsStatusChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
    }

    private final void onDeviceTypeChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
    }

    private final void onEarbudRoleChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
    }

    private final void onRoleCheckChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
    }

    private final void onNvdmVersionChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
    }

    @Override // com.lorvevel.sdk.api.control.LorvevelDeviceListener
    public final void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
    }

    @Override // com.lorvevel.sdk.api.control.LorvevelDeviceListener
    public final void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        switch (this.mode) {
            case 0:
                // Any non-success status falls through to status 1032 and a disconnect below.
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                    // Upper-cased once before it is stored, so every substring test here ignores
                    // the casing the device reports.
                    String chipName = ((String) msg.getMsgContent()).toUpperCase();
                    this.connector.session.chipName = chipName;
                    this.connector.logger.d("LorvevelConnector", "variable = ChipName = " + chipName);
                    // The tests run in order and the first match wins. The name tested first also
                    // contains the shorter one tested next, so swapping these two tests would type
                    // every chip of the longer name as the shorter.
                    if (chipName.contains("AB1562E")) {
                        this.connector.session.chipType = ChipType.AB1562E;
                    } else if (chipName.contains("AB1562")) {
                        this.connector.session.chipType = ChipType.AB1562;
                    } else if (chipName.startsWith("AB158") || chipName.startsWith("MT283")) {
                        // A name with the DUAL_CHIP marker gets the dual variant of its family;
                        // any other name in the family gets the single-chip type.
                        if (chipName.contains("DUAL_CHIP")) {
                            this.connector.session.chipType = ChipType.AB158x_DUAL;
                        } else {
                            this.connector.session.chipType = ChipType.AB158x;
                        }
                    } else if (chipName.startsWith("MT2851")) {
                        this.connector.session.chipType = ChipType.AB159x;
                    } else if (chipName.contains("AB1565") || chipName.contains("AB1568") || chipName.startsWith("MT")) {
                        if (chipName.contains("AB1565") && chipName.contains("DUAL_CHIP")) {
                            this.connector.session.chipType = ChipType.AB1565_DUAL;
                        } else if (chipName.contains("AB1568") && chipName.contains("DUAL_CHIP")) {
                            this.connector.session.chipType = ChipType.AB1568_DUAL;
                        } else {
                            this.connector.session.chipType = ChipType.AB1568;
                        }
                        this.connector.session.getCommonControl();
                        // Only this family asks for the NVDM version before the device type; the
                        // NVDM step then queues the device-type request itself.
                        FlowRequest request = new FlowRequest(FlowType.GET_NVDM_VERSION, LorvevelMessageID.NVDM_VERSION, this.connector.nvdmVersionListener);
                        LorvevelSdkManager.INSTANCE.addFlow(request);
                        return;
                    } else if (chipName.startsWith("AB157")) {
                        if (chipName.contains("DUAL_CHIP")) {
                            this.connector.session.chipType = ChipType.AB157x_DUAL;
                        } else {
                            this.connector.session.chipType = ChipType.AB157x;
                        }
                    } else if (chipName.startsWith("AB159")) {
                        this.connector.session.chipType = ChipType.AB159x;
                    } else {
                        // A name that matches no test above gets this type, so an unrecognised
                        // chip still goes on to the device-type request.
                        this.connector.session.chipType = ChipType.AB155x;
                    }
                    this.connector.session.getCommonControl();
                    FlowRequest request = new FlowRequest(FlowType.GET_DEVICE_TYPE, LorvevelMessageID.DEVICE_TYPE, this.connector.deviceTypeListener);
                    LorvevelSdkManager.INSTANCE.addFlow(request);
                    return;
                }
                this.connector.notifyConnectionStatus(1032);
                this.connector.disconnect();
                return;
            case 1:
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                    // A failed TWS read is ignored: no status is announced and the connection is
                    // kept.
                    this.connector.session.setTwsConnectStatus((Boolean) msg.getMsgContent());
                }
                return;
            case 2:
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                    // The stored chip name overrides the reported type: a name containing SPEAKER
                    // or DONGLE sets that type and ignores the message content.
                    if (this.connector.session.chipName.toUpperCase().contains("SPEAKER")) {
                        this.connector.session.deviceType = DeviceType.SPEAKER;
                    } else if (this.connector.session.chipName.toUpperCase().contains("DONGLE")) {
                        this.connector.session.deviceType = DeviceType.DONGLE;
                    } else {
                        this.connector.session.deviceType = (DeviceType) msg.getMsgContent();
                    }
                    this.connector.logger.d("LorvevelConnector", ErrorLogger.concat("variable = ChipType = ", this.connector.session.chipType.getName(), "; DeviceType = ", this.connector.session.deviceType.getName()));
                    // BLE or LEA earbuds defer completion to the role step, whose listener
                    // finishes set-up only for role 64.
                    if ((this.connector.device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA || this.connector.device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) && this.connector.session.deviceType == DeviceType.EARBUDS) {
                        this.connector.session.getCommonControl();
                        FlowRequest request = new FlowRequest(FlowType.GET_DEVICE_ROLE, LorvevelMessageID.DEVICE_ROLE, this.connector.earbudRoleListener);
                        LorvevelSdkManager.INSTANCE.addFlow(request);
                        return;
                    }
                    // The session is marked initialized before 1012 is announced, so listeners
                    // reacting to 1012 already see the flag set.
                    this.connector.session.isChipInitialized = true;
                    this.connector.notifyConnectionStatus(1012);
                    // Without a device control, status 1012 still goes out, but neither follow-up
                    // request is sent.
                    if (this.connector.session.getDeviceControl() != null) {
                        // ChipTypeSwitchMap gives 1 to 8 to the eight chip types that get a
                        // capability request and 0 to all others, which match no case and skip it.
                        // The TWS read below happens for every chip type.
                        switch (ChipTypeSwitchMap.chipTypeOrdinals[this.connector.session.chipType.ordinal()]) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                this.connector.session.getDeviceControl().getAudioFeatureCapability(null);
                                break;
                        }
                        this.connector.session.getDeviceControl().getTwsConnectStatus(this.connector.booleanListener);
                    }
                    return;
                }
                this.connector.notifyConnectionStatus(1032);
                this.connector.disconnect();
                return;
            case 3:
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                    // The role arrives as a boxed Byte and is stored before it is checked, so a
                    // rejected role still ends up in the session.
                    Byte role = (Byte) msg.getMsgContent();
                    byte roleValue = role;
                    this.connector.logger.d("LorvevelConnector", String.format("variable = Role (%d)", role));
                    this.connector.session.setDeviceRoleIndex(roleValue);
                    // Only role 64 completes set-up, repeating the device-type step's completion
                    // path. Any other value, like a failed read, announces 1033 and disconnects.
                    if (roleValue == 64) {
                        this.connector.session.isChipInitialized = true;
                        this.connector.notifyConnectionStatus(1012);
                        if (this.connector.session.getDeviceControl() != null) {
                            switch (ChipTypeSwitchMap.chipTypeOrdinals[this.connector.session.chipType.ordinal()]) {
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                    this.connector.session.getDeviceControl().getAudioFeatureCapability(null);
                                    break;
                            }
                            this.connector.session.getDeviceControl().getTwsConnectStatus(this.connector.booleanListener);
                        }
                        return;
                    }
                    this.connector.notifyConnectionStatus(1033);
                    this.connector.disconnect();
                    return;
                }
                this.connector.notifyConnectionStatus(1033);
                this.connector.disconnect();
                return;
            case 4:
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                    Byte role = (Byte) msg.getMsgContent();
                    byte roleValue = role;
                    this.connector.logger.d("LorvevelConnector", String.format("variable = Role (%d)", role));
                    this.connector.session.setDeviceRoleIndex(roleValue);
                    // Unlike mode 3, a passing role here changes no status and queues nothing;
                    // only a wrong role or a failed read acts, with 1033 and a disconnect.
                    if (roleValue != 64) {
                        this.connector.notifyConnectionStatus(1033);
                        this.connector.disconnect();
                    }
                    return;
                }
                this.connector.notifyConnectionStatus(1033);
                this.connector.disconnect();
                return;
            default:
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                    byte version = (Byte) msg.getMsgContent();
                    LogUtil.logValue("variable = NvdmVersion: ", version, this.connector.logger, "LorvevelConnector");
                    // A version above 1 upgrades the three types set by the chip-name branch that
                    // queues this step to their V3 variants; version 1 or less, including negative
                    // byte values, keeps the type. For example, version 2 on the single-chip type
                    // turns it into its V3 form.
                    if (version > 1) {
                        if (this.connector.session.chipType == ChipType.AB1568) {
                            this.connector.session.chipType = ChipType.AB1568_V3;
                        } else if (this.connector.session.chipType == ChipType.AB1565_DUAL) {
                            this.connector.session.chipType = ChipType.AB1565_DUAL_V3;
                        } else if (this.connector.session.chipType == ChipType.AB1568_DUAL) {
                            this.connector.session.chipType = ChipType.AB1568_DUAL_V3;
                        }
                    }
                    this.connector.session.getCommonControl();
                    // Whatever the version, the chain goes on to the device-type request, the same
                    // step that other families reach directly.
                    FlowRequest request = new FlowRequest(FlowType.GET_DEVICE_TYPE, LorvevelMessageID.DEVICE_TYPE, this.connector.deviceTypeListener);
                    LorvevelSdkManager.INSTANCE.addFlow(request);
                    return;
                }
                // A failed NVDM read ends the connection the same way as a failed chip-name read,
                // with 1032.
                this.connector.notifyConnectionStatus(1032);
                this.connector.disconnect();
                return;
        }
    }
}
