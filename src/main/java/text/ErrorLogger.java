package text;

import util.ByteUtil;

/**
 * Builds the SDK's log lines from a prefix, a value and a suffix.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    /** ("f(", "OK", ")") gives "f(OK)". */
    public static String surround(String prefix, String value, String suffix) {
        return prefix + value + suffix;
    }

    /** (93, "f(", ")") gives "f(93)". */
    public static String surroundInt(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /** A builder holding prefix, value and suffix, for the caller to go on appending. */
    public static StringBuilder builderWithInt(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static StringBuilder concatInt(int value, String prefix, String suffix) {
        return builderWithInt(value, prefix, suffix);
    }

    public static StringBuilder buildMessage(int value, String prefix, String suffix) {
        return builderWithInt(value, prefix, suffix);
    }

    public static String concat(String prefix, String value) {
        return prefix + value;
    }

    public static String concat(String first, String second, String third, String fourth) {
        return first + second + third + fourth;
    }

    /** A flow step that threw: logs the exception and ends the request with its message. */
    public static void handle(com.lorvevel.liblogger.LorvevelLogger logger, Exception e,
            lorvevel.device.control.LorvevelControlBase control, lorvevel.device.control.FlowRequest request) {
        logger.e(e);
        control.failResult(request, e.getMessage());
    }

    /** Appends the bytes as hex, joined by separator, to builder and returns the text. */
    public static String formatBytes(byte[] bytes, String separator, StringBuilder builder) {
        return builder.append(ByteUtil.bytesToHex(separator, bytes)).toString();
    }

    public static String appendBytes(byte[] bytes, String separator, StringBuilder builder) {
        return formatBytes(bytes, separator, builder);
    }
}
