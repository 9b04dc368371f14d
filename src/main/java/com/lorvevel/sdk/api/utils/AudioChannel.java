package com.lorvevel.sdk.api.utils;

/** Side a device plays in a stereo pair. */
public enum AudioChannel {
    NONE,
    STEREO_LEFT,
    STEREO_RIGHT
}
