package lorvevel.device.control;

import app.lorvevel.handler.ChipRegisterConfig;
import app.lorvevel.handler.PeqDeviceRole;
import audio.SampleRate;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEQPayload;
import com.lorvevel.sdk.api.message.LorvevelEQSettings;
import com.lorvevel.sdk.api.message.LorvevelEQStatusMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import peqdata.PeqDataStore;
import peqdata.PeqUiData;
import peqdata.PeqUiExtData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The PEQ control (the SDK's PEQ manager): requests 0 to 4 of {@link FlowType} run here on the
 * device's PEQ manager {@link ChipRegisterConfig}, whose results come back through
 * {@link PeqCallbackHandler}. Get-all loads the group buffer, then every preset's value, and
 * answers the list of EQ settings (the running one with status 1); set selects the preset of a
 * category or, with a payload, applies (and with save stores) a new curve for it, and answers the
 * preset as PEQ_INFO.
 */
public final class LorvevelPEQControl extends LorvevelControlBase {
    public static final String KEY_CATEGORY_ID = "KEY_CATEGORY_ID";
    public static final String KEY_EQ_PAYLOAD = "KEY_EQ_PAYLOAD";
    public static final String KEY_SAVE = "KEY_SAVE";
    public static final String KEY_NEW_CATEGORY_ID = "KEY_NEW_CATEGORY_ID";
    public static final String KEY_PEQ_NV_OFFSET = "KEY_PEQ_NV_OFFSET";
    public static final String KEY_PEQ_UI_INDEX = "KEY_PEQ_UI_INDEX";
    public static final String KEY_PEQ_NV_ID = "KEY_PEQ_NV_ID";

    public final String tag = "LorvevelPEQControl";
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public final LorvevelSdkManager lorvevelSdk;
    public final LorvevelDevice device;
    public final ChipRegisterConfig chipRegisterConfig;
    /** Every preset read by the last get-all, in device order. */
    public final List<LorvevelEQSettings> eqSettingsList = new LinkedList<>();
    /** The preset the running request reads or changes. */
    public LorvevelEQSettings eqSettings;
    public int subContentCount;
    /** One-based index of the running preset. */
    public int runningIndex;
    public int currentCategoryId;
    public int newCategoryId;
    /** User slot 0 to 3 a replace writes to. */
    public int peqNvOffset;
    public int peqUiIndex;
    /** One-based preset a restore from backup replaces. */
    public int peqNvIdFromUi;

    public LorvevelPEQControl(LorvevelSdkManager sdk, DeviceConnector connector) {
        this.lorvevelSdk = sdk;
        this.device = connector.device;
        this.chipRegisterConfig = new ChipRegisterConfig(connector.connectionFactory.getTransport(this.device.getTargetAddr()));
        this.chipRegisterConfig.addListener(this.tag, new PeqCallbackHandler(this));
    }

    /** Reads every preset; the listener's onRead gets a LorvevelEQStatusMsg of the list. */
    public void getAllEQSettings(LorvevelDeviceListener listener) {
        this.lorvevelSdk.addFlow(new FlowRequest(FlowType.GET_ALL_EQ_SETTINGS, LorvevelMessageID.PEQ_INFO, listener));
    }

    /**
     * Selects the preset of a category, or with a payload applies that curve to it (stored with
     * save); the listener's onChanged gets a LorvevelEQStatusMsg of the preset.
     */
    public void setEQSetting(int categoryId, LorvevelEQPayload payload, boolean save, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(KEY_CATEGORY_ID, categoryId);
        params.put(KEY_EQ_PAYLOAD, payload);
        params.put(KEY_SAVE, save);
        this.lorvevelSdk.addFlow(new FlowRequest(FlowType.SET_EQ_SETTINGS, LorvevelMessageID.PEQ_INFO, params, listener));
    }

    @Override
    public boolean execFlow(FlowRequest request) {
        this.logger.d(this.tag, "function = execFlow: " + request.flowType);
        HashMap<String, Object> params = request.params;
        switch (request.flowType) {
            case GET_ALL_EQ_SETTINGS:
                this.eqSettingsList.clear();
                this.eqSettings = null;
                this.chipRegisterConfig.getEqSetting();
                return true;
            case GET_RUNNING_EQ_SETTINGS:
                this.chipRegisterConfig.getEqSetting();
                return true;
            case SET_EQ_SETTINGS:
                return doSetEqSetting(request);
            case RESET_EQ_SETTINGS:
                if (!(params.get(KEY_PEQ_NV_ID) instanceof Integer)) {
                    return fail(request);
                }
                this.peqNvIdFromUi = (Integer) params.get(KEY_PEQ_NV_ID);
                this.chipRegisterConfig.loadBackup();
                return true;
            case REPLACE_EQ_SETTINGS:
                return doReplaceEqSetting(request);
            default:
                return false;
        }
    }

    private boolean doSetEqSetting(FlowRequest request) {
        Object id = request.params.get(KEY_CATEGORY_ID);
        int position = id instanceof Integer ? findCategory((Integer) id) : -1;
        int[] nvIds = PeqDataStore.recordNvIds(this.chipRegisterConfig.peqData.getNvBuffer());
        // The presets are known only after a get-all.
        if (position < 0 || position >= nvIds.length) {
            return fail(request);
        }
        this.currentCategoryId = (Integer) id;
        LorvevelEQPayload payload = (LorvevelEQPayload) request.params.get(KEY_EQ_PAYLOAD);
        if (payload == null) {
            this.eqSettings = this.eqSettingsList.get(position);
            markRunning(position);
            this.chipRegisterConfig.selectIndex(position + 1);
            return true;
        }
        LorvevelEQSettings settings = new LorvevelEQSettings();
        settings.setCategoryId(this.currentCategoryId);
        copyPayload(payload, settings.getEqPayload());
        settings.getEqPayload().setIndex(position + 1);
        this.eqSettingsList.set(position, settings);
        this.eqSettings = settings;
        markRunning(position);
        boolean save = Boolean.TRUE.equals(request.params.get(KEY_SAVE));
        this.chipRegisterConfig.updateAndSave(nvIds[position], toNvValue(settings), save, position + 1);
        return true;
    }

    private boolean doReplaceEqSetting(FlowRequest request) {
        HashMap<String, Object> params = request.params;
        if (!(params.get(KEY_CATEGORY_ID) instanceof Integer) || !(params.get(KEY_NEW_CATEGORY_ID) instanceof Integer)
                || !(params.get(KEY_PEQ_NV_OFFSET) instanceof Integer) || !(params.get(KEY_PEQ_UI_INDEX) instanceof Integer)) {
            return fail(request);
        }
        this.currentCategoryId = (Integer) params.get(KEY_CATEGORY_ID);
        this.newCategoryId = (Integer) params.get(KEY_NEW_CATEGORY_ID);
        this.peqNvOffset = (Integer) params.get(KEY_PEQ_NV_OFFSET);
        this.peqUiIndex = (Integer) params.get(KEY_PEQ_UI_INDEX);
        int source = findCategory(this.currentCategoryId);
        if (source < 0 || findCategory(this.newCategoryId) < 0) {
            return fail(request);
        }
        this.chipRegisterConfig.replace(this.peqNvOffset, toNvValue(this.eqSettingsList.get(source)));
        return true;
    }

    private int findCategory(int categoryId) {
        for (int i = 0; i < this.eqSettingsList.size(); i++) {
            if (this.eqSettingsList.get(i).getCategoryId() == categoryId) {
                return i;
            }
        }
        return -1;
    }

    private void markRunning(int position) {
        for (int i = 0; i < this.eqSettingsList.size(); i++) {
            this.eqSettingsList.get(i).setStatus(i == position ? 1 : 0);
        }
    }

    /** Answers a request that cannot start; execFlow then returns false so the queue moves on. */
    private boolean fail(FlowRequest request) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(request.messageId);
        new Thread(new ControlTask(this, request, LorvevelStatusCode.STATUS_FAIL, msg, 0)).start();
        return false;
    }

    /** Hands the running request its result and starts the next request. */
    public void notifyResult(LorvevelStatusCode status, LorvevelBaseMsg msg) {
        this.logger.d(this.tag, "function = notifyResult: " + status);
        ReentrantLock lock = this.lorvevelSdk.flowLock;
        try {
            if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                try {
                    FlowRequest running = this.lorvevelSdk.runningFlow;
                    if (running != null) {
                        new Thread(new ControlTask(this, running, status, msg, 0)).start();
                    }
                } finally {
                    lock.unlock();
                }
            }
        } catch (Exception e) {
            this.logger.e(e);
        }
        this.lorvevelSdk.runNextFlow();
    }

    /** The preset at a one-based index from the last get-all, or an empty one with that index. */
    public LorvevelEQSettings getEqSettings(int index) {
        for (LorvevelEQSettings settings : this.eqSettingsList) {
            if (settings.getEqPayload().getIndex() == index) {
                settings.setStatus(1);
                return settings;
            }
        }
        LorvevelEQSettings settings = new LorvevelEQSettings();
        settings.getEqPayload().setIndex(index);
        settings.setStatus(1);
        return settings;
    }

    /** AGENT with a partner behind the connected earbud, CLIENT when role 64 is connected, else SINGLE. */
    public PeqDeviceRole getDeviceRole() {
        if (!this.lorvevelSdk.isPartnerExisting) {
            return PeqDeviceRole.SINGLE;
        }
        return this.lorvevelSdk.deviceRoleIndex == 64 ? PeqDeviceRole.CLIENT : PeqDeviceRole.AGENT;
    }

    /**
     * With every preset loaded, answers the list (the preset at the running index with status 1);
     * otherwise loads the presets not loaded yet, which calls this again when done.
     */
    public static void reportAllEqSettings(LorvevelPEQControl control) {
        int loaded = control.eqSettingsList.size();
        if (loaded < control.subContentCount) {
            int[] nvIds = PeqDataStore.recordNvIds(control.chipRegisterConfig.peqData.getNvBuffer());
            List<Integer> keys = new ArrayList<>();
            for (int i = loaded; i < nvIds.length; i++) {
                keys.add(nvIds[i]);
            }
            control.chipRegisterConfig.loadUiData(keys);
            return;
        }
        control.markRunning(control.runningIndex - 1);
        LinkedList<LorvevelEQSettings> list = new LinkedList<>(control.eqSettingsList);
        LorvevelBaseMsg msg = new LorvevelEQStatusMsg(list);
        msg.setMessageId(LorvevelMessageID.PEQ_INFO);
        control.notifyResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /** EQ settings at a one-based index from a preset's UI data (hundredths become units). */
    public static LorvevelEQSettings createEqSettings(LorvevelPEQControl control, int index, PeqUiData ui) {
        LorvevelEQSettings settings = new LorvevelEQSettings();
        LorvevelEQPayload payload = settings.getEqPayload();
        payload.setIndex(index);
        payload.setCalibration(ui.calibration / 100f);
        List<LorvevelEQPayload.EQIDParam> params = new LinkedList<>();
        for (PeqUiData.Band band : ui.bands) {
            LorvevelEQPayload.EQIDParam param = new LorvevelEQPayload.EQIDParam();
            param.setBandType(band.type);
            param.setGainValue(band.gain / 100f);
            param.setFrequency(band.frequency / 100f);
            param.setQValue(band.q / 100f);
            params.add(param);
        }
        payload.setIirParams(params);
        payload.setBandCount(params.size());
        return settings;
    }

    /**
     * The rates a device value stands for: a rate in Hz is itself; a value below R8's rate is a
     * mask of {@link SampleRate} bits.
     */
    public static int[] getAllSampleRates(int sampleRate) {
        if (sampleRate >= SampleRate.R8.getSampleRateValue()) {
            return new int[]{sampleRate};
        }
        List<Integer> rates = new ArrayList<>();
        for (SampleRate rate : SampleRate.values()) {
            if ((sampleRate & rate.getMaskBit()) != 0) {
                rates.add(rate.getSampleRateValue());
            }
        }
        int[] out = new int[rates.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = rates.get(i);
        }
        return out;
    }

    private static void copyPayload(LorvevelEQPayload from, LorvevelEQPayload to) {
        to.setSampleRate(from.getSampleRate());
        to.setAllSampleRates(from.getAllSampleRates());
        to.setBandCount(from.getBandCount());
        to.setAutoRescale(from.getAutoRescale());
        to.setLeftGain(from.getLeftGain());
        to.setRightGain(from.getRightGain());
        to.setMasterGain(from.getMasterGain());
        to.setCalibration(from.getCalibration());
        to.setIirParams(from.getIirParams());
    }

    /** A preset's NV value: its ext data, then its UI data (units become hundredths). */
    public static byte[] toNvValue(LorvevelEQSettings settings) {
        LorvevelEQPayload payload = settings.getEqPayload();
        PeqUiExtData ext = new PeqUiExtData();
        ext.categoryId = settings.getCategoryId();
        ext.index = payload.getIndex();
        ext.sampleRate = payload.getSampleRate();
        ext.gain = Math.round(payload.getLeftGain() * 100);
        PeqUiData ui = new PeqUiData();
        ui.calibration = Math.round(payload.getCalibration() * 100);
        if (payload.getIirParams() != null) {
            for (LorvevelEQPayload.EQIDParam param : payload.getIirParams()) {
                ui.bands.add(new PeqUiData.Band(param.getBandType(), Math.round(param.getGainValue() * 100),
                        Math.round(param.getFrequency() * 100), Math.round(param.getQValue() * 100)));
            }
        }
        ext.bandCount = ui.bands.size();
        byte[] head = ext.toBytes();
        byte[] tail = ui.toBytes();
        byte[] value = new byte[head.length + tail.length];
        System.arraycopy(head, 0, value, 0, head.length);
        System.arraycopy(tail, 0, value, head.length, tail.length);
        return value;
    }
}
