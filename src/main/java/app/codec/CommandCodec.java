/*
 * Converts between gesture settings, each a slot number with an action number, and a hex string of
 * command tokens that is turned into a byte array. commandFor turns one pair into its tokens.
 * compile and encodePlain join those tokens for the gestures whose slot number has the parity
 * chosen by flipParity and protocolV1, and compile adds a trailer when needsSuffix is set. from
 * splits a hex string into tokens, stores them in commands and rebuilds mappings by testing which
 * token patterns are present. All state lives in static fields, so each call sees the flags and
 * lists left by earlier calls.
 */
package app.codec;

import util.ByteUtil;

import gesture.GestureInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import logging.LogUtil;

import token.CommandToken;

public abstract class CommandCodec {

    /**
     * Tokens parsed by the latest from call and searched by hasCommand. It is a raw list, so every
     * element must be a CommandToken or the casts in hasCommand throw ClassCastException.
     */
    public static ArrayList commands = new ArrayList();
    /**
     * Maps a slot code to an action number and is rebuilt by from. Keys must be Byte and values
     * Integer, because from casts each entry to those types when it builds gestures.
     */
    public static HashMap mappings = new HashMap();
    /**
     * Combined with protocolV1 as an exclusive or. Setting either flag alone makes compile and
     * slotCode use even slot numbers, while setting both or neither makes them use odd ones.
     */
    public static boolean flipParity = false;
    /**
     * Also read by encodePlain, which picks the opposite parity to compile for the same flag
     * values.
     */
    public static boolean protocolV1 = false;
    /**
     * Set by commandFor for actions 162 to 164. compile clears it before its loop and reads it
     * afterwards, so the trailer is added once per build however many gestures asked for it.
     * encodePlain neither clears nor reads it.
     */
    public static boolean needsSuffix = false;

    /**
     * Linear scan that returns true on the first token matching both code and param; a null or
     * empty list gives false. Position in the list is ignored, so callers learn only whether such
     * a token exists.
     */
    public static boolean hasCommand(byte code, short param) {
        if (commands == null || commands.size() == 0) {
            return false;
        }
        for (int i = 0; i < commands.size(); i++) {
            if (((CommandToken) commands.get(i)).code == code && ((CommandToken) commands.get(i)).param == param) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one entry per slot constant, each with action 209, which is the same value from
     * assigns to slots with no recognised command. Slot numbers come from slotCode, so with both
     * flags false the list holds 1, 3, 5, 7 and 9.
     */
    public static ArrayList<GestureInfo> getDefaultGestures() {
        ArrayList gestures = new ArrayList();
        byte[] slots = {CommandToken.SLOT_A, CommandToken.SLOT_B, CommandToken.SLOT_C, CommandToken.SLOT_D, CommandToken.SLOT_E};
        for (byte slot : slots) {
            gestures.add(new GestureInfo(slotCode(slot), 209));
        }
        return gestures;
    }

    /**
     * Builds the hex for one gesture. Slot numbers pair onto five slot codes, from 1 and 2 to
     * SLOT_A up to 9 and 10 to SLOT_E; any other number sets code to -1, which simple actions
     * still place in their token. Each token is passed to LogUtil.appendToken with a builder made
     * from the text so far, so multi-token actions come out in the order they are built.
     */
    public static String commandFor(int slot, int action) {
        byte code;
        switch (slot) {
            case 1:
            case 2:
                code = CommandToken.SLOT_A;
                break;
            case 3:
            case 4:
                code = CommandToken.SLOT_B;
                break;
            case 5:
            case 6:
                code = CommandToken.SLOT_C;
                break;
            case 7:
            case 8:
                code = CommandToken.SLOT_D;
                break;
            case 9:
            case 10:
                code = CommandToken.SLOT_E;
                break;
            default:
                code = -1;
                break;
        }
        // Simple actions give one token whose param is fixed per action; for example, slot 3 with
        // action 1 yields SLOT_B with param 10. from maps the same params back to these action
        // numbers, so the two tables must change together.
        switch (action) {
            case 0:
                return LogUtil.appendToken(new CommandToken(code, (short) 0), new StringBuilder(""));
            case 1:
                return LogUtil.appendToken(new CommandToken(code, (short) 10), new StringBuilder(""));
            case 2:
                return LogUtil.appendToken(new CommandToken(code, (short) 11), new StringBuilder(""));
            case 3:
                return LogUtil.appendToken(new CommandToken(code, (short) 145), new StringBuilder(""));
            // Actions 4 and 9, and any action number not listed, produce no tokens.
            case 4:
            case 9:
            default:
                return "";
            case 5:
                return LogUtil.appendToken(new CommandToken(code, (short) 144), new StringBuilder(""));
            case 6:
                return LogUtil.appendToken(new CommandToken(code, (short) 90), new StringBuilder(""));
            case 7:
                return LogUtil.appendToken(new CommandToken(code, (short) 91), new StringBuilder(""));
            // Action 8 needs two tokens on the same slot code, param 83 then param 85. from maps
            // back to 8 only when both are present.
            case 8: {
                String first = LogUtil.appendToken(new CommandToken(code, (short) 83), new StringBuilder(""));
                return LogUtil.appendToken(new CommandToken(code, (short) 85), LogUtil.toBuilder(first));
            }
            case 10:
                return LogUtil.appendToken(new CommandToken(code, (short) 146), new StringBuilder(""));
            case 160:
                return LogUtil.appendToken(new CommandToken(code, (short) 32), new StringBuilder(""));
            // Composite actions exist only for the slot codes SLOT_C and SLOT_E; for any other
            // code the case breaks and the method returns an empty string. For SLOT_C three tokens
            // are built: OPEN_C with 33, SLOT_C with 34 and WRAP_C with 24. SLOT_E needs only two.
            // Actions 165, 167 and 169 repeat this shape with other params.
            case 161:
                if (code == CommandToken.SLOT_C) {
                    String open = LogUtil.appendToken(new CommandToken(CommandToken.OPEN_C, (short) 33), new StringBuilder(""));
                    String body = LogUtil.appendToken(new CommandToken(CommandToken.SLOT_C, (short) 34), LogUtil.toBuilder(open));
                    return LogUtil.appendToken(new CommandToken(CommandToken.WRAP_C, (short) 24), LogUtil.toBuilder(body));
                } else if (code == CommandToken.SLOT_E) {
                    String open = LogUtil.appendToken(new CommandToken(CommandToken.OPEN_E, (short) 33), new StringBuilder(""));
                    return LogUtil.appendToken(new CommandToken(CommandToken.SLOT_E, (short) 34), LogUtil.toBuilder(open));
                }
                break;
            // Actions 162 to 164 set needsSuffix, so compile appends its two trailer tokens once,
            // after all gestures.
            case 162: {
                String token = LogUtil.appendToken(new CommandToken(code, (short) 260), new StringBuilder(""));
                needsSuffix = true;
                return token;
            }
            case 163: {
                String token = LogUtil.appendToken(new CommandToken(code, (short) 258), new StringBuilder(""));
                needsSuffix = true;
                return token;
            }
            case 164: {
                String token;
                // For SLOT_C, action 164 uses SLOT_C_ALT with 259 followed by WRAP_C with param 0,
                // instead of a single SLOT_C token.
                if (code == CommandToken.SLOT_C) {
                    String alt = LogUtil.appendToken(new CommandToken(CommandToken.SLOT_C_ALT, (short) 259), new StringBuilder(""));
                    token = LogUtil.appendToken(new CommandToken(CommandToken.WRAP_C, (short) 0), LogUtil.toBuilder(alt));
                } else {
                    token = LogUtil.appendToken(new CommandToken(code, (short) 259), new StringBuilder(""));
                }
                needsSuffix = true;
                return token;
            }
            case 165:
                if (code == CommandToken.SLOT_C) {
                    String open = LogUtil.appendToken(new CommandToken(CommandToken.OPEN_C, (short) 261), new StringBuilder(""));
                    String body = LogUtil.appendToken(new CommandToken(CommandToken.SLOT_C, (short) 262), LogUtil.toBuilder(open));
                    return LogUtil.appendToken(new CommandToken(CommandToken.WRAP_C, (short) 24), LogUtil.toBuilder(body));
                } else if (code == CommandToken.SLOT_E) {
                    String open = LogUtil.appendToken(new CommandToken(CommandToken.OPEN_E, (short) 261), new StringBuilder(""));
                    return LogUtil.appendToken(new CommandToken(CommandToken.SLOT_E, (short) 262), LogUtil.toBuilder(open));
                }
                break;
            // For SLOT_C, actions 166 and 168 build SLOT_C_ALT, then a code-0 token, then WRAP_C
            // with param 0. For SLOT_E the slot token comes first and OPEN_E second, which is the
            // reverse of the order used by 161.
            case 166:
                if (code == CommandToken.SLOT_C) {
                    String alt = LogUtil.appendToken(new CommandToken(CommandToken.SLOT_C_ALT, (short) 282), new StringBuilder(""));
                    String body = LogUtil.appendToken(new CommandToken((byte) 0, (short) 283), LogUtil.toBuilder(alt));
                    return LogUtil.appendToken(new CommandToken(CommandToken.WRAP_C, (short) 0), LogUtil.toBuilder(body));
                } else if (code == CommandToken.SLOT_E) {
                    String first = LogUtil.appendToken(new CommandToken(CommandToken.SLOT_E, (short) 282), new StringBuilder(""));
                    return LogUtil.appendToken(new CommandToken(CommandToken.OPEN_E, (short) 283), LogUtil.toBuilder(first));
                }
                break;
            case 167:
                if (code == CommandToken.SLOT_C) {
                    String open = LogUtil.appendToken(new CommandToken(CommandToken.OPEN_C, (short) 288), new StringBuilder(""));
                    String body = LogUtil.appendToken(new CommandToken(CommandToken.SLOT_C, (short) 289), LogUtil.toBuilder(open));
                    return LogUtil.appendToken(new CommandToken(CommandToken.WRAP_C, (short) 24), LogUtil.toBuilder(body));
                } else if (code == CommandToken.SLOT_E) {
                    String open = LogUtil.appendToken(new CommandToken(CommandToken.OPEN_E, (short) 288), new StringBuilder(""));
                    return LogUtil.appendToken(new CommandToken(CommandToken.SLOT_E, (short) 289), LogUtil.toBuilder(open));
                }
                break;
            case 168:
                if (code == CommandToken.SLOT_C) {
                    String alt = LogUtil.appendToken(new CommandToken(CommandToken.SLOT_C_ALT, (short) 291), new StringBuilder(""));
                    String body = LogUtil.appendToken(new CommandToken((byte) 0, (short) 292), LogUtil.toBuilder(alt));
                    return LogUtil.appendToken(new CommandToken(CommandToken.WRAP_C, (short) 0), LogUtil.toBuilder(body));
                } else if (code == CommandToken.SLOT_E) {
                    String first = LogUtil.appendToken(new CommandToken(CommandToken.SLOT_E, (short) 291), new StringBuilder(""));
                    return LogUtil.appendToken(new CommandToken(CommandToken.OPEN_E, (short) 292), LogUtil.toBuilder(first));
                }
                break;
            case 169:
                if (code == CommandToken.SLOT_C) {
                    String open = LogUtil.appendToken(new CommandToken(CommandToken.OPEN_C, (short) 271), new StringBuilder(""));
                    String body = LogUtil.appendToken(new CommandToken(CommandToken.SLOT_C, (short) 272), LogUtil.toBuilder(open));
                    return LogUtil.appendToken(new CommandToken(CommandToken.WRAP_C, (short) 24), LogUtil.toBuilder(body));
                } else if (code == CommandToken.SLOT_E) {
                    String open = LogUtil.appendToken(new CommandToken(CommandToken.OPEN_E, (short) 271), new StringBuilder(""));
                    return LogUtil.appendToken(new CommandToken(CommandToken.SLOT_E, (short) 272), LogUtil.toBuilder(open));
                }
                break;
            // Action 170 follows the pattern of 166, except that the SLOT_C form has no WRAP_C
            // token.
            case 170:
                if (code == CommandToken.SLOT_C) {
                    String alt = LogUtil.appendToken(new CommandToken(CommandToken.SLOT_C_ALT, (short) 277), new StringBuilder(""));
                    return LogUtil.appendToken(new CommandToken((byte) 0, (short) 278), LogUtil.toBuilder(alt));
                } else if (code == CommandToken.SLOT_E) {
                    String first = LogUtil.appendToken(new CommandToken(CommandToken.SLOT_E, (short) 277), new StringBuilder(""));
                    return LogUtil.appendToken(new CommandToken(CommandToken.OPEN_E, (short) 278), LogUtil.toBuilder(first));
                }
                break;
            case 208:
                return LogUtil.appendToken(new CommandToken(code, (short) 275), new StringBuilder(""));
            case 210:
                return LogUtil.appendToken(new CommandToken(code, (short) 304), new StringBuilder(""));
            case 211:
                return LogUtil.appendToken(new CommandToken(code, (short) 305), new StringBuilder(""));
        }
        // Reached when a composite case breaks because the slot code is neither SLOT_C nor SLOT_E.
        return "";
    }

    /**
     * Encodes the gestures kept by parity into bytes, and adds a trailer when any kept gesture
     * used actions 162 to 164. For example, with both flags false and gestures (1, 1) and (2, 1),
     * only slot 1 is odd, so the hex is the single SLOT_A token with param 10.
     */
    public static byte[] compile(ArrayList gestures) {
        // Cleared first, so a flag left by an earlier compile or encodePlain call cannot add a
        // trailer to this build.
        needsSuffix = false;
        String hex = "";
        // Elements of the raw list must be GestureInfo or the cast throws ClassCastException.
        for (int i = 0; i < gestures.size(); i++) {
            GestureInfo gestureInfo = (GestureInfo) gestures.get(i);
            // Slots are picked by the parity of their number
            if (!flipParity) {
                // Java's % keeps the sign of its left operand, so a negative odd gestureId gives
                // -1 and is never kept as odd.
                if (protocolV1 && gestureInfo.gestureId % 2 == 0 || !protocolV1 && gestureInfo.gestureId % 2 == 1) {
                    hex = LogUtil.toBuilder(hex).append(commandFor(gestureInfo.gestureId, gestureInfo.actionId)).toString();
                }
            } else if (!protocolV1 && gestureInfo.gestureId % 2 == 0 || protocolV1 && gestureInfo.gestureId % 2 == 1) {
                hex = LogUtil.toBuilder(hex).append(commandFor(gestureInfo.gestureId, gestureInfo.actionId)).toString();
            }
        }
        // The trailer is FOOT_B with 256 followed by a code-0 token with 257, appended once after
        // every selected gesture.
        if (needsSuffix) {
            hex = LogUtil.appendToken(new CommandToken(CommandToken.FOOT_B, (short) 256), LogUtil.toBuilder(hex));
            hex = LogUtil.appendToken(new CommandToken((byte) 0, (short) 257), LogUtil.toBuilder(hex));
        }
        // This happens when no gesture has the kept parity or every kept action produced nothing.
        // A token with code, param and extra all set to 0 is then encoded instead.
        if (hex.isEmpty()) {
            CommandToken token = new CommandToken();
            token.code = 0;
            token.param = 0;
            token.extra = 0;
            hex = LogUtil.appendToken(token, LogUtil.toBuilder(hex));
        }
        return ByteUtil.hexToBytes(hex);
    }

    /**
     * Maps a slot code to its slot number: SLOT_A to 1 or 2, SLOT_B to 3 or 4, SLOT_C and
     * SLOT_C_ALT to 5 or 6, SLOT_D to 7 or 8, SLOT_E to 9 or 10, and any other code to -1.
     * evenSlot is flipParity exclusive-or protocolV1, the same parity compile keeps. Gestures
     * returned by from or getDefaultGestures therefore pass compile's filter while the flags are
     * unchanged, but a -1 result never does.
     */
    public static int slotCode(byte code) {
        boolean evenSlot;
        if (flipParity) {
            evenSlot = !protocolV1;
        } else {
            evenSlot = protocolV1;
        }
        if (code == CommandToken.SLOT_A) {
            if (evenSlot) {
                return 2;
            }
            return 1;
        } else if (code == CommandToken.SLOT_B) {
            if (evenSlot) {
                return 4;
            }
            return 3;
        } else if (code == CommandToken.SLOT_C_ALT || code == CommandToken.SLOT_C) {
            if (evenSlot) {
                return 6;
            }
            return 5;
        } else if (code == CommandToken.SLOT_D) {
            if (evenSlot) {
                return 8;
            }
            return 7;
        } else if (code != CommandToken.SLOT_E) {
            return -1;
        } else {
            if (evenSlot) {
                return 10;
            }
            return 9;
        }
    }

    /**
     * Uses the same encoding as compile but keeps the opposite parity, so with both flags false
     * the even slot numbers are encoded. It adds no trailer and does not clear needsSuffix, even
     * though commandFor may still set it. It falls back to a single token with code 0 and param 0
     * when nothing was produced.
     */
    public static byte[] encodePlain(ArrayList gestures) {
        String hex = "";
        for (int i = 0; i < gestures.size(); i++) {
            GestureInfo gestureInfo = (GestureInfo) gestures.get(i);
            if (!flipParity) {
                if (!protocolV1 && gestureInfo.gestureId % 2 == 0 || protocolV1 && gestureInfo.gestureId % 2 == 1) {
                    hex = LogUtil.toBuilder(hex).append(commandFor(gestureInfo.gestureId, gestureInfo.actionId)).toString();
                }
            } else if (protocolV1 && gestureInfo.gestureId % 2 == 0 || !protocolV1 && gestureInfo.gestureId % 2 == 1) {
                hex = LogUtil.toBuilder(hex).append(commandFor(gestureInfo.gestureId, gestureInfo.actionId)).toString();
            }
        }
        if (hex.isEmpty()) {
            hex = LogUtil.appendToken(new CommandToken((byte) 0, (short) 0), LogUtil.toBuilder(hex));
        }
        return ByteUtil.hexToBytes(hex);
    }

    /**
     * Parses hex in 16-character chunks; hex must not be null, since toUpperCase is called on it.
     * Characters past the last full chunk are ignored. Input shorter than 16 characters yields no
     * tokens, so every slot gets action 209.
     */
    public static ArrayList<GestureInfo> from(String hex) {
        ArrayList gestures = new ArrayList();
        String upperCase = hex.toUpperCase();
        ArrayList decoded = CommandToken.decoded;
        ArrayList parsed = new ArrayList();
        // Each token is 8 bytes, written as 16 hex characters
        for (int i = 0; i < upperCase.length() / 16; i++) {
            // Byte 0 is the token code. Byte 1 goes to the static CommandToken.headerCode, which
            // every chunk overwrites, so the last chunk wins. Bytes 3 and 2 are passed to toShort
            // in that order to form param, and bytes 4 to 7 form extra.
            String chunk = upperCase.substring(i * 16, (i + 1) * 16);
            CommandToken token = new CommandToken();
            byte[] bytes = ByteUtil.hexToBytes(chunk);
            token.code = bytes[0];
            CommandToken.headerCode = bytes[1];
            token.param = ByteUtil.toShort(bytes[3], bytes[2]);
            token.extra = ByteUtil.toInt(new byte[]{bytes[4], bytes[5], bytes[6], bytes[7]});
            parsed.add(token);
        }
        // Stored before any hasCommand call, since every pattern check below searches this list.
        commands = parsed;
        // Cleared so that no slot keeps an action from an earlier parse.
        if (mappings == null) {
            mappings = new HashMap();
        }
        mappings.clear();
        byte[] slots = {CommandToken.SLOT_A, CommandToken.SLOT_B, CommandToken.SLOT_C, CommandToken.SLOT_D, CommandToken.SLOT_E};
        // Simple-action checks run in a fixed order and put overwrites, so when several match, the
        // last one wins. For example, a slot holding tokens with params 0 and 10 ends up with
        // action 1. Action 8 needs both 83 and 85.
        for (int i = 0; i < 5; i++) {
            if (hasCommand(slots[i], (short) 0)) {
                mappings.put(slots[i], 0);
            }
            if (hasCommand(slots[i], (short) 10)) {
                mappings.put(slots[i], 1);
            }
            if (hasCommand(slots[i], (short) 11)) {
                mappings.put(slots[i], 2);
            }
            if (hasCommand(slots[i], (short) 145)) {
                mappings.put(slots[i], 3);
            }
            if (hasCommand(slots[i], (short) 144)) {
                mappings.put(slots[i], 5);
            }
            if (hasCommand(slots[i], (short) 90)) {
                mappings.put(slots[i], 6);
            }
            if (hasCommand(slots[i], (short) 91)) {
                mappings.put(slots[i], 7);
            }
            if (hasCommand(slots[i], (short) 83) && hasCommand(slots[i], (short) 85)) {
                mappings.put(slots[i], 8);
            }
            if (hasCommand(slots[i], (short) 146)) {
                mappings.put(slots[i], 10);
            }
            if (hasCommand(slots[i], (short) 32)) {
                mappings.put(slots[i], 160);
            }
            if (hasCommand(slots[i], (short) 275)) {
                mappings.put(slots[i], 208);
            }
            if (hasCommand(slots[i], (short) 304)) {
                mappings.put(slots[i], 210);
            }
            if (hasCommand(slots[i], (short) 305)) {
                mappings.put(slots[i], 211);
            }
        }
        // Composite patterns are tested after the simple ones and override them. Each needs all of
        // its tokens somewhere in the list, in any order and not necessarily adjacent. A single
        // WRAP_C token with 24 can satisfy several SLOT_C patterns, and the last matching one
        // wins.
        if (hasCommand(CommandToken.OPEN_C, (short) 33) && hasCommand(CommandToken.SLOT_C, (short) 34) && hasCommand(CommandToken.WRAP_C, (short) 24)) {
            mappings.put(CommandToken.SLOT_C, 161);
        }
        if (hasCommand(CommandToken.OPEN_E, (short) 33) && hasCommand(CommandToken.SLOT_E, (short) 34)) {
            mappings.put(CommandToken.SLOT_E, 161);
        }
        // Action 162 is recognised only on SLOT_D, and 163 only on SLOT_B.
        if (hasCommand(CommandToken.SLOT_D, (short) 260)) {
            mappings.put(CommandToken.SLOT_D, 162);
        }
        if (hasCommand(CommandToken.SLOT_B, (short) 258)) {
            mappings.put(CommandToken.SLOT_B, 163);
        }
        if (hasCommand(CommandToken.SLOT_C_ALT, (short) 259) && hasCommand(CommandToken.WRAP_C, (short) 0)) {
            mappings.put(CommandToken.SLOT_C, 164);
        }
        if (hasCommand(CommandToken.SLOT_E, (short) 259)) {
            mappings.put(CommandToken.SLOT_E, 164);
        }
        if (hasCommand(CommandToken.OPEN_C, (short) 261) && hasCommand(CommandToken.SLOT_C, (short) 262) && hasCommand(CommandToken.WRAP_C, (short) 24)) {
            mappings.put(CommandToken.SLOT_C, 165);
        }
        if (hasCommand(CommandToken.OPEN_E, (short) 261) && hasCommand(CommandToken.SLOT_E, (short) 262)) {
            mappings.put(CommandToken.SLOT_E, 165);
        }
        if (hasCommand(CommandToken.SLOT_C_ALT, (short) 282) && hasCommand((byte) 0, (short) 283) && hasCommand(CommandToken.WRAP_C, (short) 0)) {
            mappings.put(CommandToken.SLOT_C, 166);
        }
        if (hasCommand(CommandToken.SLOT_E, (short) 282) && hasCommand(CommandToken.OPEN_E, (short) 283)) {
            mappings.put(CommandToken.SLOT_E, 166);
        }
        if (hasCommand(CommandToken.OPEN_C, (short) 288) && hasCommand(CommandToken.SLOT_C, (short) 289) && hasCommand(CommandToken.WRAP_C, (short) 24)) {
            mappings.put(CommandToken.SLOT_C, 167);
        }
        if (hasCommand(CommandToken.OPEN_E, (short) 288) && hasCommand(CommandToken.SLOT_E, (short) 289)) {
            mappings.put(CommandToken.SLOT_E, 167);
        }
        if (hasCommand(CommandToken.SLOT_C_ALT, (short) 291) && hasCommand((byte) 0, (short) 292) && hasCommand(CommandToken.WRAP_C, (short) 0)) {
            mappings.put(CommandToken.SLOT_C, 168);
        }
        if (hasCommand(CommandToken.SLOT_E, (short) 291) && hasCommand(CommandToken.OPEN_E, (short) 292)) {
            mappings.put(CommandToken.SLOT_E, 168);
        }
        if (hasCommand(CommandToken.OPEN_C, (short) 271) && hasCommand(CommandToken.SLOT_C, (short) 272) && hasCommand(CommandToken.WRAP_C, (short) 24)) {
            mappings.put(CommandToken.SLOT_C, 169);
        }
        if (hasCommand(CommandToken.OPEN_E, (short) 271) && hasCommand(CommandToken.SLOT_E, (short) 272)) {
            mappings.put(CommandToken.SLOT_E, 169);
        }
        // Action 170 on SLOT_C needs no WRAP_C token, which matches what commandFor builds.
        if (hasCommand(CommandToken.SLOT_C_ALT, (short) 277) && hasCommand((byte) 0, (short) 278)) {
            mappings.put(CommandToken.SLOT_C, 170);
        }
        if (hasCommand(CommandToken.SLOT_E, (short) 277) && hasCommand(CommandToken.OPEN_E, (short) 278)) {
            mappings.put(CommandToken.SLOT_E, 170);
        }
        // Slots without any recognised command get the default action
        ArrayList missing = new ArrayList();
        // Collects the slot codes that have no entry first and adds them afterwards. This way the
        // map is never changed while its entry iterator is in use; changing it then would make
        // HashMap's iterator throw ConcurrentModificationException.
        for (int i = 0; i < 5; i++) {
            boolean found = false;
            Iterator iterator = mappings.entrySet().iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                if (((Byte) ((Map.Entry) iterator.next()).getKey()).byteValue() == slots[i]) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                missing.add(Byte.valueOf(slots[i]));
            }
        }
        for (int i = 0; i < missing.size(); i++) {
            // Action 209 is the same default that getDefaultGestures uses, so every slot code ends
            // up with an entry.
            mappings.put((Byte) missing.get(i), Integer.valueOf(209));
        }
        // The gesture list follows HashMap iteration order, not slot order. Slot numbers come from
        // slotCode with the current flags, so changing flipParity or protocolV1 between parsing
        // and compiling changes which gestures compile keeps.
        if (mappings != null && mappings.size() != 0) {
            Iterator iterator = mappings.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                gestures.add(new GestureInfo(slotCode(((Byte) entry.getKey()).byteValue()), ((Integer) entry.getValue()).intValue()));
            }
        }
        return gestures;
    }
}
