package app.a2dp;

import android.bluetooth.BluetoothDevice;

import com.lorvevel.liblogger.LorvevelLogger;

import android.bluetooth.BluetoothProfile;

import app.spp.SppConnection;

import lorvevel.gatt.LorvevelGattManager;

import app.fota2.FotaStartStage;
import app.fota2.QueryStage;
import app.fota2.StageType;
import commit.AgentCommitStage;
import commit.CommandStage;
import commit.PartnerCommitStage;
import fota2.FotaController;
import fota2.FotaManager;
import fota2.RelayFotaManager;
import host.Transport;
import model.DualAction;
import step.ByteStep;
import step.CompareStep;
import step.EraseStep;
import step.ProgramStep;

/**
 * Work posted on a link's handler, by kind. 23: the GATT manager's device was found connectable
 * (2 s earlier); the manager's listeners are told the link is waiting to be (re)opened, and
 * its sessions reconnect.
 * 24: an SPP connection checks the A2DP state of its device (target, the address) on the shared
 * A2DP proxy; A2DP connected means the device is back, and the connection's sessions may reopen.
 * 6 / 7: a FotaManager / RelayFotaManager carries out the TWS action (target) it chose
 * (TwsCommit means both earbuds, or both chips, are programmed: the app is told, and commits).
 */
public final class A2dpCheckTask implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object target;

    public A2dpCheckTask(Object owner, int kind, Object target) {
        this.owner = owner;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 23) {
            LorvevelGattManager manager = (LorvevelGattManager) owner;
            ((LorvevelLogger) manager.logger).d(manager.logTag, "state = connectable: " + ((BluetoothDevice) target).getAddress());
            manager.listenerManager.notifyGattWaitingReady();
            // as an SPP connection does once A2DP is back: the sessions on this link reconnect now
            for (Object listener : manager.listenerManager.listenerMap.values()) {
                statemachine.SppSession session = ((statemachine.SessionGattListener) listener).session;
                session.sendMessage(android.os.Message.obtain(session.handler, 1));
            }
        } else if (kind == 24) {
            SppConnection connection = (SppConnection) owner;
            if (SppConnection.a2dpProfile == null || connection.bluetoothAdapter == null) {
                return;
            }
            BluetoothDevice device = connection.bluetoothAdapter.getRemoteDevice((String) target);
            int state = SppConnection.a2dpProfile.getConnectionState(device);
            ((LorvevelLogger) connection.logger).d("LorvevelSPP", "variable = A2DP state: " + state);
            if (state == BluetoothProfile.STATE_CONNECTED) {
                connection.onA2dpConnected();
            }
        } else if (kind == 6) {
            FotaManager manager = (FotaManager) owner;
            // as StateTask kinds 1 and 2: a transfer only for a started update's path (a failed start clears it)
            if (target == DualAction.StartFota && manager.pendingCommitId == null) {
                return;
            }
            runDualAction(manager, manager.stageQueue, (DualAction) target, manager.batteryThreshold, manager.device);
            if (target == DualAction.RoleSwitch) {
                manager.mSwitchingRole = true;
            } else if (target == DualAction.StartFota) {
                manager.startPollStageQueue();
            } else if (target == DualAction.TwsCommit) {
                // Both earbuds are programmed: as for a single device's 529 (StateTask kind 1),
                // the listeners hear the image is ready; applyNewFirmware then commits.
                manager.startPingTimerTask2();
                for (Object listener : manager.listeners) {
                    if (listener != null) {
                        ((lorvevel.device.control.FotaListener) listener).onProgramCompleted();
                    }
                }
            }
        } else if (kind == 7) {
            RelayFotaManager manager = (RelayFotaManager) owner;
            if (target == DualAction.StartFota && manager.pendingFilePath == null) {
                return;
            }
            runDualAction(manager, manager.stageQueue, (DualAction) target, manager.batteryThrd, manager.connection);
            if (target == DualAction.StartFota) {
                manager.startPollStageQueue();
            } else if (target == DualAction.TwsCommit) {
                // Both chips are programmed: as for the FotaManager, the listeners hear the image
                // is ready (REBOOT); applyNewFirmware then commits.
                manager.startPingTimer();
                for (Object listener : manager.listeners) {
                    if (listener != null) {
                        ((lorvevel.device.control.FotaListener) listener).onProgramCompleted();
                    }
                }
            }
        }
    }

    /**
     * The TWS action a FOTA manager chose from the states both earbuds reported (kind 6 for a
     * FotaManager, 7 for a RelayFotaManager). StartFota queues the two-earbud transfer: start in
     * dual mode, partition query, compare and erase, the agent's and the partner's pages, then
     * both states set to programmed and the states queried again. RoleSwitch asks the agent to
     * hand its role over (0x0CD7); the manager resumes when the link comes back.
     */
    private static void runDualAction(FotaController manager, java.util.Queue queue, DualAction action, int batteryThreshold, Transport link) {
        if (action == DualAction.StartFota) {
            queue.clear();
            if (batteryThreshold >= 0) {
                queue.offer(new CommandStage(manager, (byte) 0, 1));
                queue.offer(new CommandStage(manager, (byte) 1, 1));
            }
            queue.offer(new QueryStage(manager, 1));
            queue.offer(new FotaStartStage(manager, true));
            queue.offer(new QueryStage(manager, 0));
            queue.offer(new ProgramStep(manager, 512, 0));
            queue.offer(new ProgramStep(manager, 512, 1));
            CompareStep compare = new CompareStep(manager);
            EraseStep erase = new EraseStep(manager);
            AgentCommitStage agent = new AgentCommitStage(manager);
            PartnerCommitStage partner = new PartnerCommitStage(manager);
            compare.registerStage(StageType.CompareErase_stages, erase);
            compare.registerStage(StageType.CompareErase_stages, agent);
            compare.registerStage(StageType.CompareErase_stages, partner);
            compare.registerStage(StageType.Compare_stages, erase);
            queue.offer(compare);
            queue.offer(erase);
            queue.offer(agent);
            queue.offer(partner);
            queue.offer(new ByteStep(manager, (byte) 0));
            queue.offer(new ByteStep(manager, (byte) 1));
            queue.offer(new ProgramStep(manager, 529, 0));
            queue.offer(new ProgramStep(manager, 529, 1));
            queue.offer(new QueryStage(manager, 9));
        } else if (action == DualAction.RoleSwitch) {
            link.send(QueryStage.command(new byte[0], ID_ROLE_SWITCH, 0).toBytes());
        }
    }

    public static final int ID_ROLE_SWITCH = 0x0CD7;
}
