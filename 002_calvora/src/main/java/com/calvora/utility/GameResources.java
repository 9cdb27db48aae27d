/*
 * Loads and draws game assets for a MIDP game, and saves the player's settings and save slots, all
 * through one shared instance. init must run first: it sets up the slot arrays and reads the chunk
 * tables that loadChunks uses to find named chunks inside numbered packed resource files.
 * loadChunkIndex fills the string caches in Strings and checks each table against a stored hash.
 * Text and numbers are drawn from glyph strips in fontImages, and tickCount drives the loading
 * progress bar. Settings and slots are kept in record stores, each record ending in an 8-byte
 * hashBytes checksum that loading checks; one Player plays music from held bytes.
 */
package com.calvora.utility;

import com.calvora.UltraPhoenix;
import com.calvora.config.Strings;
import com.calvora.config.Settings;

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
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameResources {

    /**
     * Shared with vibrate2, which does nothing while this is set.
     */
    public static boolean muted = false;
    /**
     * Created lazily by getInstance and reassigned by init.
     */
    private static GameResources instance = null;
    /**
     * Static, so vibrate2 can read it without an instance; loadSettings restores it from byte 1 of
     * the settings record.
     */
    public static boolean vibrateOn = true;

    public final int stateThree = 3;
    public final int stateFour = 4;
    public final int stateZero = 0;
    public final int stateOne = 1;
    public final int stateTwo = 2;

    /**
     * Copied into the 12-byte trailer of trailer-marked chunks when a piece with a mode other than
     * 0 is read; it has no elements.
     */
    private final byte[] emptyBytes = new byte[0];
    private final int stateFive = 5;
    private final int spare4 = 4;
    /**
     * Matches the 400 payload bytes of the slots record that hashBytes covers in loadSlots,
     * saveSlots and writeSlots.
     */
    private final int recordSize = 400;

    /**
     * Cleared only after loadSettings reads and verifies a settings record.
     */
    public boolean needsLoad = true;
    public boolean soundEnabled = true;
    public boolean playing = false;
    /**
     * Byte 3 of the settings record; stays -1 until a stored value is loaded or set.
     */
    public byte difficulty = -1;
    /**
     * Byte 2 of the settings record; multiplied by 10 to get the VolumeControl level, so the
     * default 5 gives level 50.
     */
    public byte volume = 5;

    /**
     * Ten rows of three ints each, set up in init and written as the first 120 bytes of the slots
     * record.
     */
    public int[][] slotInfo;
    /**
     * Ten rows of five ints each (200 bytes), stored after slotInfo.
     */
    public int[][] slotData;
    /**
     * One millisecond timestamp per slot, stored last; slotDates holds each one formatted by
     * formatDate.
     */
    public long[] slotTimes;
    public String[] slotDates;

    /**
     * One glyph strip per label set in Strings.labelStrings. Set 2 supplies the digits that
     * drawNumber draws.
     */
    public Image[] fontImages = new Image[Strings.labelStrings.length];
    /**
     * Loading progress counter. It is raised by tick and loadChunkIndex, and drawProgressBar
     * compares it with the expected total.
     */
    public int tickCount = 0;
    /**
     * Repaint frames shown so far in the timed mode of loadChunks; reset at the start of each
     * call.
     */
    public int saveCount = 0;
    /**
     * Set by init when Settings.pathTable contains 37; it makes playback go through VolumeControl.
     */
    private boolean volumeSupported = false;
    /**
     * savedSound, savedVibrate, savedVolume and savedDifficulty are the values last loaded from
     * the record. saveSettingsIfChanged compares the live fields with them.
     */
    private boolean savedSound;
    private boolean savedVibrate;
    /**
     * True once a Player has been created and prefetched; releasePlayer clears it, so playMusic
     * and resumeMusic rebuild the player from musicData.
     */
    private boolean playerReady = false;
    private byte[] musicData;
    private int savedDifficulty;
    private int savedVolume;
    /**
     * Despite its name, this holds the chunk index read by loadResourceTables: pairs of (chunk
     * number * 10 + mode, length), two pairs per chunk.
     */
    private int[] charWidths;
    private int[] resourceSizes;
    /**
     * Per chunk: [0] is the buffer size loadChunks allocates, and [1] is a value it writes into
     * mode-0 pieces of trailer-marked chunks.
     */
    private int[][] chunkSizes;
    /**
     * Per packed file: the first and last chunk numbers stored in it, inclusive.
     */
    private int[][] chunkRanges;
    private Player player;
    private String[] chunkNames;

    /**
     * Each name is rebuilt from its encoded form when the class is loaded. By their use: 0 is the
     * slots store, 7 the settings store, 9 the prefix of the numbered stores, and 2 and 1 the
     * prefix and suffix of packed file names. 3 is the suffix that marks chunks with a 12-byte
     * trailer, 4 the index file suffix, 5 the volume control name, 6 the player content type and 8
     * the table file path.
     */
    private static String[] resourceNames = new String[]{xorDecode(stringToChars("")), xorDecode(stringToChars("")), xorDecode(stringToChars("")), xorDecode(stringToChars("")), xorDecode(stringToChars("")), xorDecode(stringToChars("")), xorDecode(stringToChars("")), xorDecode(stringToChars("")), xorDecode(stringToChars("")), xorDecode(stringToChars(""))};

    private GameResources() {
    }

    /**
     * Returns the single shared instance and creates it on first use. A null argument fails the
     * instanceof test, so it throws SecurityException as well.
     */
    public static final GameResources getInstance(final UltraPhoenix phoenix)
            throws SecurityException {
        if (!(phoenix instanceof UltraPhoenix)) {
            throw new SecurityException();
        }
        if (instance == null) {
            instance = new GameResources();
        }
        return instance;
    }

    /**
     * Maps a key code to a game action. Codes not listed return the action passed in unchanged.
     * The digit keys count by their character codes: '2' (50) gives 1, '8' (56) gives 6, '*' (42)
     * gives 11 and '#' (35) gives 12. Codes 48, 49 and 51, several negative device key codes and 0
     * all give 0.
     */
    public static final int keyToAction(final int keyCode, int action) {
        switch (keyCode) {
            case -8:
            case -200:
            case 23:
            case 48:
            case 49:
            case 51:
            case -104:
            case -23:
            case -22:
            case -21:
            case -12:
            case -11:
            case -10:
            case -17:
            case 0:
                action = 0;
                break;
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
        }
        return action;
    }

    /**
     * Only 21 and 22 change sign, so 21 becomes -21; any other value, including -21, comes back
     * unchanged.
     */
    public static final int negateDirection(final int direction) {
        return direction != 21 && direction != 22 ? direction : -direction;
    }

    /**
     * Vibrates for 833 ms through the MIDlet's Display. It returns early when vibration is off,
     * sound is muted or the app instance is not a MIDlet, and any exception is swallowed.
     */
    public static final void vibrate2() {
        try {
            if (!vibrateOn) {
                return;
            }
            if (muted) {
                return;
            }
            if (!(UltraPhoenix.instance instanceof MIDlet)) {
                return;
            }
            Display.getDisplay(UltraPhoenix.instance).vibrate(833);
        } catch (Exception e) {
        }
    }

    /**
     * Each deletion has its own try block, so a store that does not exist does not stop the others
     * from being removed.
     */
    public final void deleteAllRecords() {
        try {
            RecordStore.deleteRecordStore(resourceNames[7]);
        } catch (Exception e0) {
        }
        try {
            RecordStore.deleteRecordStore(resourceNames[0]);
        } catch (Exception e1) {
        }
        // Removes the ten numbered stores named resourceNames[9] followed by 0 to 9.
        for (int i = 0; i < 10; i++) {
            try {
                RecordStore.deleteRecordStore(resourceNames[9] + i);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Draws the last count decimal digits of num from left to right, with leading zeros. For num
     * 472 and count 3, divisor starts at 1000 and the digits come out as (472-72)/100 = 4, then
     * (72-2)/10 = 7, then 2.
     */
    public final void drawNumber(final Graphics g, final int num, final int count, final int x,
                                 final int y) {
        if (g == null) {
            return;
        }
        int divisor = 1;
        for (int i = 0; i < count; i++) {
            divisor *= 10;
        }
        int digit;
        int i = digit = 0;
        while (i < count) {
            final int base = (num % divisor - num % (divisor / 10)) / (divisor / 10);
            // The source x is the digit value times that digit's width, so the strip is taken to
            // hold equal-width digits in order 0 to 9. Anchor 20 is TOP|LEFT.
            g.drawRegion(fontImages[2], base * Strings.emptyMatrix[2][base], 0, Strings.emptyMatrix[2][base],
                    Strings.emptyTable[2], 0, x + digit, y + Strings.emptyList[2], 20);
            digit += Strings.emptyMatrix[2][base];
            divisor /= 10;
            ++i;
        }
    }

    /**
     * Draws text glyph by glyph from the font strips, starting at (x, y) anchored top-left. Spaces
     * advance the cursor by 5 pixels without drawing.
     */
    public final void drawText(final Graphics g, final String text, final int x, final int y) {
        if (g == null || text == null || fontImages == null) {
            return;
        }
        // '~' splits the text into two lines centred on each other
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '~') {
                // textWidth counts '~' as 0, so the total is the sum of the two halves. With
                // halves of 40 and 20 the total is 60, the first line is shifted by 30-20 = 10 and
                // the second by 30-10 = 20. The lines are drawn 6 pixels above and below y.
                int totalWidth = textWidth(text);
                int firstLineWidth = textWidth(text.substring(0, i));
                int secondLineWidth = textWidth(text.substring(i + 1, text.length()));
                int leftOffset = totalWidth / 2 - firstLineWidth / 2;
                int rightOffset = totalWidth / 2 - secondLineWidth / 2;
                drawText(g, text.substring(0, i), x + leftOffset, y - 8 + 2);
                // Only the first '~' is split here; any later '~' is handled by this recursive
                // call on the second half.
                drawText(g, text.substring(i + 1, text.length()), x + rightOffset, y + 8 - 2);
                return;
            }
        }
        int cursor = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == ' ') {
                cursor += 5;
                continue;
            }
            // indexOfChar packs set * 1000 + position, so 1004 means set 1, glyph 4. An unknown
            // character maps to set 0, glyph 0.
            final int t = indexOfChar(text.charAt(i));
            final int s = t / 1000;
            final int letter = t % 1000;
            if (fontImages[s] != null) {
                g.drawRegion(
                        fontImages[s],
                        sumWidthBefore(s, letter),
                        0,
                        Strings.emptyMatrix[s][letter],
                        Strings.emptyTable[s],
                        0,
                        x + cursor,
                        y + Strings.emptyList[s], 20);
            }
            // The cursor advances even when the strip for this set is not loaded, so the layout
            // matches textWidth.
            cursor += Strings.emptyMatrix[s][letter];
        }
    }

    /**
     * Reads a classpath resource into a buffer of exactly expectedSize bytes, looping because a
     * single read may return fewer bytes. On any exception it returns whatever buffer exists so
     * far, possibly only partly filled, or null if it was never allocated.
     */
    public final byte[] readResource(final String path, final int expectedSize) {
        byte[] data = null;
        try {
            final InputStream is = instance.getClass().getResourceAsStream(path);
            final DataInputStream ds = new DataInputStream(is);
            int bytesRead = 0;
            int totalRead = 0;
            data = new byte[expectedSize];
            do {
                bytesRead = ds.read(data, totalRead, data.length - totalRead);
                totalRead += bytesRead;
            } while (bytesRead != -1 && totalRead < data.length);
            ds.close();
            return data;
        } catch (Exception ee) {
            return data;
        }
    }

    /**
     * Treats all label strings as one sequence. With set lengths 26 and 10, index 30 skips the
     * first set and returns the character at position 4 of the second. Negative or out-of-range
     * indexes return 'A'.
     */
    public final char charAtIndex(int index) {
        if (index < 0) {
            return 'A';
        }
        for (int i = 0; i < Strings.labelStrings.length; ++i) {
            if (index >= Strings.labelStrings[i].length()) {
                index -= Strings.labelStrings[i].length();
            } else {
                return Strings.labelStrings[i].charAt(index);
            }
        }
        return 'A';
    }

    /**
     * Gives the x offset of a glyph in its strip by summing the widths of the glyphs before it;
     * the count stops at the end of the set's width row.
     */
    public final int sumWidthBefore(final int set, final int stopIndex) {
        int sum = 0;
        for (int i = 0; i < Strings.emptyMatrix[set].length && i < stopIndex; ++i) {
            sum += Strings.emptyMatrix[set][i];
        }
        return sum;
    }

    /**
     * Three running sums, Fletcher style, over the characters of all the strings. Each character
     * adds (code + 1) * 2557 to h1, h2 adds up h1 and h3 adds up h2. Positions that are nonzero
     * multiples of 1999 in a string are skipped. loadChunkIndex compares the result with a stored
     * long.
     */
    public final long hashStrings(final String[] strings) {
        long h1 = 1L;
        long h2 = 0L;
        long h3 = 0L;

        for (int i = 0; i < strings.length; ++i) {
            boolean done = false;

            for (int j = 0; j < strings[i].length(); ++j) {
                if (j != 0 && j % 1999 == 0) {
                    continue;
                }

                h1 += ((((int) strings[i].charAt(j)) + 1) * 2557);
                h2 += h1;
                h3 += h2;

                if (j > strings[i].length() + 3) {
                    done = true;
                    break;
                }
            }

            if (done) {
                return (h1 % 2096599) + ((h3 % 2096599) << 19) + ((h2 % 2096599) << 40);
            }
        }

        // Packs the three sums, each reduced mod 2095081, at bit offsets 0, 22 and 43 into one
        // long.
        return (h1 % 2095081) + ((h2 % 2095081) << 22) + ((h3 % 2095081) << 43);
    }

    /**
     * Checksum over the first length bytes, used for the settings (4 bytes) and slots (400 bytes)
     * records. Bytes are signed, so a stored 0xFF adds (-1 + 1) * 2609 = 0. Indexes that are
     * nonzero multiples of 2099 are skipped.
     */
    public final long hashBytes(final byte[] bytes, final int length) {
        long h1 = 1L;
        long h2 = 0L;
        long h3 = 0L;

        for (int i = 0; i < length; ++i) {
            boolean done = false;

            if (i == 0 || i % 2099 != 0) {
                h1 += (bytes[i] + 1) * 2609L;
                h2 += h1;
                h3 += h2;

                if (i > length + 7) {
                    done = true;
                }
            }

            if (done) {
                return (h1 % 2097143L) + ((h3 % 2097143L) << 20) + ((h2 % 2097143L) << 43);
            }
        }

        // Unlike hashStrings, h1 goes in the high bits here: h1 at 42, h2 at 21 and h3 at 0, each
        // reduced mod 2097229.
        return ((h1 % 2097229L) << 42) + ((h2 % 2097229L) << 21) + (h3 % 2097229L);
    }

    /**
     * Loads the named chunks from the packed resource files. Each result slot lines up with its
     * entry in wanted, and names with no matching chunk leave null. When limit is set, the loading
     * loop repaints either by elapsed time or every cutoff ticks. Timed mode always ends up
     * showing timeCutoffSteps * 2 frames in total. loadResourceTables must have filled the tables
     * first.
     */
    public final byte[][] loadChunks(final String[] wanted, final boolean limit,
                                     final int cutoff, final boolean useTimeCutoff,
                                     final long startTime, final int timeStepMs,
                                     final int timeCutoffSteps) {
        if (wanted == null) {
            return null;
        }

        byte[][] result = null;
        int startIndex = 2;
        int loadedCount = 0;
        saveCount = 0;
        DataInputStream currentInput = null;

        System.gc();

        // needed[k] marks which packed files hold at least one requested chunk, using chunkRanges.
        boolean[] needed = new boolean[resourceSizes.length];

        try {
            result = new byte[wanted.length][];

            // Maps a chunk number to the position in wanted that asked for it; -1 means the
            // chunk's bytes are skipped.
            int[] neededResources = new int[chunkNames.length];
            for (int i = 0; i < chunkNames.length; ++i) {
                neededResources[i] = -1;
            }

            boolean noneFound = true;

            for (int i = 0; i < wanted.length; ++i) {
                if (wanted[i] == null) {
                    continue;
                }

                for (int j = 0; j < chunkNames.length; ++j) {
                    if (!chunkNames[j].equals(wanted[i])) {
                        continue;
                    }

                    // loadedCount counts matched names; the index walk stops once the same number
                    // of mode-1 pieces have been read.
                    ++loadedCount;
                    neededResources[j] = i;
                    noneFound = false;

                    // Chunks whose names end in resourceNames[3] get 12 spare bytes at the end of
                    // their buffer as a trailer.
                    if (wanted[i].endsWith(resourceNames[3])) {
                        result[i] = new byte[chunkSizes[j][0] + 12];
                    } else {
                        result[i] = new byte[chunkSizes[j][0]];
                    }

                    for (int k = 0; k < needed.length; ++k) {
                        if (j >= chunkRanges[k][0] && j <= chunkRanges[k][1]) {
                            needed[k] = true;
                        }
                    }

                    break;
                }
            }

            // When nothing matched, the array comes back with all slots null and no file is
            // opened.
            if (noneFound) {
                return result;
            }

            int loadedChunks = 0;

            // resource files are numbered from 2
            for (int i = startIndex - 2; i < needed.length; ++i) {
                if (!needed[i]) {
                    continue;
                }

                // Packed file k is named resourceNames[2] + (k + 2) + resourceNames[1]. startIndex
                // records the file number that is open.
                final String resourcePath = "" + resourceNames[2] + (i + 2) + resourceNames[1];
                currentInput = new DataInputStream(instance.getClass().getResourceAsStream(resourcePath));
                startIndex = i + 2;
                break;
            }

            int loadedFileCount = 0;
            int fileIndex = 0;
            int recordOffset = 0;
            int i = recordOffset;

            // each index entry: chunk number * 10 + mode, then length
            while (i < charWidths.length) {
                // An entry of 121 means chunk 12, mode 1, followed by its length. The index is
                // walked in the same order as the bytes in the packed files, so pieces of chunks
                // that were not requested must still be skipped to stay in step.
                int currentSlotIndex = charWidths[recordOffset] / 10;
                int mode = charWidths[recordOffset] % 10;
                int totalLength = charWidths[recordOffset + 1];

                // Finds the packed file that holds this chunk. If no range matches, fileIndex
                // keeps its previous value.
                for (int j = 0; j < needed.length; ++j) {
                    if (currentSlotIndex >= chunkRanges[j][0] && currentSlotIndex <= chunkRanges[j][1]) {
                        fileIndex = j;
                        break;
                    }
                }

                if (needed[fileIndex]) {
                    loadedFileCount += totalLength;

                    if (neededResources[currentSlotIndex] == -1) {
                        skipFully(currentInput, totalLength);
                    } else {
                        // Mode 1 pieces fill the end of the buffer, before any trailer, and mode 0
                        // pieces fill the start. For a trailer chunk of size 100 (buffer 112), a
                        // 60-byte mode-1 piece lands at 112-60-12 = 40, and a 40-byte mode-0 piece
                        // takes bytes 0 to 39.
                        if (mode == 1) {
                            if (chunkNames[currentSlotIndex].endsWith(resourceNames[3])) {
                                currentInput.readFully(result[neededResources[currentSlotIndex]],
                                        result[neededResources[currentSlotIndex]].length - totalLength - 12, totalLength);
                            } else {
                                currentInput.readFully(result[neededResources[currentSlotIndex]],
                                        result[neededResources[currentSlotIndex]].length - totalLength, totalLength);
                            }
                            ++loadedChunks;
                        } else {
                            currentInput.readFully(result[neededResources[currentSlotIndex]], 0, totalLength);
                        }

                        if (chunkNames[currentSlotIndex].endsWith(resourceNames[3])) {
                            if (mode == 0) {
                                // Writes chunkSizes[...][1] big-endian into the four bytes 8 to 5
                                // before the end of the mode-0 piece. In the example above that is
                                // bytes 32 to 35.
                                int storedValue = chunkSizes[currentSlotIndex][1];
                                result[neededResources[currentSlotIndex]][totalLength - 8] = (byte) (storedValue >> 24 & 255);
                                result[neededResources[currentSlotIndex]][totalLength - 7] = (byte) (storedValue >> 16 & 255);
                                result[neededResources[currentSlotIndex]][totalLength - 6] = (byte) (storedValue >> 8 & 255);
                                result[neededResources[currentSlotIndex]][totalLength - 5] = (byte) (storedValue >> 0 & 255);
                            } else {
                                for (int k = 0; k < emptyBytes.length; ++k) {
                                    result[neededResources[currentSlotIndex]][result[neededResources[currentSlotIndex]].length - 12 + k] = emptyBytes[k];
                                }
                            }
                        }
                    }

                    if (limit) {
                        if (useTimeCutoff) {
                            // Timed mode repaints once each time the elapsed time passes another
                            // timeStepMs, up to timeCutoffSteps * 2 frames.
                            if ((int) (System.currentTimeMillis() - startTime) > saveCount * timeStepMs && saveCount < timeCutoffSteps * 2) {
                                ++saveCount;
                                UltraPhoenix.input.repaintIfVisible();
                            }
                        } else {
                            tick(cutoff);
                        }
                    }

                    if (loadedChunks == loadedCount) {
                        break;
                    }
                    // The file is used up once the lengths read from it reach its size in
                    // resourceSizes. The next needed file is then opened, and files with no
                    // requested chunk are skipped over.
                    if (loadedFileCount >= resourceSizes[startIndex - 2]) {
                        currentInput.close();
                        loadedFileCount = 0;
                        ++startIndex;

                        if (startIndex >= needed.length + 2) {
                            break;
                        }

                        for (int j = startIndex - 2; j < needed.length; ++j) {
                            if (!needed[j]) {
                                continue;
                            }
                            currentInput = new DataInputStream(
                                    instance.getClass().getResourceAsStream("" + resourceNames[2] + (j + 2) + resourceNames[1]));
                            startIndex = j + 2;
                            break;
                        }
                    }
                }

                recordOffset += 2;
                i += 2;
            }
        } catch (Exception ee) {
        } finally {
            try {
                currentInput.close();
            } catch (Exception ignored) {
            }
        }

        // Shows any timed frames not yet displayed, sleeping between them, so the loading screen
        // lasts a steady number of steps however fast the data loaded.
        if (useTimeCutoff) {
            for (int i = saveCount; i < timeCutoffSteps * 2; ++i) {
                long frameStart = System.currentTimeMillis();
                ++saveCount;
                UltraPhoenix.input.repaintIfVisible();
                long elapsed = System.currentTimeMillis() - frameStart;
                UltraPhoenix.input.sleepUntil(timeStepMs, elapsed);
            }
        }

        return result;
    }

    /**
     * Uses the same advance rules as drawText: a space is 5 pixels, '~' is 0, and any other
     * character takes its glyph width.
     */
    public final int textWidth(final String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;

        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == ' ') {
                width += 5;
                continue;
            }
            if (text.charAt(i) == '~') {
                width += 0;
                continue;
            }
            final int set = indexOfChar(text.charAt(i));
            final int x = set / 1000;
            final int j = set % 1000;
            width += Strings.emptyMatrix[x][j];
        }

        return width;
    }

    /**
     * Returns null when the array is null or cannot be decoded as an image.
     */
    public final Image createImageFromBytes(final byte[] arr) {
        if (arr == null) {
            return null;
        }

        Image image = null;

        try {
            if (arr != null) {
                image = Image.createImage(arr, 0, arr.length);
            }
        } catch (Exception ee) {
        }

        return image;
    }

    /**
     * Loads one chunk through loadChunks with cutoff 1, so tick runs for each index entry in a
     * needed file. Once the image is built, the byte array is dropped.
     */
    public final Image loadImageFromChunk(final String name) {
        Image image = null;

        try {
            if (name == null || name.length() == 0) {
                return null;
            }

            final String[] names = {
                    name
            };

            byte[][] bytes = loadChunks(names, true, 1, false, 0L, 0, 0);

            if (bytes[0] != null) {
                image = Image.createImage(bytes[0], 0, bytes[0].length);
                bytes[0] = null;
            }
        } catch (Exception ee) {
        }

        return image;
    }

    /**
     * Loads an image straight from a resource path; returns null on failure.
     */
    public final Image loadImage(final String name) {
        Image image = null;

        try {
            image = Image.createImage(name);
        } catch (Exception ee) {
        }

        return image;
    }

    /**
     * Reads the string tables for one set from the file Strings.nameStrings[set] +
     * resourceNames[4]. Each section is a short count, that many UTF strings and a long hash of
     * them. A hash mismatch or bad UTF data exits the app. Other errors end reading quietly and
     * leave later caches unfilled.
     */
    public final void loadChunkIndex(final int set) {

        DataInputStream dis = null;
        boolean useOtherDescriptionFormat = false;
        String[] names;

        try {
            dis = new DataInputStream(instance.getClass().getResourceAsStream(
                    "" + Strings.nameStrings[set] + resourceNames[4]));

            names = new String[dis.readShort()];

            for (int i = 0; i < names.length; ++i) {
                // nameCache[set] ends up holding the last name read; the full list is kept only in
                // the local array, for hashing.
                Strings.nameCache[set] = dis.readUTF();
                names[i] = Strings.nameCache[set];
            }

            if (hashStrings(names) != dis.readLong()) {
                UltraPhoenix.exit();
            }

            Strings.labelCache[set] = new String[dis.readShort()];
            int i = 0;

            while (i < Strings.labelCache[set].length) {
                Strings.labelCache[set][i] = dis.readUTF();
                ++i;
            }

            if (hashStrings(Strings.labelCache[set]) != dis.readLong()) {
                UltraPhoenix.exit();
            }

            // useOtherDescriptionFormat is a local false, so the text table is read third, after
            // the labels, and the block at the end is not reached.
            if (useOtherDescriptionFormat) {
                final int otherDescriptionCount = dis.readShort();

                for (int j = 0; j < otherDescriptionCount; ++j) {
                    dis.readUTF();
                }

                dis.readLong();
            } else {
                Strings.textCache[set] = new String[dis.readShort()];
                int j = 0;

                while (j < Strings.textCache[set].length) {
                    Strings.textCache[set][j] = dis.readUTF();
                    ++j;
                }

                if (hashStrings(Strings.textCache[set]) != dis.readLong()) {
                    UltraPhoenix.exit();
                }
            }

            Strings.valueCache[set] = new String[dis.readShort()];
            i = 0;

            while (i < Strings.valueCache[set].length) {
                Strings.valueCache[set][i] = dis.readUTF();
                ++i;
            }

            if (hashStrings(Strings.valueCache[set]) != dis.readLong()) {
                UltraPhoenix.exit();
            }

            Strings.rowCache[set] = new String[dis.readShort()];
            int j = 0;

            while (j < Strings.rowCache[set].length) {
                Strings.rowCache[set][j] = dis.readUTF();
                ++j;
            }

            if (hashStrings(Strings.rowCache[set]) != dis.readLong()) {
                UltraPhoenix.exit();
            }

            if (useOtherDescriptionFormat) {
                Strings.textCache[set] = new String[dis.readShort()];

                int k = 0;
                while (k < Strings.textCache[set].length) {
                    Strings.textCache[set][k] = dis.readUTF();
                    ++k;
                }

                if (hashStrings(Strings.textCache[set]) != dis.readLong()) {
                    UltraPhoenix.exit();
                }
            }
        } catch (UTFDataFormatException uee) {
            UltraPhoenix.exit();
        } catch (Exception e) {
        }

        finally {
            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (Exception eee) {
            }
        }

        // Counts each set loaded toward the progress bar, even when reading failed.
        ++tickCount;
    }

    /**
     * The settings record is 12 bytes: sound flag, vibrate flag, volume, difficulty, then the
     * 8-byte hashBytes checksum of those four bytes. A missing, wrong-sized or corrupted record
     * deletes the store, so the next save starts a new one and the current values stay in effect.
     */
    public final void loadSettings() {
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore(resourceNames[7], false);
            final byte[] temp = new byte[12];
            int totalSize = 0;
            int r = 0;
            int attempts = 0;

            do {
                r = recordStore.getRecord(1, temp, 0);
                totalSize += r;
                ++attempts;
            } while (r != -1 && totalSize < temp.length && attempts <= temp.length);

            if (totalSize != temp.length) {
                throw new RecordStoreException();
            }

            // bytes 4..11 hold the checksum of the first four bytes
            final byte[] hashBytes = new byte[8];
            for (int i = 0; i < hashBytes.length; ++i) {
                hashBytes[i] = temp[4 + i];
            }
            if (hashLongBytes(hashBytes) != hashBytes(temp, 4)) {
                throw new IOException();
            }

            soundEnabled = (temp[0] != 0);
            vibrateOn = (temp[1] != 0);
            volume = temp[2];
            difficulty = temp[3];

            // Takes a snapshot of the loaded values so saveSettingsIfChanged can detect later
            // edits.
            savedSound = soundEnabled;
            savedVibrate = vibrateOn;
            savedVolume = volume;
            savedDifficulty = difficulty;

            needsLoad = false;
        } catch (Exception e) {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception eee) {
            }

            try {
                RecordStore.deleteRecordStore(resourceNames[7]);
            } catch (Exception ee) {
            }
        }

        finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the 408-byte slots record: 30 slotInfo ints (120 bytes), 50 slotData ints (200 bytes),
     * 10 timestamps (80 bytes), then the checksum of those 400 bytes. The fields are only
     * overwritten after the checksum matches. On any failure the store is deleted.
     */
    public final void loadSlots() {
        RecordStore recordStore = null;
        ByteArrayInputStream byteStream = null;
        DataInputStream dataStream = null;

        try {
            int r = 0;
            final byte[] temp = new byte[408];
            recordStore = RecordStore.openRecordStore(resourceNames[0], false);
            // The stream wraps temp before getRecord fills it, so it reads the record bytes in
            // place.
            byteStream = new ByteArrayInputStream(temp);
            dataStream = new DataInputStream(byteStream);
            int totalSize = 0;
            int attempts = 0;

            do {
                r = recordStore.getRecord(1, temp, 0);
                totalSize += r;
                ++attempts;
            } while (r != -1 && totalSize < temp.length && attempts <= temp.length);

            if (totalSize != temp.length) {
                throw new RecordStoreException();
            }

            // bytes 400..407 hold the checksum of the slot data
            final byte[] hashBytes = new byte[8];
            for (int i = 0; i < hashBytes.length; ++i) {
                hashBytes[i] = temp[400 + i];
            }
            if (hashLongBytes(hashBytes) != hashBytes(temp, 400)) {
                throw new IOException();
            }

            for (int i2 = 0; i2 < 10; ++i2) {
                for (int i = 0; i < 3; ++i) {
                    slotInfo[i2][i] = dataStream.readInt();
                }
            }

            for (int i2 = 0; i2 < 10; ++i2) {
                for (int i = 0; i < slotData[i2].length; ++i) {
                    slotData[i2][i] = dataStream.readInt();
                }
            }

            for (int i2 = 0; i2 < 10; ++i2) {
                slotTimes[i2] = dataStream.readLong();
                // Rebuilds each slot's date text from its stored timestamp.
                slotDates[i2] = formatDate(slotTimes[i2]);
            }
        } catch (Exception e) {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception eee) {
            }

            try {
                RecordStore.deleteRecordStore(resourceNames[0]);
            } catch (Exception ee) {
            }
        }

        finally {
            try {
                if (dataStream != null) {
                    dataStream.close();
                }
                if (byteStream != null) {
                    byteStream.close();
                }
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Closes the player and clears playerReady so the next playback call rebuilds it from
     * musicData.
     */
    public final void releasePlayer() {
        playing = false;

        try {
            if (player != null) {
                player.close();
                player = null;
            }
            playerReady = false;
        } catch (Exception e) {
        }
    }

    /**
     * Always keeps the bytes so playback can rebuild the player later. A new player is made only
     * while UltraPhoenix.running is false, and it replaces any existing one.
     */
    public final void setMusic(final byte[] bytes, final int times) {
        musicData = bytes;

        if (bytes == null || UltraPhoenix.running) {
            return;
        }

        try {
            if (player != null) {
                releasePlayer();
            }

            player = Manager.createPlayer(
                    new ByteArrayInputStream(bytes), resourceNames[6]);
            // Prefetching here gets the player ready for playMusic.
            player.prefetch();
            playerReady = true;
        } catch (Exception ee) {
        }
    }

    /**
     * Sets the loop count and starts playback, building the player first if it was released. With
     * volume control present, volume 0 skips starting, and other values set the level to volume *
     * 10. Exceptions, including a missing player, are swallowed.
     */
    public final void playMusic(final int times) {
        if (UltraPhoenix.running) {
            return;
        }
        if (!playerReady && musicData != null) {
            setMusic(musicData, times);
        }
        try {
            if (soundEnabled || volumeSupported) {
                player.setLoopCount(times);

                if (volumeSupported) {
                    if (volume != 0) {
                        VolumeControl vc = (VolumeControl) ((Controllable) player)
                                .getControl(resourceNames[5]);
                        if (vc != null) {
                            vc.setLevel(volume * 10);
                        }
                        if (player != null) {
                            player.start();
                        }
                    }
                } else if (player != null) {
                    player.start();
                }
                playing = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * If nothing is playing it delegates to playMusic. Otherwise it restarts the player after
     * reapplying the volume and leaves the loop count as it was.
     */
    public final void resumeMusic(final int times) {
        if (!playerReady && musicData != null) {
            setMusic(musicData, times);
        }
        if (!playing) {
            playMusic(times);
            return;
        }
        try {
            if (soundEnabled || volumeSupported) {
                if (volumeSupported) {
                    if (volume == 0) {
                        return;
                    }

                    VolumeControl vc = (VolumeControl) ((Controllable) player)
                            .getControl(resourceNames[5]);
                    if (vc != null) {
                        vc.setLevel(volume * 10);
                    }
                    if (player != null) {
                        player.start();
                    }
                    return;
                }

                if (player != null) {
                    player.start();
                }
            }
        } catch (Exception e) {
        }
    }

    public final void stopPlayback() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception ee) {
        }
    }

    /**
     * Counts one unit of loading work and repaints every refreshEvery ticks. With refreshEvery 0
     * it only counts.
     */
    public final void tick(final int refreshEvery) {
        ++tickCount;

        if (refreshEvery == 0 || UltraPhoenix.input == null) {
            return;
        }

        if (tickCount % refreshEvery == 0) {
            UltraPhoenix.input.repaintIfVisible();
        }
    }

    /**
     * Writes only when a value differs from the snapshot. An existing store gets its record 1
     * overwritten, and a missing one is created with a new record.
     */
    public final void saveSettingsIfChanged() {
        if (savedSound == soundEnabled && savedVibrate == vibrateOn
                && savedVolume == volume && savedDifficulty == difficulty) {
            return;
        }

        RecordStore recordStore = null;
        boolean recordExists = false;

        try {
            recordStore = RecordStore.openRecordStore(resourceNames[7], false);
            recordExists = true;
        } catch (Exception exception) {
        }

        finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }

        if (recordExists) {
            writeSettings();
        } else {
            saveSettings();
        }
    }

    /**
     * Unlike the settings version, it writes every time it is called, choosing overwrite or create
     * according to whether the store exists.
     */
    public final void saveSlotsIfChanged() {
        RecordStore recordStore = null;
        boolean recordExists = false;

        try {
            recordStore = RecordStore.openRecordStore(resourceNames[0], false);
            recordExists = true;
        } catch (Exception exception) {
        }

        finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }

        if (recordExists) {
            writeSlots();
        } else {
            saveSlots();
        }
    }

    /**
     * Reads 8 bytes as a big-endian long, the reverse of longToBytes; for example 00 00 00 00 00
     * 00 01 02 gives 258. The loaders use it to read back a stored checksum.
     */
    public long hashLongBytes(final byte[] bytes) {
        long result = 0L;

        for (int i = 0; i < bytes.length; ++i) {
            result |= (bytes[i] & 255);

            if (i != bytes.length - 1) {
                result <<= 8;
            }
        }

        return result;
    }

    /**
     * Big-endian split: byte 0 holds bits 63 to 56 and byte 7 holds bits 7 to 0.
     */
    public byte[] longToBytes(final long value) {
        final byte[] bytes = new byte[8];

        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = (byte) (value >> 8 * (7 - i) & 255L);
        }
        return bytes;
    }

    public void onIdle() {
    }

    /**
     * Builds the year followed by a zero-padded month and day with no separators. Month is
     * Calendar field 2 plus 1 because that field starts at 0, so month 3 becomes "03".
     */
    public String formatDate(final long epochTime) {
        final StringBuffer sb = new StringBuffer();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(epochTime));
        sb.append(calendar.get(1)).append("");
        final int month = calendar.get(2) + 1;
        if (month < 10) {
            sb.append(0).append(month).append("");
        } else {
            sb.append(month).append("");
        }
        if (calendar.get(5) < 10) {
            sb.append(0).append(calendar.get(5));
        } else {
            sb.append(calendar.get(5));
        }
        return sb.toString();
    }

    /**
     * Must run before any loading. It resets the flags, clears the snapshot so the first
     * saveSettingsIfChanged call writes, and fills every slot with default values and the current
     * time. It then reads the chunk tables.
     */
    public void init() {
        instance = this;
        needsLoad = true;
        soundEnabled = true;
        vibrateOn = true;

        savedSound = false;
        savedVibrate = false;
        savedVolume = 0;
        savedDifficulty = 0;

        slotInfo = new int[10][3];
        slotData = new int[10][5];
        slotTimes = new long[10];
        slotDates = new String[10];

        for (int i = 0; i < 10; ++i) {
            slotInfo[i][0] = 17;
            slotInfo[i][1] = 14;
            slotInfo[i][2] = 24;
            slotData[i][0] = 0;
            slotData[i][1] = -1;
            slotData[i][2] = 0;
            slotData[i][3] = 0;
            slotData[i][4] = 0;
            slotTimes[i] = System.currentTimeMillis();
            slotDates[i] = formatDate(slotTimes[i]);
        }

        for (int i = 0; i < Settings.pathTable.length; ++i) {
            if (Settings.pathTable[i] == 37) {
                volumeSupported = true;
            }
        }

        loadResourceTables();
    }

    /**
     * Draws a full-screen loading background and a bar filled in proportion to tickCount. The
     * expected total is first cut by a fifteenth, so total 30 gives 28, and progress is capped
     * there. The bar is 95/176 of the screen width: 95 pixels on a 176-wide screen, half filled at
     * 14 of 28 ticks.
     */
    public void drawProgressBar(final Graphics g, final int total) {
        int adjustedTotal = total - total / 15;
        int currentProgress = tickCount;

        if (adjustedTotal == 0) {
            return;
        }

        if (currentProgress > adjustedTotal) {
            currentProgress = adjustedTotal;
        }

        g.setColor(159, 36, 36);
        g.fillRect(0, 0, Settings.width, Settings.height);
        g.setColor(118, 0, 0);
        g.fillRect(0, Settings.height / 2 - 8, Settings.width, 16);

        final int barLength = Settings.width * 95 / 176;
        final int filledLength = currentProgress * barLength / adjustedTotal;

        g.setColor(255, 255, 255);
        g.drawRect(Settings.width / 2 - barLength / 2, Settings.height / 2 - 4,
                barLength - 1, 7);
        g.setColor(0, 0, 0);
        g.fillRect(Settings.width / 2 - barLength / 2 + 1, Settings.height / 2 - 4 + 1,
                barLength - 2, 6);
        g.setColor(10, 255, 122);
        g.fillRect(Settings.width / 2 - barLength / 2 + 1, Settings.height / 2 - 4 + 1,
                filledLength - 2, 6);
    }

    /**
     * Creates the store and adds the 12-byte record; a new store's first record gets id 1, which
     * loadSettings and writeSettings expect.
     */
    private void saveSettings() {
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore(resourceNames[7], true);
            final byte[] data = new byte[12];
            data[0] = (byte) (soundEnabled ? 1 : 0);
            data[1] = (byte) (vibrateOn ? 1 : 0);
            data[2] = volume;
            data[3] = difficulty;
            final byte[] hash = longToBytes(hashBytes(data, 4));
            for (int i = 0; i < hash.length; ++i) {
                data[4 + i] = hash[i];
            }
            recordStore.addRecord(data, 0, data.length);
        } catch (Exception e) {
        }

        finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Serialises the slots in the same order loadSlots reads them. The checksum of the first 400
     * bytes is then appended, giving 408 bytes.
     */
    private void saveSlots() {
        RecordStore recordStore = null;
        ByteArrayOutputStream byteStream = null;
        DataOutputStream dataStream = null;

        try {
            recordStore = RecordStore.openRecordStore(resourceNames[0], true);
            byteStream = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(byteStream);

            for (int s = 0; s < 10; ++s) {
                for (int i = 0; i < 3; ++i) {
                    dataStream.writeInt(slotInfo[s][i]);
                }
            }

            for (int s = 0; s < 10; ++s) {
                for (int i = 0; i < slotData[s].length; ++i) {
                    dataStream.writeInt(slotData[s][i]);
                }
            }

            for (int s = 0; s < 10; ++s) {
                dataStream.writeLong(slotTimes[s]);
            }

            dataStream.writeLong(hashBytes(byteStream.toByteArray(), 400));
            final byte[] bytes = byteStream.toByteArray();
            recordStore.addRecord(bytes, 0, bytes.length);
        } catch (Exception e) {
        }

        finally {
            try {
                if (dataStream != null) {
                    dataStream.close();
                }
                if (byteStream != null) {
                    byteStream.close();
                }
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the first set and position where c appears, packed as set * 1000 + position. Unknown
     * characters return 0.
     */
    private int indexOfChar(final char c) {
        for (int i = 0; i < Strings.labelStrings.length; ++i) {
            for (int j = 0; j < Strings.labelStrings[i].length(); ++j) {
                if (c == Strings.labelStrings[i].charAt(j)) {
                    return i * 1000 + j;
                }
            }
        }
        return 0;
    }

    /**
     * Reads the table file in this order: a byte count N of packed files, N int sizes, N pairs of
     * shorts giving chunk ranges, and a byte count M of chunks. Then come M stored values, M
     * buffer sizes, 4M index shorts and M UTF chunk names. Failure leaves the tables null, and
     * loadChunks then fails.
     */
    private void loadResourceTables() {
        try {
            final InputStream is = instance.getClass().getResourceAsStream(resourceNames[8]);
            final DataInputStream ds = new DataInputStream(is);

            resourceSizes = new int[ds.read()];
            for (int i = 0; i < resourceSizes.length; ++i) {
                resourceSizes[i] = ds.readInt();
            }

            chunkRanges = new int[resourceSizes.length][2];
            for (int i = 0; i < resourceSizes.length; ++i) {
                chunkRanges[i][0] = ds.readShort();
                chunkRanges[i][1] = ds.readShort();
            }

            chunkSizes = new int[ds.read()][2];
            for (int i = 0; i < chunkSizes.length; ++i) {
                chunkSizes[i][1] = ds.readUnsignedShort();
            }

            int i = 0;

            while (i < chunkSizes.length) {
                chunkSizes[i][0] = ds.readUnsignedShort();
                ++i;
            }

            charWidths = new int[chunkSizes.length * 4];

            for (i = 0; i < charWidths.length; ++i) {
                charWidths[i] = ds.readUnsignedShort();
            }

            chunkNames = new String[charWidths.length / 4];

            for (i = 0; i < chunkNames.length; ++i) {
                chunkNames[i] = ds.readUTF();
            }

            ds.close();
        } catch (Exception ee) {
        }
    }

    /**
     * Overwrites record 1. If that fails, for example because the record is missing, the store is
     * deleted and recreated through saveSettings.
     */
    private void writeSettings() {
        RecordStore recordStore = null;
        int r = 0;

        try {
            recordStore = RecordStore.openRecordStore(resourceNames[7], true);
            final byte[] data = new byte[12];
            data[0] = (byte) (soundEnabled ? 1 : 0);
            data[1] = (byte) (vibrateOn ? 1 : 0);
            data[2] = volume;
            data[3] = difficulty;
            final byte[] hash = longToBytes(hashBytes(data, 4));
            for (int i = 0; i < hash.length; ++i) {
                data[4 + i] = hash[i];
            }
            recordStore.setRecord(1, data, 0, data.length);
        } catch (Exception e) {
            r = 1;
        }

        finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }

        if (r != 0) {
            try {
                RecordStore.deleteRecordStore(resourceNames[7]);
            } catch (Exception ee) {
            }
            saveSettings();
        }
    }

    /**
     * Same 408-byte layout as saveSlots, but it overwrites record 1 and falls back to deleting the
     * store and calling saveSlots on failure.
     */
    private void writeSlots() {
        RecordStore recordStore = null;
        ByteArrayOutputStream byteStream = null;
        DataOutputStream dataStream = null;
        int r = 0;

        try {
            recordStore = RecordStore.openRecordStore(resourceNames[0], true);
            byteStream = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(byteStream);

            for (int s = 0; s < 10; ++s) {
                for (int i = 0; i < 3; ++i) {
                    dataStream.writeInt(slotInfo[s][i]);
                }
            }

            for (int s = 0; s < 10; ++s) {
                for (int i = 0; i < slotData[s].length; ++i) {
                    dataStream.writeInt(slotData[s][i]);
                }
            }

            for (int s = 0; s < 10; ++s) {
                dataStream.writeLong(slotTimes[s]);
            }

            dataStream.writeLong(hashBytes(byteStream.toByteArray(), 400));
            final byte[] bytes = byteStream.toByteArray();
            recordStore.setRecord(1, bytes, 0, bytes.length);
        } catch (Exception e) {
            r = 1;
        }

        finally {
            try {
                if (dataStream != null) {
                    dataStream.close();
                }
                if (byteStream != null) {
                    byteStream.close();
                }
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }

        if (r != 0) {
            try {
                RecordStore.deleteRecordStore(resourceNames[0]);
            } catch (Exception ee) {
            }
            saveSlots();
        }
    }

    /**
     * Skips exactly dataSize bytes, repeating because skip may skip fewer bytes than asked.
     */
    private void skipFully(final DataInputStream dataInputStream, final int dataSize)
            throws IOException {
        long skipped = 0L;
        long skippedNow = 0L;

        do {
            skippedNow = dataInputStream.skip(dataSize - skipped);
            skipped += skippedNow;
        } while (skippedNow != -1L && skipped < dataSize);
    }

    /**
     * A one-character string has that character XORed with 0x76; longer strings pass through as
     * characters.
     */
    private static char[] stringToChars(final String name) {
        final char[] chars = name.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x76;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position mod 5, using five fixed keys
     * that repeat.
     */
    private static String xorDecode(final char[] list) {
        final char[] chars = list;
        int size = chars.length;

        for (int i = 0; i < size; ++i) {
            final char[] array = chars;
            final int n = i;
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 118;
                    break;
            }
            array[n] = (char) (array[n] ^ key);
        }

        return new String(chars);
    }
}
