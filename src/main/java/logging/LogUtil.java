package logging;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import token.CommandToken;

import util.ByteUtil;

/**
 * String and hash helpers shared by many classes, and the SDK's log-line builders: a builder
 * started with a prefix, a value appended to it, and the line written to the logger under the
 * caller's tag. The callers name the same builders several ways; each name below says which one
 * it is.
 */
public final class LogUtil {
    private LogUtil() {
    }

    /** Appends value and suffix to builder and returns the text. */
    public static String appendAndClose(String value, String suffix, StringBuilder builder) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** One hashCode step: (hash + value's hash) times multiplier. */
    public static int combine(int hash, String value, int multiplier) {
        return (hash + value.hashCode()) * multiplier;
    }

    /** Logs message under tag, then returns a builder that starts with prefix. */
    public static StringBuilder logAndBuild(LorvevelLogger logger, String tag, String message, String prefix) {
        logger.d(tag, message);
        return new StringBuilder(prefix);
    }

    /** Same as logAndBuild. */
    public static StringBuilder logAndPrefix(LorvevelLogger logger, String tag, String message, String prefix) {
        return logAndBuild(logger, tag, message, prefix);
    }

    /** Same as logAndBuild. */
    public static StringBuilder logAndStart(LorvevelLogger logger, String tag, String message, String prefix) {
        return logAndBuild(logger, tag, message, prefix);
    }

    /** Same as logAndBuild. */
    public static StringBuilder buildLogMessage(LorvevelLogger logger, String tag, String message, String prefix) {
        return logAndBuild(logger, tag, message, prefix);
    }

    /** Same as logAndBuild. */
    public static StringBuilder logWithPrefix(LorvevelLogger logger, String tag, String message, String prefix) {
        return logAndBuild(logger, tag, message, prefix);
    }

    /** Same as logAndBuild. */
    public static StringBuilder startLog(LorvevelLogger logger, String tag, String message, String prefix) {
        return logAndBuild(logger, tag, message, prefix);
    }

    /** Logs builder's text followed by value. */
    public static void logValue(StringBuilder builder, Object value, LorvevelLogger logger, String tag) {
        builder.append(value);
        logger.d(tag, builder.toString());
    }

    /** Logs prefix followed by value. */
    public static void logValue(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(new StringBuilder(prefix), value, logger, tag);
    }

    /** Same as logValue(builder, ...). */
    public static void logInt(StringBuilder builder, int value, LorvevelLogger logger, String tag) {
        logValue(builder, value, logger, tag);
    }

    /** Same as logValue(builder, ...). */
    public static void logBoolean(StringBuilder builder, boolean value, LorvevelLogger logger, String tag) {
        logValue(builder, value, logger, tag);
    }

    /** Same as logValue(builder, ...). */
    public static void logState(StringBuilder builder, Object value, LorvevelLogger logger, String tag) {
        logValue(builder, value, logger, tag);
    }

    /** Same as logValue(builder, ...). */
    public static void logWithFlag(StringBuilder builder, boolean value, LorvevelLogger logger, String tag) {
        logValue(builder, value, logger, tag);
    }

    /** Same as logValue(builder, ...). */
    public static void logVariableBuilder(StringBuilder builder, Object value, LorvevelLogger logger, String tag) {
        logValue(builder, value, logger, tag);
    }

    /** Same as logValue(builder, ...). */
    public static void logBuilder(StringBuilder builder, Object value, LorvevelLogger logger, String tag) {
        logValue(builder, value, logger, tag);
    }

    /** Same as logValue(prefix, ...). */
    public static void logIntValue(String prefix, int value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    /** Same as logValue(prefix, ...). */
    public static void logNamedShort(String prefix, short value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    /** Same as logValue(prefix, ...). */
    public static void logVariable(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    /** Same as logValue(builder, ...). */
    public static void logVariable(StringBuilder builder, Object value, LorvevelLogger logger, String tag) {
        logValue(builder, value, logger, tag);
    }

    /** Same as logValue(prefix, ...). */
    public static void logWithCode(String prefix, int value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    /** Same as logValue(prefix, ...). */
    public static void logWithValue(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    /** Same as logValue(prefix, ...): a message already built, then one value (a byte, a status). */
    public static void appendAndLog(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    /** Logs builder's text followed by data in hex, the bytes split by separator. */
    public static void logBytes(byte[] data, String separator, StringBuilder builder, LorvevelLogger logger, String tag) {
        builder.append(ByteUtil.toHexString(separator, data));
        logger.d(tag, builder.toString());
    }

    /** Same as logBytes. */
    public static void logPacket(byte[] data, String separator, StringBuilder builder, LorvevelLogger logger, String tag) {
        logBytes(data, separator, builder, logger, tag);
    }

    /** Same as logBytes. */
    public static void appendHexAndLog(byte[] data, String separator, StringBuilder builder, LorvevelLogger logger, String tag) {
        logBytes(data, separator, builder, logger, tag);
    }

    /** A builder holding text followed by more. */
    public static StringBuilder startBuilder(String text, String more) {
        return new StringBuilder(text).append(more);
    }

    /** Appends value and suffix to builder and returns the text. */
    public static String finishWithInt(StringBuilder builder, int value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    /** Sets the message's id and content. */
    public static void fillMessage(LorvevelBaseMsg msg, LorvevelMessageID id, Object content) {
        msg.setMessageId(id);
        msg.setMsgContent(content);
    }

    /**
     * Appends one key-map entry to builder as 16 hex digits and returns the text: code,
     * CommandToken.headerCode, param low byte first, extra low byte first (the layout
     * CommandCodec.from() reads back). (SLOT_A, 145) with header 0 gives "0100910000000000".
     */
    public static String appendToken(CommandToken token, StringBuilder builder) {
        builder.append(ByteUtil.byteToHex(token.code));
        builder.append(ByteUtil.byteToHex(CommandToken.headerCode));
        builder.append(ByteUtil.bytesToHex(ByteUtil.shortToBytes(token.param)));
        builder.append(ByteUtil.bytesToHex(ByteUtil.valueToBytes(token.extra)));
        return builder.toString();
    }

    /** A builder holding text, to append more to it. */
    public static StringBuilder toBuilder(String text) {
        return new StringBuilder(text);
    }
}
