/*
 * Singleton helper for a MIDlet game that maps keys, draws numbers and text with a bitmap font,
 * reads packed resource data, persists settings and save slots in RMS, and plays music. The font
 * works by turning each character into a group and glyph index through StringTable.names, then
 * cutting that glyph out of images[group] using widths from StringTable.groups. init() has to run
 * before loadAssets or loadImage, because it calls loadTables to fill the pack tables those
 * methods read. Stored records and string bundles carry checksums from checksumBytes or
 * checksumStrings, and a mismatch either deletes the record store or ends the game. Most loops
 * also read MathUtil.breakFlag and stop after one step when it is nonzero; formatDate can set that
 * flag.
 */
package com.calvora.utility;

import com.calvora.UltraPhoenix;
import com.calvora.config.Settings;
import com.calvora.config.StringTable;
import com.calvora.sprite.AnimatedSprite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Get the shared instance through getInstance; init() then sets defaults, builds the eight save
 * slots and loads the pack tables.
 */
public class AppUtil {
    /**
     * When set, vibrate() does nothing, whatever vibrationEnabled holds.
     */
    public static boolean silent = false;
    public static boolean debugFlag = false;

    private static AppUtil instance = null;
    /**
     * Kept in byte 1 of the settings record and restored by loadSettings.
     */
    public static boolean vibrationEnabled = true;
    public final int modeThree = 3;
    public final int modeFour = 4;
    /**
     * Decoded once when the class loads; usage gives the roles: [0] volume control type, [1]
     * player content type, [2] slot store, [3] table resource, [4] settings store, [5]
     * string-bundle suffix, [6] pack-file suffix, [7] track-name suffix that gets 12 extra bytes,
     * [8] pack-file prefix, [9] prefix of eight numbered stores.
     */
    private static String[] strings = {decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars(""))};
    public final int modeZero = 0;
    public final int modeOne = 1;
    public final int modeTwo = 2;

    // Maps a key code to a game action; unknown codes return the given fallback.
    public static final int mapKey(int key, int index) {
        // Keys 48–57, 42 and 35 are the MIDP Canvas codes for '0'–'9', '*' and '#'. For example,
        // key 50 gives action 1, while keys 48, 49 and 51 and the listed negative codes always
        // give 0. A mapped key yields 0 instead of its action while breakFlag is nonzero.
        int key_tmp = MathUtil.breakFlag;
        int action;
        switch (key) {
            case -200:
            case -104:
            case -23:
            case -22:
            case -21:
            case -17:
            case -12:
            case -11:
            case -10:
            case -8:
            case 0:
            case 23:
            case 48:
            case 49:
            case 51:
                return 0;
            case 50:
                action = 1;
                break;
            case 52:
                action = 2;
                break;
            case 53:
                action = 8;
                break;
            case 54:
                action = 5;
                break;
            case 55:
                action = 9;
                break;
            case 56:
                action = 6;
                break;
            case 57:
                action = 10;
                break;
            case 42:
                action = 11;
                break;
            case 35:
                action = 12;
                break;
            default:
                return index;
        }
        return key_tmp != 0 ? 0 : action;
    }

    /**
     * images has one slot per glyph group in StringTable.names, so images[g] holds the strip that
     * drawText cuts group g's glyphs from.
     */
    private AppUtil() {
        this.needsInit = true;
        this.soundOn = true;
        this.musicPlaying = false;
        this.difficulty = (byte) -1;
        this.volume = (byte) 5;
        this.images = new Image[StringTable.names.length];
        this.ticks = 0;
        this.hasFlag = false;
        this.playerReady = false;
    }

    /**
     * A null argument also fails the instanceof test and throws. The instance is created lazily on
     * first use, and init() is not called here.
     */
    public static final AppUtil getInstance(UltraPhoenix gtm) throws SecurityException {
        if (!(gtm instanceof UltraPhoenix)) {
            throw new SecurityException();
        }
        if (instance == null) {
            instance = new AppUtil();
        }
        return instance;
    }

    /**
     * Codes 21 and 22 are negated. For example, 21 becomes -21, and mapKey then maps -21 to action
     * 0.
     */
    public static final int normalizeKey(int key) {
        return (key == 21 || key == 22) ? -key : key;
    }

    /**
     * Vibrates for 833 ms. Errors from the display are swallowed, and nothing happens if
     * UltraPhoenix.instance is not a MIDlet.
     */
    public static final void vibrate() {
        try {
            if (vibrationEnabled && !silent) {
                if (UltraPhoenix.instance instanceof MIDlet) {
                    Display.getDisplay(UltraPhoenix.instance).vibrate(833);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each deletion has its own try, so a store that does not exist does not stop the rest. It
     * removes the settings store, the slot store and eight stores named strings[9] followed by 0
     * to 7.
     */
    public final void deleteRecords() {
        int key = MathUtil.breakFlag;
        try {
            RecordStore.deleteRecordStore(strings[4]);
        } catch (Exception e) {
        }
        try {
            RecordStore.deleteRecordStore(strings[2]);
        } catch (Exception e2) {
        }
        for (int i = 0; i < 8; i++) {
            try {
                RecordStore.deleteRecordStore(new StringBuffer().append(strings[9]).append(i).toString());
            } catch (Exception e3) {
            }
            if (key != 0) {
                return;
            }
        }
    }

    /**
     * Draws num as exactly digit glyphs from strip 2, with the most significant digit first. Extra
     * high digits are dropped and missing ones appear as leading zeros.
     */
    public final void drawNumber(Graphics g, int num, int digit, int x, int y) {
        int digit_tmp = MathUtil.breakFlag;
        if (g == null) {
            return;
        }
        int dx = 0;
        int i = 0;
        int base = 1;
        // Builds base = 10^digit; for digit 3, base ends at 1000.
        while (true) {
            if (i < digit) {
                base *= 10;
                i++;
                if (digit_tmp != 0) {
                    break;
                }
                continue;
            }
            i = 0;
            break;
        }
        while (i < digit) {
            // Isolates one digit. For num 347 and base 1000: 347 - 47 = 300, and 300 / 100 gives
            // 3. The next steps give 4 and then 7.
            int num2 = (num % base) - (num % (base / 10));
            int index = num2 / (base / 10);
            // The source x is width times digit, so the strip assumes equal-width digit glyphs.
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            g.drawRegion(this.images[2], StringTable.groups[2][index] * index, 0, StringTable.groups[2][index], StringTable.codesA[2], 0, x + dx, StringTable.codesB[2] + y, 20);
            dx += StringTable.groups[2][index];
            base /= 10;
            if (digit_tmp != 0) {
                return;
            }
            i++;
        }
    }

    /**
     * Draws word left to right from x, with a space advancing 5 px. A '~' splits it into two lines
     * that are centred on each other.
     */
    public final void drawText(Graphics g, String word, int x, int y) {
        int i = 0;
        int word_tmp = MathUtil.breakFlag;
        if (g != null && word != null && this.images != null) {
            int dx = 0;
            int c = 0;
            while (c < word.length()) {
                if (word.charAt(c) == '~') {
                    break;
                }
                c++;
                if (word_tmp != 0) {
                    break;
                }
            }
            // '~' splits the text into two centred lines
            if (c < word.length() && word.charAt(c) == '~') {
                int width = textWidth(word);
                String str = word.substring(0, c);
                int width2 = textWidth(str);
                int width3 = textWidth(word.substring(c + 1, word.length()));
                drawText(g, word.substring(0, c), x + (width / 2) - (width2 / 2), (y - 8) + 2);
                drawText(g, word.substring(c + 1, word.length()), x + (width / 2) - (width3 / 2), (y + 8) - 2);
                return;
            }
            while (i < word.length()) {
                if (word.charAt(i) == ' ') {
                    dx += 5;
                } else {
                    // indexOfChar encodes group * 1000 + position, so 2007 is glyph 7 of group 2.
                    // A character that is not found maps to glyph 0 of group 0.
                    int value = indexOfChar(word.charAt(i));
                    int index = value / 1000;
                    int num2 = value % 1000;
                    // When a group's image is missing, nothing is drawn, but the pen still
                    // advances by the glyph width so the layout stays the same.
                    if (this.images[index] != null) {
                        g.drawRegion(this.images[index], glyphOffset(index, num2), 0, StringTable.groups[index][num2], StringTable.codesA[index], 0, x + dx, StringTable.codesB[index] + y, 20);
                    }
                    dx += StringTable.groups[index][num2];
                }
                i++;
                if (word_tmp != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Reads up to i bytes of a classpath resource into a buffer of exactly i bytes. A shorter
     * resource leaves the remaining bytes zero.
     */
    public final byte[] readResource(String name, int i) {
        byte[] ret = null;
        try {
            InputStream resourceAsStream = instance.getClass().getResourceAsStream(name);
            DataInputStream d = new DataInputStream(resourceAsStream);
            int h = 0;
            ret = new byte[i];
            do {
                int t = d.read(ret, h, ret.length - h);
                h += t;
                // On end of stream t is -1 and h drops by one, but the loop exits at once, so h is
                // not used again.
                if (t == -1) {
                    break;
                }
            } while (h < ret.length);
            d.close();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Inverse of indexOfChar on a flat index across all of StringTable.names joined in order. If
     * names were "AB" and "CDE", index 3 would skip 2 and give 'D'. Negative or out-of-range
     * indices give 'A'.
     */
    public final char indexToChar(int i) {
        int index = MathUtil.breakFlag;
        if (i < 0) {
            return 'A';
        }
        int i2 = 0;
        while (i2 < StringTable.names.length) {
            if (index != 0) {
                return (char) i;
            }
            if (i < StringTable.names[i2].length()) {
                return StringTable.names[i2].charAt(i);
            }
            i -= StringTable.names[i2].length();
            i2++;
        }
        return 'A';
    }

    /**
     * Returns the x position of glyph indexG within strip indexArg, as the sum of the widths
     * before it. Widths 4, 6, 5 with indexG 2 give 10.
     */
    public final int glyphOffset(int indexArg, int indexG) {
        int offset = 0;
        int index = MathUtil.breakFlag;
        int i = 0;
        while (i < StringTable.groups[indexArg].length) {
            if (index != 0) {
                return i;
            }
            if (i >= indexG) {
                break;
            }
            offset += StringTable.groups[indexArg][i];
            i++;
        }
        return offset;
    }

    /**
     * Three running sums in the style of Fletcher: cs1 adds (char + 1) * 2557, cs2 accumulates
     * cs1, and cs3 accumulates cs2. Characters at nonzero multiples of 1999 are left out. Input
     * "A" gives cs1 = cs2 = cs3 = 1 + 66 * 2557 = 168763.
     */
    public final long checksumStrings(String[] data) {
        long cs1 = 1;
        long cs2 = 0;
        long cs3 = 0;
        int retFlag = 0;
        int index = MathUtil.breakFlag;
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length(); j++) {
                if (index != 0) {
                    break;
                }
                if (j == 0 || j % 1999 != 0) {
                    cs1 += (data[i].charAt(j) + 1) * 2557;
                    cs2 += cs1;
                    cs3 += cs2;
                    if (j > data[i].length() + 3) {
                        retFlag = 1;
                        break;
                    }
                }
            }
            if (retFlag != 0) {
                return (cs3 % 2096599L << 19) + (cs2 % 2096599L << 40) + cs1 % 2096599L;
            }
            if (index != 0) {
                break;
            }
        }
        // Each sum is reduced modulo 2095081, which is below 2^21, and packed at bit offsets 43,
        // 22 and 0. An empty array returns 1.
        return (cs3 % 2095081L << 43) + (cs2 % 2095081L << 22) + cs1 % 2095081L;
    }

    /**
     * Covers only data[0..length-1]. The settings record uses 4 bytes and the slot record 320.
     * Bytes are signed, so (data[i] + 1) can be negative; writer and reader compute the same
     * value, so comparisons still match.
     */
    public final long checksumBytes(byte[] data, int length) {
        long cs1 = 1;
        long cs2 = 0;
        long cs3 = 0;
        int retFlag = 0;
        int index = MathUtil.breakFlag;
        for (int i = 0; i < length; i++) {
            if (index != 0) {
                break;
            }
            if (i == 0 || i % 2099 != 0) {
                cs1 += (data[i] + 1) * 2609L;
                cs2 += cs1;
                cs3 += cs2;
                if (i > length + 7) {
                    retFlag = 1;
                    break;
                }
            }
        }
        if (retFlag != 0) {
            return (cs3 % 2097143L << 20) + (cs2 % 2097143L << 43) + cs1 % 2097143L;
        }
        // The three sums are reduced modulo 2097229 and placed at bit offsets 0, 21 and 42, with
        // cs1 in the top field.
        return (cs3 % 2097229L << 0) + (cs2 % 2097229L << 21) + (cs1 % 2097229L << 42);
    }

    // Reads the requested tracks out of the packed resource files; each entry is (track * 10 + part, length).
    public final byte[][] loadAssets(String[] files, boolean isNormal, int isPlay, boolean isNormalPlay, long isAnyzm, int isNormal_2, int val) {
        // Results line up with files by position, and a name that matches no track keeps a null
        // entry. The pack tables from loadTables must already be loaded.
        if (files == null) {
            return null;
        }
        byte[][] data = null;
        int nowTime = 2;
        int index = 0;
        this.ticks = 0;
        DataInputStream stream = null;
        System.gc();
        // flags[g] marks pack file g as holding at least one requested track, so only those packs
        // are opened.
        boolean[] flags = new boolean[this.groupSizes.length];
        try {
            data = new byte[files.length][];
            int[] idx = new int[this.trackNames.length];
            boolean IS_EQ = true;
            // idx[k] maps track k to its slot in data, with -1 meaning not requested. A duplicate
            // name overwrites idx[k], so only its last position is filled.
            for (int i = 0; i < this.trackNames.length; i++) {
                idx[i] = -1;
            }
            for (int j = 0; j < files.length; j++) {
                if (files[j] == null) {
                    continue;
                }
                for (int k = 0; k < this.trackNames.length; k++) {
                    if (this.trackNames[k].equals(files[j])) {
                        index++;
                        idx[k] = j;
                        IS_EQ = false;
                        // Tracks whose name ends with strings[7] get 12 extra bytes after their
                        // mode-1 part.
                        if (files[j].endsWith(strings[7])) {
                            data[j] = new byte[this.sizes[k][0] + 12];
                        } else {
                            data[j] = new byte[this.sizes[k][0]];
                        }
                        for (int g = 0; g < flags.length; g++) {
                            if (k >= this.ranges[g][0] && k <= this.ranges[g][1]) {
                                flags[g] = true;
                            }
                        }
                        break;
                    }
                }
            }
            // No name matched any track, so the null-filled array is returned. Closing the null
            // stream throws, and that exception is swallowed.
            if (IS_EQ) {
                byte[][] ret = data;
                try {
                    stream.close();
                } catch (Exception e) {
                }
                return ret;
            }
            int loaded = 0;
            int bytesRead = 0;
            int first = nowTime - 2;
            while (first < flags.length && !flags[first]) {
                first++;
            }
            if (first < flags.length) {
                // Pack g is the resource strings[8] + (g + 2) + strings[6]. nowTime holds g + 2
                // for the pack that is open.
                stream = new DataInputStream(instance.getClass().getResourceAsStream(new StringBuffer().append(strings[8]).append(first + 2).append(strings[6]).toString()));
                nowTime = first + 2;
            }
            int group = 0;
            // entries is a flat list of pairs (track * 10 + mode, byte length) in stream order.
            // Entries from packs that were not flagged are skipped without reading and are not
            // counted in bytesRead.
            for (int j3 = 0; j3 < this.entries.length; j3 += 2) {
                int map = this.entries[j3] / 10;
                int mode = this.entries[j3] % 10;
                int length = this.entries[j3 + 1];
                for (int k3 = 0; k3 < flags.length; k3++) {
                    if (map >= this.ranges[k3][0] && map <= this.ranges[k3][1]) {
                        group = k3;
                        break;
                    }
                }
                if (!flags[group]) {
                    continue;
                }
                bytesRead += length;
                if (idx[map] == -1) {
                    skipFully(stream, length);
                } else {
                    // A mode-1 part fills the end of the buffer, before the 12 extra bytes when
                    // there are any. A mode-0 part fills it from offset 0. Only mode-1 parts count
                    // towards loaded.
                    if (mode == 1) {
                        if (this.trackNames[map].endsWith(strings[7])) {
                            stream.readFully(data[idx[map]], (data[idx[map]].length - length) - 12, length);
                        } else {
                            stream.readFully(data[idx[map]], data[idx[map]].length - length, length);
                        }
                        loaded++;
                    } else {
                        stream.readFully(data[idx[map]], 0, length);
                    }
                    if (this.trackNames[map].endsWith(strings[7])) {
                        if (mode == 0) {
                            // For a mode-0 part of a suffixed track, sizes[map][1] is written
                            // big-endian into the four bytes that end 4 bytes before the end of
                            // that part. With a 100-byte part, this covers bytes 92 to 95.
                            int size = this.sizes[map][1];
                            data[idx[map]][length - 8] = (byte) ((size >> 24) & 255);
                            data[idx[map]][length - 7] = (byte) ((size >> 16) & 255);
                            data[idx[map]][length - 6] = (byte) ((size >> 8) & 255);
                            data[idx[map]][length - 5] = (byte) ((size >> 0) & 255);
                        } else {
                            for (int k5 = 0; k5 < this.emptyBytes.length; k5++) {
                                data[idx[map]][data[idx[map]].length - 12 + k5] = this.emptyBytes[k5];
                            }
                        }
                    }
                }
                // Progress is either time-paced, with one refresh each isNormal_2 ms up to val * 2
                // ticks, or counted through tickProgress(isPlay).
                if (isNormal) {
                    if (isNormalPlay) {
                        if (((int) (System.currentTimeMillis() - isAnyzm)) > this.ticks * isNormal_2 && this.ticks < val * 2) {
                            this.ticks++;
                            UltraPhoenix.inputHandler.refresh();
                        }
                    } else {
                        tickProgress(isPlay);
                    }
                }
                // Stops once every matched file has had its mode-1 part read, which assumes each
                // track's mode-1 part comes after its mode-0 part.
                if (loaded == index) {
                    break;
                }
                // Once the current pack's byte total from groupSizes has been consumed, it is
                // closed and the next flagged pack is opened.
                if (bytesRead >= this.groupSizes[nowTime - 2]) {
                    stream.close();
                    System.gc();
                    nowTime++;
                    bytesRead = 0;
                    if (nowTime >= flags.length + 2) {
                        break;
                    }
                    for (int i7 = nowTime - 2; i7 < flags.length; i7++) {
                        if (flags[i7]) {
                            stream = new DataInputStream(instance.getClass().getResourceAsStream(new StringBuffer().append(strings[8]).append(i7 + 2).append(strings[6]).toString()));
                            nowTime = i7 + 2;
                            break;
                        }
                    }
                }
            }
            try {
                stream.close();
            } catch (Exception e) {
            }
        } catch (Exception e) {
            // Any read error ends loading quietly, and the buffers keep whatever was filled.
            try {
                stream.close();
            } catch (Exception e2) {
            }
        } catch (Throwable th) {
            try {
                stream.close();
            } catch (Exception e2) {
            }
            throw th;
        }
        // Makes up the ticks still missing up to val * 2, pacing each one through waitFrame, so
        // the time-paced loading screen always runs its full length.
        if (isNormalPlay) {
            for (int tick = this.ticks; tick < val * 2; tick++) {
                long start = System.currentTimeMillis();
                this.ticks++;
                UltraPhoenix.inputHandler.refresh();
                long elapsed = System.currentTimeMillis() - start;
                UltraPhoenix.inputHandler.waitFrame(isNormal_2, elapsed);
            }
        }
        return data;
    }

    /**
     * A space counts 5 px and '~' counts 0, matching drawText. For example, "A B" gives width(A) +
     * 5 + width(B).
     */
    public final int textWidth(String s) {
        int h = MathUtil.breakFlag;
        if (s == null) {
            return 0;
        }
        int i = 0;
        int width = 0;
        while (i < s.length()) {
            if (h != 0) {
                return s.charAt(i);
            }
            if (s.charAt(i) == ' ') {
                width += 5;
            } else if (s.charAt(i) == '~') {
                width += 0;
            } else {
                int t = indexOfChar(s.charAt(i));
                int g = t / 1000;
                t %= 1000;
                width += StringTable.groups[g][t];
            }
            i++;
        }
        return width;
    }

    /**
     * Decoding errors are swallowed and give null.
     */
    public final Image imageFromBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        Image ret = null;
        try {
            if (data != null) {
                ret = Image.createImage(data, 0, data.length);
                data = null;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public final Image loadImage(String name) {
        Image retImage = null;
        try {
            if (name == null || name.length() == 0) {
                return null;
            }
            // isPlay 1 makes tickProgress refresh after every entry that is read.
            byte[][] data = loadAssets(new String[]{name}, true, 1, false, 0, 0, 0);
            if (data[0] != null) {
                retImage = Image.createImage(data[0], 0, data[0].length);
                data[0] = null;
            }
        } catch (Exception e) {
        }
        return retImage;
    }

    /**
     * Loads a plain image file from the classpath without going through the packs, and returns
     * null on failure.
     */
    public final Image loadImageFile(String name) {
        Image retImage = null;
        try {
            retImage = Image.createImage(name);
        } catch (Exception e) {
        }
        return retImage;
    }

    /**
     * The bundle is a sequence of blocks, each a short count, that many UTF strings and a long
     * checksum from checksumStrings. A mismatch or malformed UTF ends the game. Other errors, such
     * as a missing resource, stop reading quietly and leave the later arrays as they were.
     */
    public final void loadStrings(int level) {
        DataInputStream stream = null;
        boolean hasHint = false;
        try {
            stream = new DataInputStream(instance.getClass().getResourceAsStream(new StringBuffer().append("").append(StringTable.labels[level]).append(strings[5]).toString()));
            String[] tmp = new String[stream.readShort()];
            for (int i = 0; i < tmp.length; i++) {
                // Every string of the first block is written to decodedLabels[level], so that slot
                // ends up holding the last one.
                StringTable.decodedLabels[level] = stream.readUTF();
                tmp[i] = StringTable.decodedLabels[level];
            }
            if (instance.checksumStrings(tmp) != stream.readLong()) {
                UltraPhoenix.exitGame();
            }
            StringTable.decodedLevels[level] = new String[stream.readShort()];
            for (int j = 0; j < StringTable.decodedLevels[level].length; j++) {
                StringTable.decodedLevels[level][j] = stream.readUTF();
            }
            if (instance.checksumStrings(StringTable.decodedLevels[level]) != stream.readLong()) {
                UltraPhoenix.exitGame();
            }
            // hasHint is false here, so the hint block is read third, between the level strings
            // and the tips.
            if (hasHint) {
                short size = stream.readShort();
                for (int j2 = 0; j2 < size; j2++) {
                    stream.readUTF();
                }
                stream.readLong();
            } else {
                StringTable.decodedHints[level] = new String[stream.readShort()];
                for (int k = 0; k < StringTable.decodedHints[level].length; k++) {
                    StringTable.decodedHints[level][k] = stream.readUTF();
                }
                if (instance.checksumStrings(StringTable.decodedHints[level]) != stream.readLong()) {
                    UltraPhoenix.exitGame();
                }
            }
            StringTable.decodedTips[level] = new String[stream.readShort()];
            for (int l = 0; l < StringTable.decodedTips[level].length; l++) {
                StringTable.decodedTips[level][l] = stream.readUTF();
            }
            if (instance.checksumStrings(StringTable.decodedTips[level]) != stream.readLong()) {
                UltraPhoenix.exitGame();
            }
            StringTable.decodedNotes[level] = new String[stream.readShort()];
            for (int l2 = 0; l2 < StringTable.decodedNotes[level].length; l2++) {
                StringTable.decodedNotes[level][l2] = stream.readUTF();
            }
            if (instance.checksumStrings(StringTable.decodedNotes[level]) != stream.readLong()) {
                UltraPhoenix.exitGame();
            }
            if (hasHint) {
                StringTable.decodedHints[level] = new String[stream.readShort()];
                for (int j3 = 0; j3 < StringTable.decodedHints[level].length; j3++) {
                    StringTable.decodedHints[level][j3] = stream.readUTF();
                }
                if (instance.checksumStrings(StringTable.decodedHints[level]) != stream.readLong()) {
                    UltraPhoenix.exitGame();
                }
            }
        } catch (UTFDataFormatException e2) {
            UltraPhoenix.exitGame();
        } catch (Exception e3) {
        } catch (Throwable th) {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e4) {
            }
            throw th;
        }
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
        }
        // Counts towards the loading bar even when reading failed.
        this.progress++;
    }

    /**
     * The record is 12 bytes: sound, vibration, volume, difficulty, then a big-endian checksum of
     * those four bytes. Any failure deletes the store, leaving the defaults in place and needsInit
     * true.
     */
    public final void loadSettings() {
        RecordStore r = null;
        try {
            r = RecordStore.openRecordStore(strings[4], false);
            byte[] bytes = new byte[12];
            int j = 0;
            int count = 0;
            int read;
            do {
                // getRecord returns the record's byte count, so a 12-byte record is read in a
                // single pass.
                read = r.getRecord(1, bytes, 0);
                j += read;
                count++;
            } while (read != -1 && j < bytes.length && count <= bytes.length);
            if (j != bytes.length) {
                throw new RecordStoreException();
            }
            byte[] stored = new byte[8];
            for (int i = 0; i < stored.length; i++) {
                stored[i] = bytes[4 + i];
            }
            if (bytesToLong(stored) != checksumBytes(bytes, 4)) {
                throw new IOException();
            }
            this.soundOn = bytes[0] != 0;
            vibrationEnabled = bytes[1] != 0;
            this.volume = bytes[2];
            this.difficulty = bytes[3];
            // These copies let saveSettingsIfChanged tell whether anything was changed since the
            // load.
            this.savedSound = this.soundOn;
            this.savedVibration = vibrationEnabled;
            this.savedVolume = this.volume;
            this.savedDifficulty = this.difficulty;
            this.needsInit = false;
        } catch (Exception e2) {
            try {
                if (r != null) {
                    r.closeRecordStore();
                }
            } catch (Exception e3) {
            }
            try {
                RecordStore.deleteRecordStore(strings[4]);
            } catch (Exception e4) {
            }
        } catch (Throwable th) {
            try {
                if (r != null) {
                    r.closeRecordStore();
                }
            } catch (Exception e5) {
            }
            throw th;
        }
        try {
            if (r != null) {
                r.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The record is 328 bytes: 8 × 3 config ints (96), 8 × 5 data ints (160) and 8 timestamps
     * (64), which make 320, followed by an 8-byte checksum. Any failure deletes the store; values
     * already read into the slots stay.
     */
    public final void loadRecords() {
        RecordStore r = null;
        ByteArrayInputStream bis = null;
        DataInputStream in = null;
        try {
            byte[] bytes = new byte[328];
            r = RecordStore.openRecordStore(strings[2], false);
            bis = new ByteArrayInputStream(bytes);
            in = new DataInputStream(bis);
            int j = 0;
            int count = 0;
            int read;
            do {
                read = r.getRecord(1, bytes, 0);
                j += read;
                count++;
            } while (read != -1 && j < bytes.length && count <= bytes.length);
            if (j != bytes.length) {
                throw new RecordStoreException();
            }
            byte[] stored = new byte[8];
            for (int i = 0; i < stored.length; i++) {
                stored[i] = bytes[320 + i];
            }
            if (bytesToLong(stored) != checksumBytes(bytes, 320)) {
                throw new IOException();
            }
            // in reads the same byte array from offset 0, and starts only after the checksum has
            // passed.
            for (int l = 0; l < 8; l++) {
                for (int m = 0; m < 3; m++) {
                    this.slotConfig[l][m] = in.readInt();
                }
            }
            for (int n = 0; n < 8; n++) {
                for (int i5 = 0; i5 < this.slotData[n].length; i5++) {
                    this.slotData[n][i5] = in.readInt();
                }
            }
            for (int i1 = 0; i1 < 8; i1++) {
                this.slotTimes[i1] = in.readLong();
                // Dates are not stored; they are rebuilt from the timestamps.
                this.slotDates[i1] = formatDate(this.slotTimes[i1]);
            }
        } catch (Exception e2) {
            try {
                if (r != null) {
                    r.closeRecordStore();
                }
            } catch (Exception e3) {
            }
            try {
                RecordStore.deleteRecordStore(strings[2]);
            } catch (Exception e4) {
            }
        } catch (Throwable th) {
            try {
                if (in != null) {
                    in.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (r != null) {
                    r.closeRecordStore();
                }
            } catch (Exception e5) {
            }
            throw th;
        }
        try {
            if (in != null) {
                in.close();
            }
            if (bis != null) {
                bis.close();
            }
            if (r != null) {
                r.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /**
     * musicPlaying is cleared even when there is no player, so resumeMusic then goes through
     * playMusic again.
     */
    public final void stopMusic() {
        this.musicPlaying = false;
        if (this.playerReady) {
            try {
                if (this.player != null) {
                    this.player.close();
                    this.player = null;
                }
                this.playerReady = false;
            } catch (Exception e) {
            }
        }
    }

    /**
     * The data is kept even while UltraPhoenix.handlerActive is set, so playMusic or resumeMusic
     * can build the player later. A player that already exists is closed before a new one is
     * prefetched.
     */
    public final void loadMusic(byte[] data, int loop) {
        this.musicData = data;
        if (data != null) {
            if (!UltraPhoenix.handlerActive) {
                try {
                    if (this.player != null) {
                        stopMusic();
                    }
                    this.player = Manager.createPlayer(new ByteArrayInputStream(data), strings[1]);
                    this.player.prefetch();
                    this.playerReady = true;
                } catch (Exception e) {
                }
            }
        }
    }

    public final void playMusic(int b) {
        if (!UltraPhoenix.handlerActive) {
            if (!this.playerReady) {
                if (this.musicData != null) {
                    loadMusic(this.musicData, b);
                }
            }
            try {
                // b is the MMAPI loop count, where -1 repeats forever. With hasFlag set, a volume
                // of 0 leaves the player stopped, and any other volume is scaled to the 0–100
                // level; volume 5 gives 50. musicPlaying becomes true either way.
                if (this.soundOn || this.hasFlag) {
                    this.player.setLoopCount(b);
                    if (this.hasFlag) {
                        if (this.volume != 0) {
                            VolumeControl vc = (VolumeControl) this.player.getControl(strings[0]);
                            if (vc != null) {
                                vc.setLevel(this.volume * 10);
                            }
                            if (this.player != null) {
                                this.player.start();
                            }
                        }
                    } else if (this.player != null) {
                        this.player.start();
                    }
                    this.musicPlaying = true;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * If nothing is marked playing, it goes through playMusic; otherwise it restarts the player
     * from its current position without changing the loop count.
     */
    public final void resumeMusic(int b) {
        if (!this.playerReady) {
            if (this.musicData != null) {
                loadMusic(this.musicData, b);
            }
        }
        if (!this.musicPlaying) {
            playMusic(b);
            return;
        }
        try {
            if (this.soundOn || this.hasFlag) {
                if (this.hasFlag) {
                    if (this.volume != 0) {
                        VolumeControl vc = (VolumeControl) this.player.getControl(strings[0]);
                        if (vc != null) {
                            vc.setLevel(this.volume * 10);
                        }
                        if (this.player == null) {
                            return;
                        }
                        this.player.start();
                        return;
                    }
                    return;
                }
                if (this.player != null) {
                    this.player.start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * stop() keeps the playback position and leaves musicPlaying set, so a later resumeMusic
     * restarts the player from there.
     */
    public final void pauseMusic() {
        try {
            if (this.player != null) {
                this.player.stop();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Every call advances progress. With index 4, the input handler refreshes on counts 4, 8, 12
     * and so on, and index 0 never refreshes.
     */
    public final void tickProgress(int index) {
        this.progress++;
        if (index != 0 && UltraPhoenix.inputHandler != null) {
            if (this.progress % index == 0) {
                UltraPhoenix.inputHandler.refresh();
            }
        }
    }

    public final void saveSettingsIfChanged() {
        // Opening with create false only checks whether the store exists. An existing store has
        // record 1 overwritten, and otherwise a new one is added.
        if (this.savedSound != this.soundOn || this.savedVibration != vibrationEnabled || this.savedVolume != this.volume || this.savedDifficulty != this.difficulty) {
            RecordStore r = null;
            boolean hasRecord = false;
            try {
                r = RecordStore.openRecordStore(strings[4], false);
                hasRecord = true;
                try {
                    if (r != null) {
                        r.closeRecordStore();
                    }
                } catch (Exception e) {
                }
            } catch (Exception e1) {
                try {
                    if (r != null) {
                        r.closeRecordStore();
                    }
                } catch (Exception e2) {
                }
            } catch (Throwable th) {
                try {
                    if (r != null) {
                        r.closeRecordStore();
                    }
                } catch (Exception e3) {
                }
                throw th;
            }
            if (hasRecord) {
                updateSettings();
            } else {
                saveSettings();
            }
        }
    }

    /**
     * Always writes the slots, overwriting record 1 when the store exists and creating it
     * otherwise.
     */
    public final void ensureRecords() {
        RecordStore r = null;
        boolean hasRecord = false;
        try {
            r = RecordStore.openRecordStore(strings[2], false);
            hasRecord = true;
            try {
                if (r != null) {
                    r.closeRecordStore();
                }
            } catch (Exception e) {
            }
        } catch (Exception e1) {
            try {
                if (r != null) {
                    r.closeRecordStore();
                }
            } catch (Exception e2) {
            }
        } catch (Throwable th) {
            try {
                if (r != null) {
                    r.closeRecordStore();
                }
            } catch (Exception e3) {
            }
            throw th;
        }
        if (hasRecord) {
            updateRecords();
        } else {
            saveRecords();
        }
    }

    /**
     * Big-endian, with the first byte the most significant. {0,0,0,0,0,0,1,2} gives 0x0102 = 258.
     * This is the inverse of longToBytes.
     */
    public long bytesToLong(byte[] bytes) {
        long bytes_tmp = 0;
        int byte_tmp = MathUtil.breakFlag;
        int i = 0;
        while (true) {
            if (i < bytes.length) {
                bytes_tmp |= (long) (bytes[i] & 255);
                if (i != bytes.length - 1) {
                    bytes_tmp <<= 8;
                }
                i++;
                if (byte_tmp != 0) {
                    break;
                }
            } else {
                break;
            }
        }
        return bytes_tmp;
    }

    /**
     * Byte i takes bits 8 * (7 - i), so byte 0 is the top byte.
     */
    public byte[] longToBytes(long value) {
        byte[] longVal = new byte[8];
        int byte_tmp = MathUtil.breakFlag;
        int i = 0;
        while (true) {
            if (i < longVal.length) {
                longVal[i] = (byte) ((int) ((value >> (8 * (7 - i))) & 255L));
                i++;
                if (byte_tmp != 0) {
                    break;
                }
            } else {
                break;
            }
        }
        return longVal;
    }

    public void release() {
    }

    /**
     * Builds yyyymmdd from Calendar fields 1 (YEAR), 2 (MONTH) and 5 (DAY_OF_MONTH). MONTH counts
     * from 0, so 2 becomes 3 and is written "03", and day 7 is written "07".
     */
    public String formatDate(long date) {
        int date_tmp = MathUtil.breakFlag;
        StringBuffer buf = new StringBuffer();
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(date));
        buf.append(c.get(1)).append("");
        int value = c.get(2) + 1;
        if (value < 10) {
            buf.append(0).append(value).append("");
            if (date_tmp != 0) {
                buf.append(value).append("");
            }
        } else {
            buf.append(value).append("");
        }
        int value2 = c.get(5);
        if (value2 < 10) {
            buf.append(0).append(c.get(5));
            if (date_tmp != 0) {
                buf.append(c.get(5));
            }
        } else {
            buf.append(c.get(5));
        }
        String ret = buf.toString();
        // Writes into the shared MathUtil.breakFlag, which the loops throughout this class read.
        if (AnimatedSprite.blinkEnabled) {
            MathUtil.breakFlag = date_tmp + 1;
        }
        return ret;
    }

    /**
     * Makes this object the shared instance and resets settings and slots to their defaults. Each
     * slot gets config {17, 14, 24}, data {0, -1, 0, 0, 0} and the current time. loadTables runs
     * last, so the pack tables are ready for loadAssets.
     */
    public void init() {
        int index = MathUtil.breakFlag;
        instance = this;
        this.needsInit = true;
        this.soundOn = true;
        vibrationEnabled = true;
        this.savedSound = false;
        this.savedVibration = false;
        this.savedVolume = 0;
        this.savedDifficulty = 0;
        this.slotConfig = new int[8][3];
        this.slotData = new int[8][5];
        this.slotTimes = new long[8];
        this.slotDates = new String[8];
        int i = 0;
        while (true) {
            if (i >= 8) {
                break;
            }
            this.slotConfig[i][0] = 17;
            this.slotConfig[i][1] = 14;
            this.slotConfig[i][2] = 24;
            this.slotData[i][0] = 0;
            this.slotData[i][1] = -1;
            this.slotData[i][2] = 0;
            this.slotData[i][3] = 0;
            this.slotData[i][4] = 0;
            this.slotTimes[i] = System.currentTimeMillis();
            this.slotDates[i] = formatDate(this.slotTimes[i]);
            i++;
            if (index != 0) {
                break;
            }
            if (index != 0) {
                AnimatedSprite.blinkEnabled = !AnimatedSprite.blinkEnabled;
            }
        }
        int i2 = 0;
        while (true) {
            if (i2 >= Settings.flags.length) {
                break;
            }
            // hasFlag becomes true if any entry in Settings.flags equals 37. When set, playMusic
            // and resumeMusic play music even with sound off and apply the stored volume.
            if (Settings.flags[i2] == 37) {
                this.hasFlag = true;
            }
            i2++;
            if (index != 0) {
                break;
            }
        }
        loadTables();
    }

    /**
     * The bar fills up to total - total / 15; total 30 gives 28, and progress beyond that is
     * capped. A limit of 0 (total 0) draws nothing, which avoids dividing by zero.
     */
    public void drawProgress(Graphics g, int total) {
        int progress_tmp = total - (total / 15);
        int current = this.progress;
        if (progress_tmp != 0) {
            if (current > progress_tmp) {
                current = progress_tmp;
            }
            g.setColor(159, 36, 36);
            g.fillRect(0, 0, Settings.width, Settings.height);
            g.setColor(118, 0, 0);
            g.fillRect(0, (Settings.height / 2) - 8, Settings.width, 16);
            // The bar is 95/176 of the screen width, so a 176 px screen gives 95 px. The fill is
            // current * barWidth / limit - 2 px inside a 1 px border.
            int barWidth = (Settings.width * 95) / 176;
            g.setColor(255, 255, 255);
            g.drawRect((Settings.width / 2) - (barWidth / 2), (Settings.height / 2) - 4, barWidth - 1, 7);
            g.setColor(0, 0, 0);
            g.fillRect((Settings.width / 2) - (barWidth / 2) + 1, ((Settings.height / 2) - 4) + 1, barWidth - 2, 6);
            g.setColor(10, 255, 122);
            g.fillRect((Settings.width / 2) - (barWidth / 2) + 1, ((Settings.height / 2) - 4) + 1, ((current * barWidth) / progress_tmp) - 2, 6);
        }
    }

    /**
     * Adds the 12-byte record. In a freshly created store this becomes record 1, which
     * loadSettings and updateSettings read and overwrite.
     */
    private void saveSettings() {
        RecordStore r = null;
        try {
            r = RecordStore.openRecordStore(strings[4], true);
            byte[] b1 = new byte[12];
            b1[0] = this.soundOn ? (byte) 1 : 0;
            b1[1] = vibrationEnabled ? (byte) 1 : 0;
            b1[2] = this.volume;
            b1[3] = this.difficulty;
            byte[] result = longToBytes(checksumBytes(b1, 4));
            for (int i = 0; i < result.length; i++) {
                b1[4 + i] = result[i];
            }
            r.addRecord(b1, 0, b1.length);
        } catch (Exception e2) {
        } catch (Throwable th) {
            try {
                if (r != null) {
                    r.closeRecordStore();
                }
            } catch (Exception e4) {
            }
            throw th;
        }
        try {
            if (r != null) {
                r.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    private void saveRecords() {
        ByteArrayOutputStream bbuf = null;
        DataOutputStream bstrm = null;
        RecordStore r = null;
        try {
            r = RecordStore.openRecordStore(strings[2], true);
            bbuf = new ByteArrayOutputStream();
            bstrm = new DataOutputStream(bbuf);
            for (int i = 0; i < 8; i++) {
                for (int m = 0; m < 3; m++) {
                    bstrm.writeInt(this.slotConfig[i][m]);
                }
            }
            for (int k = 0; k < 8; k++) {
                for (int i2 = 0; i2 < this.slotData[k].length; i2++) {
                    bstrm.writeInt(this.slotData[k][i2]);
                }
            }
            for (int m2 = 0; m2 < 8; m2++) {
                bstrm.writeLong(this.slotTimes[m2]);
            }
            // The checksum covers the 320 bytes written so far and is appended to them, giving the
            // 328 bytes loadRecords expects.
            bstrm.writeLong(checksumBytes(bbuf.toByteArray(), 320));
            byte[] bbuf2 = bbuf.toByteArray();
            r.addRecord(bbuf2, 0, bbuf2.length);
        } catch (Exception e2) {
        } catch (Throwable th) {
            try {
                if (bstrm != null) {
                    bstrm.close();
                }
                if (bbuf != null) {
                    bbuf.close();
                }
                if (r != null) {
                    r.closeRecordStore();
                }
            } catch (Exception e4) {
            }
            throw th;
        }
        try {
            if (bstrm != null) {
                bstrm.close();
            }
            if (bbuf != null) {
                bbuf.close();
            }
            if (r != null) {
                r.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns group * 1000 + position of the first match in StringTable.names, which assumes each
     * group has fewer than 1000 characters. A character not found gives 0.
     */
    private int indexOfChar(char c2) {
        int i = 0;
        int data_tmp = MathUtil.breakFlag;
        while (i < StringTable.names.length) {
            int j = 0;
            while (true) {
                if (j < StringTable.names[i].length()) {
                    if (c2 == StringTable.names[i].charAt(j)) {
                        return (i * 1000) + j;
                    }
                    j++;
                    if (data_tmp != 0) {
                        break;
                    }
                } else {
                    break;
                }
            }
            i++;
            if (data_tmp != 0) {
                break;
            }
        }
        return 0;
    }

    /**
     * Format: a byte G, then G ints of pack byte totals, then G pairs of shorts with each pack's
     * first and last track. Next come a byte T, T unsigned shorts for sizes[k][1], T for
     * sizes[k][0] and 4T for entries, which is two (id, length) pairs per track. It ends with T
     * UTF track names. Errors are swallowed and leave the tables partly filled.
     */
    private void loadTables() {
        int index = MathUtil.breakFlag;
        try {
            InputStream resourceAsStream = instance.getClass().getResourceAsStream(strings[3]);
            DataInputStream in = new DataInputStream(resourceAsStream);
            this.groupSizes = new int[in.read()];
            int i = 0;
            while (true) {
                if (i < this.groupSizes.length) {
                    this.groupSizes[i] = in.readInt();
                    i++;
                    if (index != 0) {
                        break;
                    }
                } else {
                    break;
                }
            }
            this.ranges = new int[this.groupSizes.length][2];
            int j = 0;
            while (true) {
                if (j < this.groupSizes.length) {
                    this.ranges[j][0] = in.readShort();
                    this.ranges[j][1] = in.readShort();
                    j++;
                    if (index != 0) {
                        break;
                    }
                } else {
                    break;
                }
            }
            this.sizes = new int[in.read()][2];
            int k = 0;
            while (true) {
                if (k < this.sizes.length) {
                    this.sizes[k][1] = in.readUnsignedShort();
                    k++;
                    if (index != 0) {
                        break;
                    }
                } else {
                    break;
                }
            }
            int k2 = 0;
            while (true) {
                if (k2 < this.sizes.length) {
                    this.sizes[k2][0] = in.readUnsignedShort();
                    k2++;
                    if (index != 0) {
                        break;
                    }
                } else {
                    break;
                }
            }
            this.entries = new int[(this.sizes.length * 4)];
            int l = 0;
            while (true) {
                if (l < this.entries.length) {
                    this.entries[l] = in.readUnsignedShort();
                    l++;
                    if (index != 0) {
                        break;
                    }
                } else {
                    break;
                }
            }
            // entries.length / 4 equals T, so trackNames lines up with sizes by track index.
            this.trackNames = new String[(this.entries.length / 4)];
            int l2 = 0;
            while (true) {
                if (l2 >= this.trackNames.length) {
                    break;
                }
                this.trackNames[l2] = in.readUTF();
                l2++;
                if (index != 0) {
                    return;
                }
            }
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * If overwriting record 1 fails, for example because the store is empty, the store is deleted
     * and written again from scratch through saveSettings.
     */
    private void updateSettings() {
        RecordStore r = null;
        boolean hasError = false;
        try {
            r = RecordStore.openRecordStore(strings[4], true);
            byte[] b1 = new byte[12];
            b1[0] = this.soundOn ? (byte) 1 : 0;
            b1[1] = vibrationEnabled ? (byte) 1 : 0;
            b1[2] = this.volume;
            b1[3] = this.difficulty;
            byte[] result = longToBytes(checksumBytes(b1, 4));
            for (int i = 0; i < result.length; i++) {
                b1[4 + i] = result[i];
            }
            r.setRecord(1, b1, 0, b1.length);
        } catch (Exception e2) {
            hasError = true;
        } catch (Throwable th) {
            try {
                if (r != null) {
                    r.closeRecordStore();
                }
            } catch (Exception e4) {
            }
            throw th;
        }
        try {
            if (r != null) {
                r.closeRecordStore();
            }
        } catch (Exception e) {
        }
        if (hasError) {
            try {
                RecordStore.deleteRecordStore(strings[4]);
            } catch (Exception e5) {
            }
            saveSettings();
        }
    }

    /**
     * Same recovery as updateSettings: on failure the slot store is deleted and rebuilt through
     * saveRecords.
     */
    private void updateRecords() {
        ByteArrayOutputStream bbuf = null;
        RecordStore r = null;
        DataOutputStream bstrm = null;
        boolean hasError = false;
        try {
            r = RecordStore.openRecordStore(strings[2], true);
            bbuf = new ByteArrayOutputStream();
            bstrm = new DataOutputStream(bbuf);
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 3; j++) {
                    bstrm.writeInt(this.slotConfig[i][j]);
                }
            }
            for (int k = 0; k < 8; k++) {
                for (int i2 = 0; i2 < this.slotData[k].length; i2++) {
                    bstrm.writeInt(this.slotData[k][i2]);
                }
            }
            for (int i3 = 0; i3 < 8; i3++) {
                bstrm.writeLong(this.slotTimes[i3]);
            }
            bstrm.writeLong(checksumBytes(bbuf.toByteArray(), 320));
            byte[] bbuf2 = bbuf.toByteArray();
            r.setRecord(1, bbuf2, 0, bbuf2.length);
        } catch (Exception e2) {
            hasError = true;
        } catch (Throwable th) {
            try {
                if (bstrm != null) {
                    bstrm.close();
                }
                if (bbuf != null) {
                    bbuf.close();
                }
                if (r != null) {
                    r.closeRecordStore();
                }
            } catch (Exception e4) {
            }
            throw th;
        }
        try {
            if (bstrm != null) {
                bstrm.close();
            }
            if (bbuf != null) {
                bbuf.close();
            }
            if (r != null) {
                r.closeRecordStore();
            }
        } catch (Exception e) {
        }
        if (hasError) {
            try {
                RecordStore.deleteRecordStore(strings[2]);
            } catch (Exception e5) {
            }
            saveRecords();
        }
    }

    /**
     * skip may skip fewer bytes than asked, so it is called again for the remainder until n bytes
     * are passed or it returns -1.
     */
    private void skipFully(DataInputStream in, int n) throws IOException {
        long remaining = 0;
        while (true) {
            long skipped = in.skip(((long) n) - remaining);
            long r = skipped;
            if (skipped == -1) {
                break;
            }
            long remaining2 = remaining + r;
            remaining = remaining2;
            if (remaining2 >= ((long) n)) {
                return;
            }
        }
    }

    /**
     * An array of fewer than two characters has its first character XORed with 'z' before it goes
     * to decrypt.
     */
    private static char[] toChars(String str) {
        char[] array = str.toCharArray();
        if (array.length < 2) {
            array[0] = (char) (array[0] ^ 'z');
        }
        return array;
    }

    /**
     * XORs each character in place with a five-entry key cycled by index, so applying it twice
     * gives back the input. The array passed in is changed.
     */
    private static String decrypt(char[] data) {
        int length = data.length;
        char[] chars = data;
        for (int i = 0; length > i; i++) {
            char[] array = chars;
            int i2 = i;
            array[i2] = (char) (array[i2] ^ new char[]{'W', 'l', 'x', 3, 'z'}[i % 5]);
        }
        return new String(chars);
    }

    /**
     * Stays true until loadSettings reads a valid record.
     */
    public boolean needsInit;
    public boolean soundOn;
    public boolean musicPlaying;
    public byte difficulty;
    public byte volume;
    public Image[] images;
    /**
     * Raised by loadStrings and tickProgress; drawProgress reads it.
     */
    public int progress;
    /**
     * Counts the time-paced refreshes in loadAssets, up to val * 2.
     */
    public int ticks;
    /**
     * Eight slots of five ints each, written after slotConfig's eight rows of three in the
     * 320-byte record.
     */
    public int[][] slotData;
    public int[][] slotConfig;
    public long[] slotTimes;
    public String[] slotDates;
    private boolean hasFlag;
    /**
     * Values as last loaded from the settings store; saveSettingsIfChanged compares against them.
     */
    private boolean savedSound;
    private boolean savedVibration;
    /**
     * True only between a successful prefetch in loadMusic and stopMusic.
     */
    private boolean playerReady;
    private byte[] musicData;
    private int savedDifficulty;
    private int savedVolume;
    /**
     * Pairs of (track * 10 + mode, byte length) in the order they appear in the pack files.
     */
    private int[] entries;
    private int[] groupSizes;
    /**
     * Per track: [0] buffer size loadAssets allocates, and [1] the value written into a suffixed
     * track's mode-0 part.
     */
    private int[][] sizes;
    /**
     * Per pack: first and last track index, both inclusive.
     */
    private int[][] ranges;
    private Player player;
    private String[] trackNames;
    private final byte[] emptyBytes = new byte[0];
    private final int dataOffset = 5;
    private final int dataCount = 4;
    private final int recordSize = 320;
}
