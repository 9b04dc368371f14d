// Stand-in for the audio_session Flutter plugin's AndroidAudioManager.encodeAudioDevice, which the obfuscator
// placed under com.google.android.gms.internal.measurement.G1_2: one audio device as the map sent to Dart.
package com.google.android.gms.internal.measurement;

import android.media.AudioDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class G1_2 {
    private G1_2() {
    }

    /** encodeAudioDevice */
    public static Map<String, Object> p(AudioDeviceInfo device) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", device.getId());
        map.put("productName", device.getProductName());
        map.put("address", device.getAddress());
        map.put("isSource", device.isSource());
        map.put("isSink", device.isSink());
        map.put("sampleRates", list(device.getSampleRates()));
        map.put("channelMasks", list(device.getChannelMasks()));
        map.put("channelIndexMasks", list(device.getChannelIndexMasks()));
        map.put("channelCounts", list(device.getChannelCounts()));
        map.put("encodings", list(device.getEncodings()));
        map.put("type", device.getType());
        return map;
    }

    private static List<Integer> list(int[] values) {
        List<Integer> list = new ArrayList<>();
        for (int value : values) {
            list.add(value);
        }
        return list;
    }
}
