/*
 * Serves as the one shared helper of a MIDP game: it loads packed resource data and string tables,
 * draws bitmap-font text, numbers and a progress bar, stores settings and eight save slots with
 * their images in RMS record stores, and drives one music player. getInstance creates the object
 * once, and init then sets slot defaults and reads the resource tables through loadTables, which
 * loadRecords needs before it can find any record. Each stored record carries an 8-byte big-endian
 * checksum from checksum, written with longToBytes and checked with bytesToLong, and a load that
 * fails the check or the read deletes that store. The loaders and advanceFrame share frameCounter
 * and loadProgress, which feed drawProgressBar and the periodic verifyLicense calls.
 */
package com.calvora.utility;

import com.calvora.UltraPhoenix;
import com.calvora.ui.StringTable;
import com.calvora.ui.Config;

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

public class GameUtility {
	public static boolean paused = true;
	public static boolean loaded = false;
	/**
	 * Stored as byte 1 of the settings record; vibrate2 also needs it to be true.
	 */
	public static boolean soundEnabled = true;

	private static GameUtility instance = null;

	/**
	 * Returns the shared object and creates it on the first call. The instanceof test fails only
	 * for a null parent, because any other argument already has the declared type, so null gets a
	 * SecurityException.
	 */
	public static final GameUtility getInstance(UltraPhoenix parent)
			throws SecurityException {
		if (!(parent instanceof UltraPhoenix)) {
			throw new SecurityException();
		}

		if (instance == null) {
			instance = new GameUtility();
		}

		return instance;
	}

	/**
	 * Builds a 64-bit check value over value[0] to value[endIndex - 1] from three running sums:
	 * hash1 adds 2609 times (byte + 1), hash2 adds hash1 and hash3 adds hash2, so both the bytes
	 * and their order count. Indices that are nonzero multiples of 2099 are left out, and endIndex
	 * must not exceed value.length. Example: a single zero byte gives 2610 for all three sums, so
	 * the result is 2610 + (2610 << 21) + (2610 << 42).
	 */
	public final long checksum(byte[] value, int endIndex) {
		long hash1 = 1L;
		long hash2 = 0L;
		long hash3 = 0L;

		for (int i = 0; i < endIndex; ++i) {
			if (i != 0 && i %2099 == 0) {
				continue;
			}

			hash1 += (2609 * (value[i] + 1));
			hash2 += hash1;
			hash3 += hash2;

			if (i > endIndex + 7) {
				long hash = (hash3 % 2097143) << 20;
				hash += ((hash2 % 2097143) << 43);
				hash += (hash1 % 2097143);

				return hash;
			}
		}

		// Each sum is taken modulo 2097229 and shifted to bit 0, 21 or 42 before the three are
		// added.
		return ((hash3 % 2097229) << 0) + ((hash2 % 2097229) << 21)
				+ ((hash1 % 2097229) << 42);
	}

	/**
	 * Uses the same three-sum scheme as checksum over the chars of every string in order, with
	 * multiplier 2557, and skips positions in a string that are nonzero multiples of 1999. The
	 * moduli and bit positions differ from checksum. An empty array leaves hash1 at 1 and the
	 * other sums at 0, so the result is 1, and a null element throws NullPointerException.
	 */
	public final long hashStrings(String[] value) {
		long hash1 = 1L;
		long hash2 = 0L;
		long hash3 = 0L;

		for (int j = 0; j < value.length; ++j) {
			for (int i = 0; i < value[j].length(); ++i) {
				if (i != 0 && i %1999 == 0) {
					continue;
				}

				hash1 += (2557 * (value[j].charAt(i) + 1));
				hash2 += hash1;
				hash3 += hash2;

				if (i > value[j].length() + 3) {
					long hash = (hash3 % 2096599) << 19;
					hash += ((hash2 % 2096599) << 40);
					hash += ((hash1 % 2096599) << 0);

					return hash;
				}
			}
		}

		return ((hash3 % 2095081) << 43) + ((hash2 % 2095081) << 22)
				+ ((hash1 % 2095081) << 0);
	}

	/**
	 * Reads the bytes as one big-endian number. Each byte is masked to 0 to 255 so that negative
	 * bytes don't sign-extend. Example: {1, 2} gives (1 << 8) | 2 = 258. An empty array gives 0,
	 * and with more than 8 bytes the leading ones are shifted out.
	 */
	public long bytesToLong(byte[] value) {
		long longValue = 0L;

		for (int i = 0; i < value.length; ++i) {
			longValue |= (value[i] & 0xFF);

			if (i != value.length - 1) {
				longValue <<= 8;
			}
		}

		return longValue;
	}

	public static final int passThrough(int value) {
		return value;
	}

	private GameUtility() {
		// loading progress

		loadProgress = 0;

		// font data

		glyphImages = new Image[StringTable.labels.length];

		// load data

		emptyBytes = new byte[] {};

		// game data

		saveNeeded = true;
		musicOn = true;
		musicPlaying = false;
		vibrateEnabled = false;

		// media data

		playerReady = false;

		// progress data

		frameDelay = 5;

		// size data

		pageSize = 4;
		// A settings record holds pageSize = 4 bytes (music, sound, volume, difficulty) and an
		// 8-byte checksum. saveBlockSize is the slot body: 8 slots of 3 stat ints (96 bytes), 8
		// rows of 5 slotData ints (160 bytes) and 8 long timestamps (64 bytes), 320 in all.
		saveBlockSize = 320;
		lineHeight = 4;
		spaceSize = 3;

		// state data

		stateIdle = 0;
		stateRunning = 1;
		stateDone = 2;
		difficulty = -1;
		// playMusic sets the level to volume * 10, so this default gives 50.
		volume = 5;
	}

	/**
	 * Resets the sound flags and the saved-settings snapshot, creates eight default slots stamped
	 * with the current time, and reads the resource tables. It must run before loadRecords, the
	 * slot methods or a settings save, because they all use what is built here; calling it again
	 * discards any slots already loaded.
	 */
	public void init() {
		int n = 8;

		instance = this;

		// state data

		saveNeeded = true;
		musicOn = true;
		soundEnabled = true;

		// log data

		savedMusicOn = false;
		savedSoundOn = false;
		savedVolume = 0;
		savedDifficulty = 0;

		// slot data

		slotStats = new int[n][3];
		// Each row has pageSize + 1 = 5 ints. Column 1 holds the slot's image store index, 0 to 7,
		// or -1 for none, and column 2 holds the image's byte length.
		slotData = new int[n][pageSize + 1];
		slotTimes = new long[n];
		slotLabels = new String[n];

		for (int i = 0; i < n; ++i) {
			slotStats[i][0] = 17;
			slotStats[i][1] = 14;
			slotStats[i][2] = 24;
			slotData[i][0] = 0;
			slotData[i][1] = -1;
			slotData[i][2] = 0;
			slotData[i][3] = 0;
			slotData[i][4] = 0;
			slotTimes[i] = System.currentTimeMillis();
			slotLabels[i] = formatDate(slotTimes[i]);
		}

		// marker code 37 sets the flag

		for (int i = 0; i < Config.markerCodes.length; ++i) {
			if (Config.markerCodes[i] == 37) {
				vibrateEnabled = true;

				break;
			}
		}

		// load strings and tables

		loadTables();
	}

	/**
	 * Fills the screen, then draws a bordered bar whose green part grows with frameCounter against
	 * a total of frames - frames / 15. Example: frames 150 gives a total of 140, and with
	 * frameCounter 70 the fill is 70 * width / 140 - 2, which is half the bar less the two border
	 * pixels. frames 0 draws nothing, and the clamp below keeps the fill inside the border.
	 */
	public void drawProgressBar(Graphics g, int frames) {
		int x = 95;
		int n = 4;
		int m = 15;

		// calculate progress

		int progress = frameCounter;
		int total = frames - frames / m;

		if (total == 0) {
			return;
		}

		if (progress > total) {
			progress = total;
		}

		// draw background

		g.setColor(159, 36, 36);
		g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);

		// draw title

		g.setColor(118, 0, 0);
		g.fillRect(0, Config.screenHeight / 2 - n * 2, Config.screenWidth,
				n * 4);

		// draw border

		final int width = Config.screenWidth * x / 176;

		// The bar is 95/176 of the screen width, for example 95 pixels on a 176-pixel screen, and
		// 2 * n = 8 pixels tall around the vertical center.
		g.setColor(255, 255, 255);
		g.drawRect(Config.screenWidth / 2 - width / 2, Config.screenHeight / 2
				- n, width - 1, n + n - 1);

		// draw background

		g.setColor(0, 0, 0);
		g.fillRect(Config.screenWidth / 2 - width / 2 + 1,
				Config.screenHeight / 2 - n + 1, width - 2, n + n - 2);

		// draw progress

		g.setColor(10, 255, 122);
		// At progress 0 the width is -2, and fillRect draws nothing for a width of zero or less.
		g.fillRect(
				Config.screenWidth / 2 - width / 2 + 1,
				Config.screenHeight / 2 - n + 1,
				(progress * width / total) - 2,
				n + n - 2
		);
	}

	/**
	 * Deletes the image store of slot 7 when one is recorded and marks the entry empty in memory
	 * only, so a later ensureSlotStore call is what writes this out. If the delete throws, the
	 * entry keeps its index.
	 */
	public void clearAutoSlot() {
		if (Config.enabled) {
			try {
				if (instance.slotData[7][1] != -1) {
					RecordStore.deleteRecordStore(strings[3] + instance.slotData[7][1]);
					instance.slotData[7][1] = -1;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns a thumbnail of image store index, or null. The record must be exactly size image
	 * bytes followed by their checksum. A missing store, a wrong length, a checksum mismatch or
	 * undecodable data deletes the store. An index outside 0 to 7, or Config.enabled being false,
	 * returns null without touching storage.
	 */
	public Image loadSlotImage(int index, int size) {
		if (Config.enabled) {
			if ((index < 0) || (index >= 8))
				return null;

			RecordStore recordStore = null;

			try {
				int n = 0;
				int c = 0;
				int l = 0;
				byte[] buffer = new byte[size + 8];
				recordStore = RecordStore.openRecordStore(strings[3] + index, false);

				do {
					// getRecord copies record 1 to offset 0 and returns its length. A record of
					// exactly size + 8 bytes makes n equal the buffer length after one read, which
					// ends the loop.
					c = recordStore.getRecord(1, buffer, 0);

					n = n + c;

					++l;
				} while ((c != -1) && (n < buffer.length) && (l <= buffer.length));

				if (n != buffer.length) {
					throw new RecordStoreException();
				}

				byte[] checkBytes = new byte[8];

				for (int j = 0; j < checkBytes.length; ++j) {
					checkBytes[j] = buffer[(size + j)];
				}

				// Covers only the image bytes, which matches what saveSlot computed before it
				// appended the check value.
				if (bytesToLong(checkBytes) != checksum(buffer, size)) {
					throw new IOException();
				}

				return thumbnail(Image.createImage(buffer, 0, buffer.length - 8));
			} catch (Exception e) {
				// The store is closed first because RMS will not delete an open store. The second
				// close in finally then fails and is ignored.
				try {
					if (recordStore != null)
						recordStore.closeRecordStore();
				} catch (Exception e2) {
				}

				try {
					RecordStore.deleteRecordStore(strings[3] + index);
				} catch (Exception e2) {
				}
			} finally {
				try {
					if (recordStore != null)
						recordStore.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}

		return null;
	}

	/**
	 * Fills result[0] to result[7], so result needs at least 8 elements. A slot whose image fails
	 * to load is marked empty, and if any slot was, the slot record is rewritten once through
	 * ensureSlotStore.
	 */
	public void loadSlotImages(Image[] result) {
		if (Config.enabled) {
			if (result == null) {
				return;
			}

			int j = 0;

			for (int i = 0; i < 8; ++i) {
				result[i] = null;

				if (slotData[i][1] != -1) {
					result[i] = loadSlotImage(
							slotData[i][1],
							slotData[i][2]
					);

					if (result[i] == null) {
						slotData[i][1] = -1;
						slotData[i][2] = 0;
						j = 1;
					}
				}

				// With interval 1, every slot calls verifyLicense whenever a driver exists.
				advanceFrame(1);
			}

			if (j != 0) {
				ensureSlotStore();
			}

			System.gc();
		}
	}
	
	/**
	 * Counts one progress step and, for a nonzero interval, calls verifyLicense on every
	 * interval-th count. Example: interval 3 calls it when frameCounter reaches 3, 6 and 9.
	 * Interval 0, or a null driver, only counts.
	 */
	public final void advanceFrame(int interval) {
    	++frameCounter;
    	
    	if ((interval != 0) && (UltraPhoenix.driver != null)) {
    		if ((frameCounter % interval) == 0) {
    			UltraPhoenix.driver.verifyLicense();
    		}
    	}
    }
	
	/**
	 * Treats StringTable.labels as one string laid end to end. Example: for labels of length 10
	 * and 5, index 12 first drops 10 and then returns char 2 of the second label. A negative
	 * index, or one past the total length, gives 'A'.
	 */
	public final char charAtIndex(int index) {
        if (index < 0) {
            return 'A';
        }

        for (int j = 0; j < StringTable.labels.length; ++j) {
            if (index >= StringTable.labels[j].length()) {
                index -= (StringTable.labels[j].length());
            } else {
                return StringTable.labels[j].charAt(index);
            }
        }

        return 65;
    }
	
	/**
	 * Gives the x offset of glyph index inside a page's glyph strip, the sum of the widths before
	 * it. An index past the row gives the whole row's width.
	 */
	public final int widthBefore(int cell, int index) {
        int width = 0;

        for (int i = 0; i < StringTable.emptyMatrix[cell].length; ++i) {
            if (i >= index) {
                break;
            }

            width += (StringTable.emptyMatrix[cell][i]);
        }

        return width;
    }

	/**
	 * Resizes by nearest neighbour to 106 wide by 80 high. Output pixel i sits at column i % 106
	 * and row i / 106 and copies source column col * width / 106 from source row row * height /
	 * 80. Example: for a 212 by 160 source, output (10, 5) copies (20, 10). A smaller source is
	 * enlarged by repeating pixels.
	 */
	public final Image thumbnail(Image source) {
		int n = 80;
		int m = 106;

		if (source == null) {
			return null;
		}

		final int originalWidth = source.getWidth();
		final int originalHeight = source.getHeight();
		final int[] originalPixels = new int[originalWidth * originalHeight];
		source.getRGB(originalPixels, 0, originalWidth, 0, 0, originalWidth,
				originalHeight);
		final int[] thumbnailPixels = new int[m * n];

		for (int i = 0; i < thumbnailPixels.length; ++i) {
			thumbnailPixels[i] = originalPixels[(i % m) * originalWidth / m
					+ (i / m) * originalHeight / n * originalWidth];
		}

		return Image.createRGBImage(thumbnailPixels, m, n, false);
	}

	/**
	 * Deletes the settings store, the slot store and all eight image stores. Each delete has its
	 * own try, so a missing store doesn't stop the rest.
	 */
	public final void deleteAllRecords() {
    	try {
    		RecordStore.deleteRecordStore(strings[2]);
    	} catch (Exception e) {
    	}

    	try {
    		RecordStore.deleteRecordStore(strings[1]);
    	} catch (Exception e) {
    	}
    	
    	for (int i = 0; i < 8; ++i) {
    		try {
        		RecordStore.deleteRecordStore(strings[3] + i);
        	} catch (Exception e) {
        	}
    	}
    }

	/**
	 * Draws exactly digits decimal digits, leading zeros included, from glyph page 2. The glyph
	 * for digit d is cut at d times the width of glyph 0, so the strip must lay out the digits at
	 * that stride. Higher digits are dropped, so 1234 drawn with 3 digits shows 234.
	 */
	public final void drawNumber(Graphics g, int number, int digits, int x, int y) {
        if (g == null) {
            return;
        }

        int offset = 0, digit = 0, base = 1;

        for (int i = 0; i < digits; ++i) {
            base *= 10;
        }

        for (int i = 0; i < digits; ++i) {
            // Example for number 507 with 3 digits: base 1000 gives (507 - 7) / 100 = 5, base 100
            // gives (7 - 7) / 10 = 0 and base 10 gives 7.
            digit = (((number % base) - (number % (base / 10))) / (base / 10));

            // The clip leaves a window one glyph wide, and the strip is drawn shifted so that
            // digit falls inside it; anchor 20 is TOP | LEFT.
            g.setClip(x + offset, y + StringTable.emptyIntsAlt[2], StringTable.emptyMatrix[2][digit], StringTable.emptyInts[2]);
            g.drawImage(glyphImages[2], x + offset - (digit * StringTable.emptyMatrix[2][0]), y + StringTable.emptyIntsAlt[2], 20);

            offset += (StringTable.emptyMatrix[2][digit]);
            base /= 10;
        }

        g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
    }

	/**
	 * Draws text with the bitmap font. Each char is found by findCharIndex, its page's strip is
	 * drawn shifted left by widthBefore under a clip one glyph wide, and x then advances by that
	 * glyph's width. A space advances 5 pixels, and a char found in no label draws as the first
	 * glyph of page 0.
	 */
	public final void drawText(Graphics g, String string, int x, int y) {
        if ((g == null) || (string == null) || (glyphImages == null)) {
            return;
        }

        int width = 0, marker = -1;

        for (int i = 0; i < string.length(); ++i) {
            if (string.charAt(i) == '~') {
                marker = i;

                break;
            }
        }

        // a '~' splits the text into two centered lines
        if (marker != -1) {
            // Both halves are centered on the width of the whole string, and with lineHeight 4
            // they land at y - 6 and y + 6. Only the first '~' splits here, and the recursive call
            // splits any later '~' again.
            width = textWidth(string);

            final int firstWidth = textWidth(string.substring(0, marker));
            final int secondWidth = textWidth(string.substring(marker + 1, string.length()));

            drawText(g, string.substring(0, marker), x + width / 2 - firstWidth / 2, y - lineHeight * 2 + 2);
            drawText(g, string.substring(marker + 1, string.length()), x + width / 2 - secondWidth / 2, y + lineHeight * 2 - 2);
            return;
        }

        int index = 0;
        int page = 0;
        int letter = 0;

        for (int i = 0; i < string.length(); ++i) {
            if (string.charAt(i) == ' ') {
                width += (5);

                continue;
            }

            index = (findCharIndex(string.charAt(i)));
            page = (index / 1000);
            letter = (index % 1000);

            if (glyphImages[page] != null) {
                g.setClip(x + width, y + StringTable.emptyIntsAlt[page], StringTable.emptyMatrix[page][letter], StringTable.emptyInts[page]);
                g.drawImage(glyphImages[page], x + width - (widthBefore(page, letter)), y + StringTable.emptyIntsAlt[page], 20);
            }

            width += (StringTable.emptyMatrix[page][letter]);
        }

        // Restores the full-screen clip so that later drawing isn't cut to the last glyph.
        g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
    }

	/**
	 * Returns an array of exactly size bytes taken from the resource. When read returns -1 the
	 * loop stops, so a shorter resource leaves zeros at the end. Exceptions are swallowed, so
	 * callers can't tell a short read from a full one; the result is null only for a negative
	 * size.
	 */
	public final byte[] readResource(String path, int size) {
		byte[] result = null;

		try {
			final InputStream is = this.getClass().getResourceAsStream(path);
			final DataInputStream dis = new DataInputStream(is);
			int n = 0;
			int c = 0;

			result = new byte[size];

			do {
				c = dis.read(result, n, result.length - n);

				n = n + c;
			} while ((c != -1) && (n < result.length));

			dis.close();
		} catch (Exception localException) {
		}

		return result;
	}
	
	/**
	 * Encodes a char as page * 1000 + position in StringTable.labels, so each label must stay
	 * under 1000 chars. Example: char 7 of label 2 gives 2007. The first match wins, and an
	 * unknown char gives 0.
	 */
	private final int findCharIndex(char c) {
        for (int i = 0; i < StringTable.labels.length; ++i) {
            for (int j = 0; j < StringTable.labels[i].length(); ++j) {
                if (c == StringTable.labels[i].charAt(j)) {
                    return (i * 1000 + j);
                }
            }
        }

        return 0;
    }

	/**
	 * Loads the resource tables that describe the packed data files.
	 */
	private void loadTables() {
		try {
			final InputStream is = this.getClass().getResourceAsStream(strings[6]);
			final DataInputStream dis = new DataInputStream(is);

			// The file opens with a one-byte count of data files, followed by one int per file
			// giving its byte total and a pair of shorts per file giving the first and last record
			// index it holds.
			recordCounts = new int[dis.read()];

			for (int i = 0; i < recordCounts.length; ++i) {
				recordCounts[i] = dis.readInt();
			}

			recordRanges = new int[recordCounts.length][2];

			for (int i = 0; i < recordCounts.length; ++i) {
				recordRanges[i][0] = dis.readShort();
				recordRanges[i][1] = dis.readShort();
			}

			// Next come a one-byte record count R, R check values for column 1 and then R byte
			// sizes for column 0, in that order.
			recordSizes = new int[dis.read()][2];

			for (int i = 0; i < recordSizes.length; ++i) {
				recordSizes[i][1] = dis.readUnsignedShort();
			}

			for (int i = 0; i < recordSizes.length; ++i) {
				recordSizes[i][0] = dis.readUnsignedShort();
			}

			// There are four shorts per record: two pairs of (index * 10 + type, length) that
			// loadRecords walks.
			charWidths = new int[recordSizes.length * 4];

			for (int i = 0; i < charWidths.length; ++i) {
				charWidths[i] = dis.readUnsignedShort();
			}

			// The names come last, one per record. An exception anywhere is swallowed and leaves
			// the later tables unset.
			recordNames = new String[charWidths.length / 4];

			for (int i = 0; i < recordNames.length; ++i) {
				recordNames[i] = dis.readUTF();
			}

			dis.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Measures text the same way drawText advances: 5 pixels per space, nothing for '~' and the
	 * glyph width for any other char. Example: "ab c" with glyph widths 6, 7 and 8 gives 26. null
	 * gives 0.
	 */
	public final int textWidth(String string) {
        if (string == null) {
            return 0;
        }

        int width = 0;
        int index = 0;
        int page = 0;
        int letter = 0;

        for (int i = 0; i < string.length(); ++i) {
            if (string.charAt(i) == ' ') {
                width += (5);

                continue;
            }

            if (string.charAt(i) == '~') {
                width += (0);

                continue;
            }

            index = (findCharIndex(string.charAt(i)));
            page = (index / 1000);
            letter = (index % 1000);

            width += (StringTable.emptyMatrix[page][letter]);
        }

        return width;
    }
	
	/**
	 * Returns null for null input or for bytes the platform can't decode; clearing bytes below
	 * affects only the local parameter.
	 */
	public final Image createImageFromBytes(byte[] bytes) {
		if (bytes == null) {
			return null;
		}

		Image image = null;

		try {
			if (bytes != null) {
				image = Image.createImage(bytes, 0, bytes.length);
				bytes = null;
			}
		} catch (Exception localException) {
		}

		return image;
	}
    
    /**
     * Pulls one named record out of the packed data and decodes it. It returns null for a null or
     * empty name, an unknown name or undecodable bytes. The arguments make loadRecords call
     * advanceFrame(1) once per chunk.
     */
    public final Image loadImageFromRecord(String path) {
		Image image = null;

		try {
			if ((path == null) || (path.length() == 0)) {
				return null;
			}

			final byte[][] data = loadRecords(
					new String[] { path }, true, 1, false,
					0L, 0, 0
			);

			if (data[0] != null) {
				image = Image.createImage(data[0], 0, data[0].length);

				data[0] = null;
			}
		} catch (Exception localException) {
		}

		return image;
	}
    
    public final Image loadImageFile(String path) {
		Image image = null;

		try {
			image = Image.createImage(path);
		} catch (Exception localException) {
		}

		return image;
	}
    
    /**
     * Reads groups, each a short count, that many UTF strings and then the group's hashStrings
     * value. A mismatch calls resetGame, but reading goes on. When licensed is true, the third
     * group is read past and the sixth fills cacheDo; otherwise the third fills cacheDo and
     * reading stops after the fifth. frameCounter advances once whether or not reading succeeds.
     */
    public final void loadRecordSet(int index) {
		DataInputStream dis = null;
		final boolean licensed = Config.voidValue == 50703;

		try {
			dis = new DataInputStream(this.getClass().getResourceAsStream(
					"" + StringTable.titles[index] + strings[4]
			));

			String[] strings1 = new String[dis.readShort()];

			for (int j = 0; j < strings1.length; ++j) {
				// Each string overwrites cache[index], so only the group's last string remains
				// there, while strings1 keeps the whole group for the hash check.
				StringTable.cache[index] = dis.readUTF();
				strings1[j] = StringTable.cache[index];
			}

			if (instance.hashStrings(strings1) != dis.readLong()) {
				UltraPhoenix.resetGame();
			}

			StringTable.cacheFor[index] = new String[dis.readShort()];

			for (int j = 0; j < StringTable.cacheFor[index].length; ++j) {
				StringTable.cacheFor[index][j] = dis.readUTF();
			}

			if (instance.hashStrings(StringTable.cacheFor[index]) != dis.readLong()) {
				UltraPhoenix.resetGame();
			}

			if (licensed) {
				final short count = dis.readShort();

				for (int j = 0; j < count; ++j) {
					dis.readUTF();
				}

				dis.readLong();
			} else {
				StringTable.cacheDo[index] = new String[dis.readShort()];

				for (int j = 0; j < StringTable.cacheDo[index].length; ++j) {
					StringTable.cacheDo[index][j] = dis.readUTF();
				}

				if (instance.hashStrings(StringTable.cacheDo[index]) != dis
						.readLong()) {
					UltraPhoenix.resetGame();
				}
			}

			StringTable.cacheIf[index] = new String[dis.readShort()];

			for (int j = 0; j < StringTable.cacheIf[index].length; ++j) {
				StringTable.cacheIf[index][j] = dis.readUTF();
			}

			if (instance.hashStrings(StringTable.cacheIf[index]) != dis.readLong()) {
				UltraPhoenix.resetGame();
			}

			StringTable.cacheA[index] = new String[dis.readShort()];

			for (int j = 0; j < StringTable.cacheA[index].length; ++j) {
				StringTable.cacheA[index][j] = dis.readUTF();
			}

			if (instance.hashStrings(StringTable.cacheA[index]) != dis.readLong()) {
				UltraPhoenix.resetGame();
			}

			if (licensed) {
				StringTable.cacheDo[index] = new String[dis.readShort()];

				for (int j = 0; j < StringTable.cacheDo[index].length; ++j) {
					StringTable.cacheDo[index][j] = dis.readUTF();
				}

				if (instance.hashStrings(StringTable.cacheDo[index]) != dis
						.readLong()) {
					UltraPhoenix.resetGame();
				}
			}
		} catch (final UTFDataFormatException e) {
			// Malformed UTF also resets the game, while other exceptions leave the tables partly
			// filled.
			UltraPhoenix.resetGame();
		} catch (Exception e) {
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
			} catch (Exception e) {
			}
		}

		frameCounter++;
	}
    
    /**
     * Reads the settings record of pageSize bytes plus checksum. On success it copies the values
     * into the saved snapshot, so saveSettingsIfChanged finds nothing to write, and it clears
     * saveNeeded. Any failure deletes the settings store and keeps the current values.
     */
    public final void loadSettings() {
		RecordStore recordStore = null;

		try {
			recordStore = RecordStore.openRecordStore(strings[2], false);

			final byte[] buffer = new byte[pageSize + 8];
			int n = 0;
			int c = 0;
			int l = 0;

			do {
				c = recordStore.getRecord(1, buffer, 0);

				n = n + c;

				++l;
			} while ((c != -1) && (n < buffer.length) && (l <= buffer.length));

			if (n != buffer.length) {
				throw new RecordStoreException();
			}

			final byte[] checkBytes = new byte[8];

			for (int j = 0; j < checkBytes.length; ++j) {
				checkBytes[j] = buffer[(pageSize + j)];
			}

			if (bytesToLong(checkBytes) != checksum(buffer, pageSize)) {
				throw new IOException();
			}

			// Any nonzero byte counts as on, and volume and difficulty are read as signed bytes.
			musicOn = (buffer[0] != 0);
			soundEnabled = (buffer[1] != 0);
			volume = buffer[2];
			difficulty = buffer[3];
			savedMusicOn = musicOn;
			savedSoundOn = soundEnabled;
			savedVolume = volume;
			savedDifficulty = difficulty;
			saveNeeded = false;
		} catch (Exception e) {
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception e2) {
			}

			try {
				RecordStore.deleteRecordStore(strings[2]);
			} catch (Exception e2) {
			}
		} finally {
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}
	}
    
    /**
     * Replaces record 1 of the settings store. On failure the store is deleted and saveSlotsRecord
     * adds the record again; RMS numbers the first record of a new store 1, so loadSettings finds
     * it there.
     */
    private void writeSettingsRecord() {
        RecordStore recordStore = null;
        boolean bl = false;

        try {
            byte[] bs = null;
            bs = (new byte[(pageSize + 8)]);
            recordStore = (RecordStore.openRecordStore(strings[2], true));
            bs[0] = (musicOn ? ((byte) 1) : (byte) 0);
            bs[1] = (soundEnabled ? ((byte) 1) : (byte) 0);
            bs[2] = (volume);
            bs[3] = (difficulty);

            final byte[] checkBytes = longToBytes(checksum(bs, pageSize));

            for (int m = 0; m < checkBytes.length; ++m) {
                bs[(pageSize + m)] = (checkBytes[m]);
            }

            recordStore.setRecord(1, bs, 0, bs.length);
        } catch (Exception ex) {
            bl = (true);
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                    recordStore = (null);
                }
            } catch (Exception ex) {
            }
        }

        if (bl) {
            try {
                RecordStore.deleteRecordStore(strings[2]);
            } catch (Exception ex) {
            }
            saveSlotsRecord();
        }
    }
    
    /**
     * Replaces record 1 of the slot store with stats, then slotData rows, then timestamps, which
     * is 320 bytes, plus their checksum for 328 in all. The order must match loadSettings2. On
     * failure the store is deleted and saveSlots writes it again.
     */
    private void writeSlots() {
        RecordStore recordStore = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        boolean bl = false;

        try {
            recordStore = RecordStore.openRecordStore(strings[1], true);
            baos = (new ByteArrayOutputStream());
            dos = new DataOutputStream(baos);

            for (int m = 0; m < 8; ++m) {
                for (int k = 0; k < 3; ++k) {
                   dos.writeInt(slotStats[m][k]);
                }
            }

            for (int j = 0; j < 8; ++j) {
                for (int k = 0; k < slotData[j].length; ++k) {
                    dos.writeInt(slotData[j][k]);
                }
            }

            for (int i = 0; i < 8; ++i) {
                dos.writeLong(slotTimes[i]);
            }

            // At this point the stream holds only the 320 body bytes. Changing the slot count or
            // the width of slotData means changing 320 here and in loadSettings2.
            dos.writeLong(checksum(baos.toByteArray(), saveBlockSize));

            // Taken again so that the array includes the checksum.
            final byte[] bs = baos.toByteArray();

            recordStore.setRecord(1, bs, 0, bs.length);
        } catch (Exception ex) {
            bl = (true);
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                    dos = null;
                }

                if (baos != null) {
                    baos.close();
                    baos = null;
                }

                if (recordStore != null) {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
            } catch (Exception ex) {
            }
        }

        if (bl) {
            try {
                RecordStore.deleteRecordStore(strings[1]);
            } catch (Exception ex) {
            }
            saveSlots();
        }
    }
    
    /**
     * Builds the same 12-byte settings record but adds it as a new record, so it serves a store
     * that doesn't exist yet or was just deleted. Failures are ignored.
     */
    private void saveSlotsRecord() {
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore(strings[2], true);

            final byte[] writeBytes = new byte[pageSize + 8];

            writeBytes[0] = musicOn ? (byte) 1 : (byte) 0;
            writeBytes[1] = soundEnabled ? (byte) 1 : (byte) 0;
            writeBytes[2] = volume;
            writeBytes[3] = difficulty;

            final byte[] checkBytes = longToBytes(checksum(writeBytes,
                    pageSize));

            for (int j = 0; j < checkBytes.length; ++j) {
                writeBytes[(pageSize + j)] = checkBytes[j];
            }

            recordStore.addRecord(writeBytes, 0, writeBytes.length);
        } catch (Exception e) {
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Adds the same 328-byte slot record as writeSlots as a new record, for a missing or just
     * deleted store. Failures are ignored.
     */
    private void saveSlots() {
        RecordStore recordStore = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        try {
            recordStore = RecordStore.openRecordStore(strings[1], true);
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            for (int j = 0; j < 8; ++j) {
                for (int k = 0; k < 3; ++k) {
                    dos.writeInt(slotStats[j][k]);
                }
            }

            for (int i = 0; i < 8; ++i) {
                for (int j = 0; j < slotData[i].length; ++j) {
                    dos.writeInt(slotData[i][j]);
                }
            }

            for (int j = 0; j < 8; ++j) {
                dos.writeLong(slotTimes[j]);
            }

            dos.writeLong(checksum(baos.toByteArray(), saveBlockSize));

            final byte[] writeBytes = baos.toByteArray();

            recordStore.addRecord(writeBytes, 0, writeBytes.length);
        } catch (Exception e) {
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }

                if (baos != null) {
                    baos.close();
                }

                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

	/**
	 * Stores bytes with their checksum in the lowest image store index that no other slot uses,
	 * and records that index and the length in slotData in memory only. Example: if slots 0 and 2
	 * use indices 0 and 1, saving slot 5 picks index 2.
	 */
	public void saveSlot(byte[] bytes, int id) {
        if (Config.enabled) {
            int[] spaces = new int[8];
            int space = 0;

            for (int i = 0; i < spaces.length; ++i) {
                spaces[i] = i;
            }

            // the slot's old image is dropped first, so its store index is free again
            if (slotData[id][1] != -1) {
                try {
                    RecordStore.deleteRecordStore(strings[3] + slotData[id][1]);
                } catch (Exception e) {
                }
                slotData[id][1] = -1;
            }

            for (int i = 0; i < slotData.length; ++i) {
                if (slotData[i][1] == -1) {
                    continue;
                } else {
                    // Each column-1 value must be -1 or in 0 to 7, or this throws. Because the
                    // slot's own index was freed first, one index stays free as long as no two
                    // slots share one.
                    spaces[slotData[i][1]] = -1;
                }
            }

            // take the first record store index not used by any slot
            for (int i = 0; i < spaces.length; ++i) {
                if (spaces[i] != -1) {
                    space = spaces[i];

                    break;
                }
            }

            // The index and length are set before the write. If the write fails, the store is
            // deleted, and loadSlotImages then marks the slot empty.
            slotData[id][1] = space;
            slotData[id][2] = bytes.length;

            RecordStore recordStore = null;
            final byte[] checkBytes = longToBytes(checksum(bytes, bytes.length));
            final byte[] writeBytes = new byte[bytes.length + 8];

            for (int j = 0; j < bytes.length; ++j) {
                writeBytes[j] = bytes[j];
            }

            for (int j = 0; j < checkBytes.length; ++j) {
                writeBytes[j + bytes.length] = checkBytes[j];
            }

            try {
                recordStore = RecordStore.openRecordStore(strings[3] + space, true);

                recordStore.addRecord(writeBytes, 0, writeBytes.length);
            } catch (Exception e) {
                try {
                    if (recordStore != null) {
                        recordStore.closeRecordStore();
                    }
                } catch (Exception e2) {
                }

                try {
                    RecordStore.deleteRecordStore(strings[3] + space);
                } catch (Exception ex) {
                }
            } finally {
                try {
                    if (recordStore != null) {
                        recordStore.closeRecordStore();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

	/**
	 * Writes value highest byte first, the inverse of bytesToLong. Example: 258 gives {0, 0, 0, 0,
	 * 0, 0, 1, 2}.
	 */
	public byte[] longToBytes(long value) {
		final byte[] bytes = new byte[8];

		for (int i = 0; i < bytes.length; ++i) {
			bytes[i] = (byte) ((value >> (8 * (7 - i))) & 0x00000000000000FF);
		}

		return bytes;
	}

	/**
	 * Returns an array parallel to paths holding each named record's bytes, read from data files
	 * numbered from 2 upward. Names are matched to record indices and buffers are sized from
	 * recordSizes. The files holding them are flagged, and the chunk table is walked in order:
	 * chunks of requested records are read, others are skipped, and a file's byte total moves the
	 * walk to the next flagged file. Null or unknown paths give null entries.
	 */
	public final byte[][] loadRecords(String[] paths, boolean verifyResume,
			int timerMode, boolean forceMode, long startTime, int increment,
			int limitIndex) {
		if (paths == null) {
			return null;
		}

		int count = 0;
		int chunks = 0;
		int offset = 0;
		int file = 2;
		byte[][] records = null;
		DataInputStream dis = null;
		loadProgress = 0;

		System.gc();

		final boolean[] flags = new boolean[recordCounts.length];
		boolean done = false;

		try {
			records = new byte[paths.length][];

			// Maps a record index to its slot in paths, or -1; a name requested twice keeps only
			// its later slot.
			final int[] types = new int[recordNames.length];

			for (int i = 0; i < recordNames.length; ++i) {
				types[i] = -1;
			}

			for (int j = 0; j < paths.length; ++j) {
				if (paths[j] == null) {
					continue;
				}

				for (int k = 0; k < recordNames.length; ++k) {
					if (recordNames[k].equals(paths[j])) {

						++count;

						types[k] = j;

						done = true;

						// Names ending in strings[8] get a 12-byte trailer that is filled further
						// down.
						if (paths[j].endsWith(strings[8])) {
							records[j] = new byte[recordSizes[k][0] + 12];
						} else {
							records[j] = new byte[recordSizes[k][0]];
						}

						for (int l = 0; l < flags.length; ++l) {
							if (k >= recordRanges[l][0]
									&& k <= recordRanges[l][1]) {
								flags[l] = true;
							}
						}

						break;
					}
				}
			}

			// If nothing matched, the array of nulls comes back without any file being opened.
			if (!done) {
				return records;
			}

			int n = 0;

			// file holds the number of the open file, which is its flag index plus 2.
			for (int j = file - 2; j < flags.length; ++j) {
				if (flags[j]) {
					dis = new DataInputStream(this.getClass()
							.getResourceAsStream(
									strings[7] + (j + 2)
											+ strings[9]
							));

					file = j + 2;

					break;
				}
			}

			// each entry is (record index * 10 + type, chunk length)
			for (int m = 0; m < charWidths.length; m += 2) {
				// Example: entry 151 with length 40 is a 40-byte type 1 chunk of record 15.
				final int index = (charWidths[m] / 10);
				final int type = (charWidths[m] % 10);
				final int length = charWidths[(m + 1)];

				// If no range matches, n keeps its previous value.
				for (int l = 0; l < flags.length; ++l) {
					if (index >= recordRanges[l][0]
							&& index <= recordRanges[l][1]) {
						n = l;

						break;
					}
				}

				if (!flags[n]) {
					continue;
				}

				// offset counts the bytes used from the current file, read or skipped, so it can
				// be compared with that file's total.
				offset += length;

				if (types[index] == -1) {
					skipFully(dis, length);
				} else {
					// A type 1 chunk fills the end of the buffer, before the trailer for suffixed
					// names, and any other type fills it from 0. Example: a 40-byte type 1 chunk
					// in a 100-byte buffer takes bytes 60 to 99.
					if (type == 1) {
						if (recordNames[index].endsWith(strings[8])) {
							dis.readFully(
									records[types[index]],
									records[types[index]].length
											- length - 12,
									length
							);
						} else {
							dis.readFully(
									records[types[index]],
									records[types[index]].length
											- length, length
							);
						}

						// Only type 1 chunks count, so the walk stops once each matched record's
						// type 1 chunk has been read.
						++chunks;
					} else {
						dis.readFully(
								records[types[index]], 0, length
						);
					}

					if (recordNames[index]
							.endsWith(strings[8])) {
						// After a type 0 chunk, the check value is written big-endian into bytes
						// length - 8 to length - 5. Example: 0x1234 becomes 00 00 12 34.
						if (type == 0) {
							final int checksum = recordSizes[index][1];

							records[types[index]][length - 8] = (byte) ((checksum >> 24) & 0x000000FF);
							records[types[index]][length - 7] = (byte) ((checksum >> 16) & 0x000000FF);
							records[types[index]][length - 6] = (byte) ((checksum >> 8) & 0x000000FF);
							records[types[index]][length - 5] = (byte) ((checksum >> 0) & 0x000000FF);
						} else {
							for (int j = 0; j < emptyBytes.length; ++j) {
								records[types[index]][records[types[index]].length
										- 12 + j] = emptyBytes[j];
							}
						}
					}
				}

				// With forceMode, loadProgress rises at most once per chunk while the elapsed
				// milliseconds exceed loadProgress * increment, capped at limitIndex * 2. Example:
				// with increment 100 and 250 ms elapsed, it can reach 3. Otherwise
				// advanceFrame(timerMode) runs once per chunk.
				if (verifyResume) {
					if (forceMode) {
						if (((int) (System.currentTimeMillis() - startTime) > loadProgress
								* increment)
								&& (loadProgress < limitIndex * 2)) {
							++loadProgress;

							UltraPhoenix.driver.verifyLicense();
						}
					} else {
						advanceFrame(timerMode);
					}
				}

				if (chunks == count) {
					break;
				}

				// Closes a file once its byte total is used up and opens the next flagged one,
				// ending the walk after the last.
				if (offset >= recordCounts[file - 2]) {
					dis.close();

					++file;

					offset = 0;

					if (file >= flags.length + 2) {
						break;
					}

					for (int j = file - 2; j < flags.length; ++j) {
						if (flags[j]) {
							dis = new DataInputStream(
									this.getClass()
											.getResourceAsStream(
													strings[7]
															+ (j + 2)
															+ strings[9]
											)
							);

							file = j + 2;

							break;
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				dis.close();
			} catch (Exception e) {
			}
		}

		// Completes the remaining steps up to limitIndex * 2, passing each step's measured
		// duration to updateProgress. Example: limitIndex 5 with loadProgress at 7 runs 3 more
		// steps.
		if (forceMode) {
			for (int i = loadProgress; i < limitIndex * 2; ++i) {
				final long start = System.currentTimeMillis();
				++loadProgress;

				UltraPhoenix.driver.verifyLicense();

				final long end = System.currentTimeMillis();
				final long delay = end - start;

				UltraPhoenix.driver.updateProgress(increment, delay);
			}
		}

		return records;
	}

	/**
	 * Calls skip repeatedly because a single call may skip fewer than length bytes.
	 */
	private void skipFully(DataInputStream dis, int length) throws IOException {
		long skipped = 0L;
		long c;

		do {
			c = dis.skip(length - skipped);

			skipped += c;
		} while ((c != -1L) && (skipped < length));
	}

	/**
	 * Writes only when one of the four settings differs from the snapshot loadSettings took. An
	 * existing store has record 1 replaced; otherwise saveSlotsRecord creates it. The snapshot
	 * isn't updated here.
	 */
	public final void saveSettingsIfChanged() {
		if (!(savedMusicOn != musicOn || savedSoundOn != soundEnabled
				|| savedVolume != volume || savedDifficulty != difficulty)) {
			return;
		}

		RecordStore recordStore = null;
		boolean blocked = false;

		try {
			recordStore = RecordStore.openRecordStore(strings[2], false);
			blocked = true;
		} catch (Exception e) {
		} finally {
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}

		if (blocked) {
			writeSettingsRecord();

			return;
		}

		saveSlotsRecord();
	}

	/**
	 * Replaces record 1 of an existing slot store through writeSlots, or creates the store through
	 * saveSlots.
	 */
	public final void ensureSlotStore() {
		RecordStore recordStore = null;
		boolean blocked = false;

		try {
			recordStore = RecordStore.openRecordStore(strings[1], false);
			blocked = true;
		} catch (Exception e) {
		} finally {
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}

		if (blocked) {
			writeSlots();
			return;
		}

		saveSlots();
	}

	/**
	 * Always clears musicPlaying, but closes the player only when playerReady shows a successful
	 * prefetch.
	 */
	public final void releasePlayer() {
		musicPlaying = false;

		if (!playerReady) {
			return;
		}

		try {
			if (player != null) {
				player.close();
				player = null;
			}

			playerReady = false;
		} catch (Exception localException) {
		}
	}

	/**
	 * Keeps data in musicData even on an early return, so the player can be built later. While
	 * gameActive is true nothing is created. playerReady is set only if creation and prefetch both
	 * succeed.
	 */
	public final void startMusic(byte[] data, int n) {
		musicData = data;

		if ((data == null) || (UltraPhoenix.gameActive)) {
			return;
		}

		try {
			if (player != null) {
				releasePlayer();
			}

			player = Manager.createPlayer(
					new ByteArrayInputStream(data),
					strings[5]
			);

			player.prefetch();
			playerReady = true;
		} catch (Exception localException) {
		}
	}

	/**
	 * delay becomes the loop count. Nothing plays while gameActive is true, or when musicOn and
	 * vibrateEnabled are both false. With vibrateEnabled set, playback needs a nonzero volume and
	 * sets the level to volume * 10. An error leaves musicPlaying unchanged.
	 */
	public final void playMusic(int delay) {
		if (UltraPhoenix.gameActive) {
			return;
		}

		if ((!playerReady) && (musicData != null)) {
			startMusic(musicData, delay);
		}

		try {
			if ((!musicOn) && (!vibrateEnabled)) {
				return;
			}

			player.setLoopCount(delay);

			if (vibrateEnabled) {
				if (volume != 0) {
					final VolumeControl vc = (VolumeControl) ((Controllable) player)
							.getControl(strings[0]);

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

			musicPlaying = true;
		} catch (Exception ignore) {
		}
	}

	/**
	 * If music isn't marked as playing, this behaves as playMusic with n. Otherwise it restarts
	 * the existing player, for instance after stopMusic, without setting the loop count again.
	 */
	public final void resumeMusic(int n) {
		if ((!playerReady) && (musicData != null)) {
			startMusic(musicData, n);
		}

		if (!musicPlaying) {
			playMusic(n);
			return;
		}

		try {
			if ((!musicOn) && (!vibrateEnabled)) {
				return;
			}

			if (vibrateEnabled) {
				if (volume == 0) {
					return;
				}

				final VolumeControl vc = (VolumeControl) ((Controllable) player)
						.getControl(strings[0]);

				if (vc != null) {
					vc.setLevel(volume * 10);
				}
			}

			if (player != null) {
				player.start();
			}
		} catch (Exception localException) {
		}
	}

	/**
	 * Leaves musicPlaying set, so resumeMusic restarts this player instead of calling playMusic.
	 */
	public final void stopMusic() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception localException) {
		}
	}

	/**
	 * Maps a key code to an input index.
	 * @param code The key code.
	 * @param parent The value returned for codes without a mapping.
	 * @return The mapped input index.
	 */
	public static final int keyToIndex(final int code, final int parent) {
		int i = 0;

		// Keypad codes map as follows: '2' to 1, '4' to 2, '6' to 5, '8' to 6, '5' to 8, '7' to 9,
		// '9' to 10, '*' to 11 and '#' to 12. The grouped codes, '0', '1' and '3' among them, give
		// 0, and any other code returns parent.
		switch (code) {
		case -200:
		case -104:
		case -23:
		case -17:
		case -12:
		case -11:
		case -10:
		case -8:
		case -7:
		case -6:
		case 0:
		case 23:
		case 48:
		case 49:
		case 51:
			i = 0;
			break;
		case 35:
			i = 12;
			break;
		case 42:
			i = 11;
			break;
		case 50:
			i = 1;
			break;
		case 52:
			i = 2;
			break;
		case 53:
			i = 8;
			break;
		case 54:
			i = 5;
			break;
		case 55:
			i = 9;
			break;
		case 56:
			i = 6;
			break;
		case 57:
			i = 10;
			break;
		default:
			i = parent;
			break;
		}

		return i;
	}

	/**
	 * Vibrates for 833 milliseconds only when soundEnabled is true, paused is false and
	 * UltraPhoenix.instance is a MIDlet.
	 */
	public static final void vibrate2() {
		try {
			if ((soundEnabled) && (!paused)
					&& (UltraPhoenix.instance instanceof MIDlet)) {
				Display.getDisplay(UltraPhoenix.instance).vibrate(833);
			}
		} catch (Exception localException) {
		}
	}

	/**
	 * Loads the saved slot data from record store.
	 */
	public final void loadSettings2() {
		RecordStore recordStore = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;

		try {
			// 320 body bytes plus 8 checksum bytes.
			final byte[] buffer = new byte[328];

			recordStore = RecordStore.openRecordStore(strings[1], false);
			// ByteArrayInputStream reads the array itself rather than a copy, so dis sees what
			// getRecord writes into buffer afterwards.
			bais = new ByteArrayInputStream(buffer);
			dis = new DataInputStream(bais);

			int n = 0;
			int c = 0;
			int l = 0;

			do {
				c = recordStore.getRecord(1, buffer, 0);

				n = n + c;

				++l;
			} while ((c != -1) && (n < buffer.length) && (l <= buffer.length));

			if (n != buffer.length) {
				throw new RecordStoreException();
			}

			byte[] checkBytes = new byte[8];

			for (int j = 0; j < checkBytes.length; ++j) {
				checkBytes[j] = buffer[(320 + j)];
			}

			// The checksum is checked before any field is read, so on failure the slots keep their
			// values and only the store is deleted.
			if (bytesToLong(checkBytes) != checksum(buffer, 320)) {
				throw new IOException();
			}

			for (int k = 0; k < 8; ++k) {
				for (int j = 0; j < 3; ++j) {
					slotStats[k][j] = dis.readInt();
				}
			}

			for (int i = 0; i < 8; ++i) {
				for (int j = 0; j < slotData[i].length; ++j) {
					slotData[i][j] = dis.readInt();
				}
			}

			for (int j = 0; j < 8; ++j) {
				slotTimes[j] = dis.readLong();
				slotLabels[j] = formatDate(slotTimes[j]);
			}
		} catch (Exception e) {
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception e2) {
			}

			try {
				RecordStore.deleteRecordStore(strings[1]);
			} catch (Exception e2) {
			}
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}

				if (bais != null) {
					bais.close();
				}

				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Formats the date from provided time.
	 * @param time The raw time value.
	 * @return The date as string.
	 */
	public String formatDate(long time) {
		StringBuffer sb = new StringBuffer();

		final Calendar cal = Calendar.getInstance();

		cal.setTime(new Date(time));

		// Calendar fields 1, 2 and 5 are YEAR, the zero-based MONTH and DAY_OF_MONTH. The result
		// is the year followed by a two-digit month and a two-digit day with no separators, in the
		// default time zone.
		sb.append(cal.get(1) + "");

		if ((cal.get(2) + 1) < 10) {
			sb.append(0 + "").append((cal.get(2) + 1) + "");
		} else {
			sb.append((cal.get(2) + 1) + "");
		}

		if (cal.get(5) < 10) {
			sb.append(0 + "").append(cal.get(5));
		} else {
			sb.append(cal.get(5));
		}

		return sb.toString();
	}

	/**
	 * XOR operation handler to decode a char array.
	 * @param chars The char array sequence to decode.
	 * @return The decoded value.
	 */
	private static String xorChars(char[] chars) {
		int modValue = 0;

		for (int l = ((chars).length), i = 0; l > i; ++i) {
			// XORs each char in place with one of five keys chosen by position modulo 5; applying
			// the same keys again restores the input.
			switch (i % 5) {
			case 0: {
				modValue = (20);
				break;
			}

			case 1: {
				modValue = (75);
				break;
			}

			case 2: {
				modValue = (4);
				break;
			}

			case 3: {
				modValue = (1);
				break;
			}

			default: {
				modValue = (69);
				break;
			}

			}

			chars[i] ^= modValue;
		}

		return new String(chars);
	}

	/**
	 * Converts the string to a char array, pre-xoring the first char of short strings.
	 * @param data The string to convert.
	 * @return The char array of the string.
	 */
	private static char[] stringToChars(String data) {
		char[] chars = (data).toCharArray();

		if (((chars).length) < 2) {
			chars[0] ^= (69);
		}

		return chars;
	}

	/** The saved loading progress. */
	public int loadProgress;

	/** The saved slot data. */
	public int[][] slotData;

	/** Padding bytes written into the tail of suffixed records. */

	private final byte[] emptyBytes;

	/** The loaded font rendering data. */
	public Image[] glyphImages;

	/** Layout constants. */
	public final int spaceSize;
	/**
	 * drawText puts the halves of a '~' string 2 * lineHeight - 2 pixels above and below y.
	 */
	public final int lineHeight;

	public final int stateIdle;
	public final int stateRunning;
	public final int stateDone;

	/** The packed chunk table: record index and type, then chunk length. */
	private int[] charWidths;

	/** The saved slot date labels. */
	public String[] slotLabels;

	/** The saved slot stats. */
	public int[][] slotStats;

	/** The saved slot timestamps. */
	public long[] slotTimes;

	/* Resource Tables */

	private int[] recordCounts;
	/**
	 * recordCounts gives each data file's byte total, and recordRanges gives its first and last
	 * record index.
	 */
	private int[][] recordRanges;
	/**
	 * Column 0 is the byte size, and column 1 is the check value written into records named with
	 * strings[8].
	 */
	private int[][] recordSizes;
	private String[] recordNames;

	/** The encoded string constants. */
	private static String[] strings = { xorChars(stringToChars("")),
	xorChars(stringToChars("")), xorChars(stringToChars("")),
	xorChars(stringToChars("")), xorChars(stringToChars("")),
	xorChars(stringToChars("")), xorChars(stringToChars("")),
	xorChars(stringToChars("")), xorChars(stringToChars("")),
	xorChars(stringToChars("")), };

	/* Page Management */

	private final int frameDelay;
	/**
	 * Number of settings bytes before the checksum; each slotData row is one longer.
	 */
	private final int pageSize;
	private final int saveBlockSize;

	/** The difficulty level. */
	public byte difficulty;

	/** The volume level. */
	public byte volume;

	/**
	 * Set by the constructor and init; loadSettings clears it after reading valid settings.
	 */
	public boolean saveNeeded;

	public boolean musicOn;
	public boolean musicPlaying;

	/**
	 * Selects the volume-controlled path and lets playMusic run even when musicOn is false.
	 */
	private boolean vibrateEnabled;

	/* Saved Settings */

	private boolean savedMusicOn;
	private boolean savedSoundOn;
	private int savedVolume;
	private int savedDifficulty;

	/* Progress Rendering */

	public int frameCounter;

	/* Media Playback */

	private boolean playerReady;
	/**
	 * Kept after releasePlayer so that playMusic and resumeMusic can rebuild the player.
	 */
	private byte[] musicData;
	private Player player;

}
