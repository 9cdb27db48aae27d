/*
 * Singleton support object for a MIDP game. It pulls named sections out of numbered pack
 * resources, draws text and zero-padded numbers from bitmap font strips, drives one MMAPI music
 * player, and keeps settings and score tables in RMS record stores. initialize fills the score
 * tables with defaults and reads the pack index through loadTables; loadSections, loadImage and
 * loadScores rely on those tables. loadSection reads per-language string blocks, each followed by
 * a checksum, and calls UltraPhoenix.shutdown on a mismatch. loadCount and timeoutCount are
 * advanced during loading and read by drawProgressBar and the input handler's progress refresh.
 */
package com.calvora.utility;

import com.calvora.UltraPhoenix;
import com.calvora.tables.Limits;
import com.calvora.tables.StringTables;

public class Guard
{

	/**
	 * Shared instance. getInstance creates it on first use, and initialize also points it at the
	 * object it runs on.
	 */
	private static Guard instance = null;
	public final int fontCount = 3;
	public final int sectionCount = 4;
	public final int stateIdle = 0;
	public final int stateLoading = 1;
	public final int stateDone = 2;
	private final byte emptyBytes[] = new byte[0];
	private final int settingsCount = 5;
	private final int scoreRows = 4;
	private final int maxRecordBytes = 200;

	/**
	 * Names built once when the class loads and looked up by index: 1 is the settings store, 4 the
	 * scores store, 3 the prefix for five numbered stores, 5 and 7 wrap a pack file number, 6
	 * marks sections that get 12 extra bytes, 8 is the index resource, 2 the language file suffix,
	 * 9 the player content type and 0 the volume control name.
	 */
	private static String encodedNames[] = {
		xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
		xorToString(toXorChars(""))
	};
	/**
	 * Set by the constructor and initialize; only a successful loadSettings clears it.
	 */
	public boolean needsLoad;
	public boolean soundOn;
	public boolean musicPlaying;
	/**
	 * Persisted as byte 3 of the settings record. It starts at -1 until settings are loaded.
	 */
	public byte levelState;
	/**
	 * Persisted as byte 2 of the settings record. When vibrationSupported is set, it is scaled by
	 * 10 for VolumeControl, and 0 keeps the player from starting.
	 */
	public byte volume;
	/**
	 * Values as last read by loadSettings. saveSettingsIfChanged writes only when a live field
	 * differs from these.
	 */
	private boolean savedSoundOn;
	private boolean savedVibrationOn;
	private int savedVolume;
	private int savedLevel;
	public static boolean vibrateDisabled = false;
	public static boolean ready = false;
	/**
	 * One strip image per font, indexed by the font number that indexOfChar encodes in the
	 * thousands.
	 */
	public javax.microedition.lcdui.Image images[] = new javax.microedition.lcdui.Image[StringTables.fontChars.length];
	/**
	 * Counts onProgress calls and finished loadSection calls. drawProgressBar turns it into the
	 * bar length.
	 */
	public int loadCount;
	/**
	 * Number of timed progress steps shown by loadSections, capped at twice its last argument.
	 */
	public int timeoutCount;
	/**
	 * Pairs of (section*10 + part, byte length) in the order the bytes appear across the pack
	 * files. Part 0 fills the start of a section's buffer and part 1 fills its end.
	 */
	private int tableIndices[];
	/**
	 * Byte length of each pack file. loadSections uses it to tell when the current file is used
	 * up.
	 */
	private int sectionIds[];
	/**
	 * Per section: [0] is the assembled buffer size, and [1] is a value written big-endian into
	 * sections whose name ends with the suffix at encodedNames[6].
	 */
	private int sectionRanges[][];
	/**
	 * Per pack file: the first and last section index it holds, inclusive.
	 */
	private int sectionBounds[][];
	private javax.microedition.media.Player player;
	private boolean playerLoaded;
	/**
	 * Raw music bytes, kept after releasePlayer so that playMusic and resumeMusic can rebuild the
	 * player.
	 */
	private byte musicData[];
	public int scoreTable[][];
	public int progressTable[][];
	public long timestamps[];
	public String dateStrings[];
	private String sectionNames[];
	/**
	 * Set by initialize when Limits.featureCodes contains 37. It switches playback to the path
	 * that applies volume.
	 */
	private boolean vibrationSupported;
	public static boolean vibrationOn = true;

	/**
	 * Only defaults are set here; the tables stay null until initialize and loadTables run.
	 */
	private Guard()
	{
		needsLoad = true;
		soundOn = true;
		levelState = -1;
		musicPlaying = false;
		volume = 5;
		timeoutCount = 0;
		vibrationSupported = false;
		playerLoaded = false;

	}

	public static final Guard getInstance(UltraPhoenix ul)
	throws SecurityException
	{
		// instanceof is false only for null here, so a null argument throws SecurityException.
		if(!(ul instanceof UltraPhoenix))
			throw new SecurityException();
		if (instance == null)
		{
			instance = new Guard();

		}
		return instance;
	}

	/**
	 * Maps a key code to a game action; keys not listed give back the fallback value.
	 */
	public static final int mapKey(int i, int j)
	{
		// Codes 48 to 57 are the MIDP number keys. For example, 50 gives 1, 56 gives 6 and 48
		// gives 0. An unlisted code such as -5 returns j unchanged.
		switch(i)
		{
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
		case 35:
			return 12;
		case 42:
			return 11;
		case 50:
			return 1;
		case 52:
			return 2;
		case 53:
			return 8;
		case 54:
			return 5;
		case 55:
			return 9;
		case 56:
			return 6;
		case 57:
			return 10;
		default:
			return j;
		}
	}

	/**
	 * Negates only 21 and 22. The results -21 and -22 are among the codes mapKey sends to 0.
	 */
	public static final int softKeyCode(int i)
	{
		if(i != 21 && i != 22)
			return i;
		return -i;
	}

	public static final void vibrate()
	{
		try
		{
			// Vibrates for 833 ms only when the user setting is on, the global switch is off and
			// the midlet is set. Any failure is ignored.
			if(vibrationOn && !vibrateDisabled && UltraPhoenix.midlet instanceof javax.microedition.midlet.MIDlet)
				javax.microedition.lcdui.Display.getDisplay(UltraPhoenix.midlet).vibrate(833);
		}
		catch(Exception _ex) { }
	}

	/**
	 * Each delete sits in its own try, so a missing store does not stop the rest. The numbered
	 * stores are the prefix followed by 0 through 4.
	 */
	public final void deleteAllRecords()
	{
		try
		{
			javax.microedition.rms.RecordStore.deleteRecordStore(encodedNames[1]);
		}
		catch(Exception _ex) { }
		try
		{
			javax.microedition.rms.RecordStore.deleteRecordStore(encodedNames[4]);
		}
		catch(Exception _ex) { }
		for (int i = 0; i < 5; i++)
		{
			try
			{
				javax.microedition.rms.RecordStore.deleteRecordStore(encodedNames[3] + i);
			}
			catch(Exception _ex) { }
		}
	}

	/**
	 * Returns a buffer of exactly i bytes, filled until end of stream or until full. On an
	 * exception the buffer allocated so far is returned, which is still null if allocation had not
	 * happened.
	 */
	public final byte[] readResource(String s, int i)
	{
		byte abyte0[] = null;
		try
		{
			java.io.InputStream inputstream = getClass().getResourceAsStream(s);
			java.io.DataInputStream datainputstream = new java.io.DataInputStream(inputstream);
			int j = 0;
			abyte0 = new byte[i];
			int k;
			do
			{
				k = datainputstream.read(abyte0, j, abyte0.length - j);
				j += k;
			} while(k != -1 && j < abyte0.length);
			datainputstream.close();
			return abyte0;
		}
		catch(Exception _ex) { }
		return abyte0;
	}

	/**
	 * Returns one buffer per requested name, in request order, or null for names not in the index.
	 * Parameters: flag turns progress on; i is the onProgress interval; flag1 selects timed
	 * progress with start time l, step length j in ms, and 2*k steps.
	 */
	public final byte[][] loadSections(String as[], boolean flag, int i, boolean flag1, long l, int j,
	int k)
	{
		if(as == null)
			return null;
		byte _res[][] = null;
		int i2 = 2;
		int i1 = 0;
		timeoutCount = 0;
		java.io.DataInputStream datainputstream = null;
		System.gc();
		// Marks which pack files hold at least one requested section, so only those are opened.
		boolean aflag[] = new boolean[sectionIds.length];
		try
		{
			_res = new byte[as.length][];
			int ai[] = new int[sectionNames.length];
			boolean flag2 = true;
			for (int k1 = 0; k1 < sectionNames.length; k1++)
				ai[k1] = -1;
			for (int j1 = 0; j1 < as.length; j1++)
			{
				if(as[j1] == null)
					continue;
				// ai maps a section index back to its request slot. If a name is requested twice,
				// the later slot wins and the earlier buffer stays unfilled.
				for (int j2 = 0; j2 < sectionNames.length; j2++)
				{
					if(!sectionNames[j2].equals(as[j1]))
						continue;
					i1++;
					ai[j2] = j1;
					flag2 = false;
					// Suffixed sections get 12 extra bytes past their data. Reads and the header
					// write below leave that tail alone.
					if (as[j1].endsWith(encodedNames[6]))
					{
						_res[j1] = new byte[sectionRanges[j2][0] + 12];
					} else
					{
						_res[j1] = new byte[sectionRanges[j2][0]];
					}
					for (int i3 = 0; i3 < aflag.length; i3++)
					{
						if(j2 >= sectionBounds[i3][0] && j2 <= sectionBounds[i3][1])
							aflag[i3] = true;
					}
					break;
				}
			}

			// none of the requested names is packed: hand back the empty slots
			if (flag2)
				return _res;
			// i6 counts part-1 reads; i5 counts bytes taken from the open pack file.
			int i6 = 0;
			int i5 = 0;
			// i2 holds the open file number, which is the file index plus 2. For example, file
			// index 0 opens the resource named with the number 2.
			for (int l2 = i2 - 2; l2 < aflag.length; l2++)
			{
				if (!aflag[l2])
					continue;
				datainputstream = new java.io.DataInputStream(getClass().getResourceAsStream(encodedNames[5] + (l2 + 2) + encodedNames[7]));
				i2 = l2 + 2;
				break;
			}

			int l5 = 0;
			for (int i3 = 0; i3 < tableIndices.length; i3 += 2)
			{
				// For example, entry 131 with length 400 means section 13, part 1, 400 bytes. l5
				// becomes the file whose bounds contain section 13.
				int j4 = tableIndices[i3] / 10;
				int k4 = tableIndices[i3] % 10;
				int k5 = tableIndices[i3 + 1];
				for (int l3 = 0; l3 < aflag.length; l3++)
				{
					if(j4 >= sectionBounds[l3][0] && j4 <= sectionBounds[l3][1])
					{
						l5 = l3;
						break;
					}
				}

				// Entries in files that are not needed are passed over without reading, because
				// those files are never opened.
				if (!aflag[l5])
					continue;
				i5 += k5;
				if (ai[j4] != -1)
				{
					// Part 1 goes at the end of the buffer, before the 12-byte tail when the
					// section is suffixed.
					if (k4 == 1)
					{
						if (sectionNames[j4].endsWith(encodedNames[6]))
						{
							datainputstream.readFully(_res[ai[j4]], _res[ai[j4]].length - k5 - 12, k5);
						} else
						{
							datainputstream.readFully(_res[ai[j4]], _res[ai[j4]].length - k5, k5);
						}
						i6++;
					} else
					{
						datainputstream.readFully(_res[ai[j4]], 0, k5);
					}
					if (sectionNames[j4].endsWith(encodedNames[6]))
					{
						// Stores sectionRanges[j4][1] big-endian in the four bytes ending five
						// before the end of part 0. For example, with k5 = 100 and value
						// 0x00012345, bytes 92 to 95 become 00 01 23 45.
						if (k4 == 0)
						{
							int j6 = sectionRanges[j4][1];
							_res[ai[j4]][k5 - 8] = (byte)(j6 >> 24 & 0xff);
							_res[ai[j4]][k5 - 7] = (byte)(j6 >> 16 & 0xff);
							_res[ai[j4]][k5 - 6] = (byte)(j6 >> 8 & 0xff);
							_res[ai[j4]][k5 - 5] = (byte)(j6 >> 0 & 0xff);
						} else
						{
							// emptyBytes has length 0, so the tail keeps its zero fill.
							for (int k6 = 0; k6 < emptyBytes.length; k6++)
								_res[ai[j4]][_res[ai[j4]].length - 12 + k6] = emptyBytes[k6];

						}
					}
				} else
				{
					// Bytes of sections that were not requested are skipped to keep the stream
					// aligned with the table.
					skipFully(datainputstream, k5);
				}
				if (flag)
					if (flag1)
					{
						// Advances one step each time elapsed time passes timeoutCount*j. For
						// example, with j = 50 and timeoutCount = 2, a step fires once more than
						// 100 ms have passed.
						if ((int)(System.currentTimeMillis() - l) > timeoutCount * j && timeoutCount < k * 2)
						{
							timeoutCount++;
							UltraPhoenix.inputHandler.refreshProgress();
						}
					} else
					{
						onProgress(i);
					}
				// Loading stops once every matched name has had its part 1 read.
				if (i6 == i1)
					break;
				// current pack file used up: move on to the next one that is needed
				if (i5 >= sectionIds[i2 - 2])
				{
					datainputstream.close();
					i2++;
					i5 = 0;
					// Past the last pack file there is nothing left to open.
					if (i2 >= aflag.length + 2)
						break;
					for (int j3 = i2 - 2; j3 < aflag.length; j3++)
					{
						if (!aflag[j3])
							continue;
						datainputstream = new java.io.DataInputStream(getClass().getResourceAsStream(encodedNames[5] + (j3 + 2) + encodedNames[7]));
						i2 = j3 + 2;
						break;
					}
				}
			}

		}
		catch(Exception exception1) { }
		finally
		{
			try
			{
				// datainputstream can be null here; the resulting exception is caught.
				datainputstream.close();
			}
			catch(Exception exception2) { }
		}
		if (flag1)
		{
			// In timed mode, the remaining steps up to 2*k are always shown, each padded to j ms
			// by waitFrame after subtracting the refresh time.
			for (int i4 = timeoutCount; i4 < k * 2; i4++)
			{
				long l4 = System.currentTimeMillis();
				timeoutCount++;
				UltraPhoenix.inputHandler.refreshProgress();
				long l6 = System.currentTimeMillis() - l4;
				UltraPhoenix.inputHandler.waitFrame(j, l6);
			}

		}
		return _res;
	}

	/**
	 * Adds the widths of the glyphs before index j, giving the glyph's x position in its font
	 * strip. For example, widths 4, 6, 5 with j = 2 give 10.
	 */
	public final int glyphOffset(int i, int j)
	{
		int k = 0;
		for (int l = 0; l < StringTables.glyphWidths[i].length; l++)
		{
			if(l >= j)
				break;
			k += StringTables.glyphWidths[i][l];
		}

		return k;
	}

	public final javax.microedition.lcdui.Image loadImage(String s)
	{
		try
		{
			if(s == null || s.length() == 0)
				return null;
			// Refreshes progress on every call (interval 1), and drops the raw bytes once the
			// image is built.
			byte _res[][] = loadSections(new String[] { s }, true, 1, false, 0L, 0, 0);
			if(_res[0] != null)
			{
				javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(_res[0], 0, _res[0].length);
				_res[0] = null;
				return image;
			}
		}
		catch(Exception exception) { }
		return null;
	}

	public final char glyphChar(int i)
	{
		if(i < 0)
			return 'A';
		// Treats the fonts as one concatenated list. For example, with lengths 10 and 26, i = 12
		// gives font 1, character 2. Negative or out-of-range values give 'A'.
		for (int j = 0; j < StringTables.fontChars.length;)
		{
			if(i < StringTables.fontChars[j].length())
				return StringTables.fontChars[j].charAt(i);
			i -= StringTables.fontChars[j].length();
			j++;
		}

		return 'A';
	}

	public final int measureText(String s)
	{
		if(s == null)
			return 0;
		int i = 0;
		for (int j = 0; j < s.length(); j++)
		{
			// A space is 5 px and '~' has no width. Characters found in no font measure as glyph 0
			// of font 0.
			if(s.charAt(j) == ' ')
			{
				i += 5;
				continue;
			}
			if(s.charAt(j) == '~')
			{
				i += 0;
				continue;
			}
			int k = indexOfChar(s.charAt(j));
			int l = k / 1000;
			int i1 = k % 1000;
			i += StringTables.glyphWidths[l][i1];
		}

		return i;
	}

	public final void drawText(javax.microedition.lcdui.Graphics g, String s, int i, int j)
	{
		if(g == null || s == null)
			return;
		if (images == null)
			return;
		int k = 0;
		// '~' splits the text into two centred lines
		for (int l = 0; l < s.length(); l++)
			if (s.charAt(l) == '~')
			{
				// Only the first '~' splits the text. Each half is centred under the middle of the
				// full width, 6 px above and below j. For example, a total of 60 and a first half
				// of 30 give x = i + 15.
				int i1 = measureText(s);
				int k1 = measureText(s.substring(0, l));
				int j2 = measureText(s.substring(l + 1, s.length()));
				drawText(g, s.substring(0, l), i + i1 / 2 - k1 / 2, (j - 8) + 2);
				drawText(g, s.substring(l + 1, s.length()), i + i1 / 2 - j2 / 2, (j + 8) - 2);
				return;
			}

		for (int j1 = 0; j1 < s.length(); j1++)
		{
			if (s.charAt(j1) == ' ')
			{
				k += 5;
				continue;
			}
			int l1 = indexOfChar(s.charAt(j1));
			int k2 = l1 / 1000;
			int l2 = l1 % 1000;
			// Anchor 20 is TOP|LEFT. The pen still advances when a font image is missing.
			if (images[k2] != null)
				g.drawRegion(images[k2], glyphOffset(k2, l2), 0, StringTables.glyphWidths[k2][l2], StringTables.glyphHeights[k2], 0, i + k, j + StringTables.glyphOffsetY[k2], 20);
			k += StringTables.glyphWidths[k2][l2];
		}

	}

	/**
	 * Encodes the result as font*1000 + position, so each font must have fewer than 1000 glyphs. A
	 * character that is not found gives 0.
	 */
	private int indexOfChar(char c)
	{
		for (int i = 0; i < StringTables.fontChars.length; i++)
			for (int j = 0; j < StringTables.fontChars[i].length(); j++)
				if(c == StringTables.fontChars[i].charAt(j))
					return i * 1000 + j;

		return 0;
	}

	public final void drawNumber(javax.microedition.lcdui.Graphics g, int i, int j, int k, int l)
	{
		if(g == null)
			return;
		int i1 = 0;
		int j1 = 1;
		for (int k1 = 0; k1 < j; k1++)
			j1 *= 10;

		for (int l1 = 0; l1 < j; l1++)
		{
			// Takes the digit at place 10^(l1 index). For example, i = 47 and j = 3 give 0, 4, 7.
			// Only the low j digits are drawn, with zero padding.
			int i2 = (i % j1 - i % (j1 / 10)) / (j1 / 10);
			// The source x is the digit times that digit's width, so font 2 is read as a strip of
			// equal-width digit cells.
			g.drawRegion(images[2], i2 * StringTables.glyphWidths[2][i2], 0, StringTables.glyphWidths[2][i2], StringTables.glyphHeights[2], 0, k + i1, l + StringTables.glyphOffsetY[2], 20);
			i1 += StringTables.glyphWidths[2][i2];
			j1 /= 10;
		}

	}

	public final javax.microedition.lcdui.Image createImage(byte abyte0[])
	{
		if(abyte0 == null)
			return null;

		try
		{
			if(abyte0 == null)
				return null;
			else
				return javax.microedition.lcdui.Image.createImage(abyte0, 0, abyte0.length);
		}
		catch(Exception exception) { }
		return null;
	}

	public final javax.microedition.lcdui.Image createImageFromPath(String s)
	{
		try
		{
			// Loads the image by resource path and returns null on any failure.
			return javax.microedition.lcdui.Image.createImage(s);
		}
		catch(Exception exception)
		{
			return null;
		}

	}

	private void skipFully(java.io.DataInputStream datainputstream, int i)
	throws java.io.IOException
	{
		long l = 0L;
		long l1;
		do
		{
			// Repeats skip until i bytes have been passed, because one skip may pass fewer bytes.
			l1 = datainputstream.skip(i - l);
			l += l1;
		} while(l1 != -1L && l < i);
	}

	public final void loadSection(int i)
	{
		java.io.DataInputStream datainputstream = null;
		boolean flag2 = false;

		try
		{
			// The language file has five blocks. Each is a short count, then that many UTF
			// strings, then a long checksum.
			datainputstream = new java.io.DataInputStream(getClass().getResourceAsStream("" + StringTables.languagePaths[i] + encodedNames[2]));
			short word0 = datainputstream.readShort();
			String as[] = new String[word0];
			for (int j = 0; j < as.length; j++)
			{
				// headerTexts[i] ends up holding the last header string read.
				StringTables.headerTexts[i] = datainputstream.readUTF();
				as[j] = StringTables.headerTexts[i];
			}

			// The stored long must equal checksumStrings over the block just read. Otherwise the
			// app shuts down.
			if(checksumStrings(as) != datainputstream.readLong())
				UltraPhoenix.shutdown();
			word0 = datainputstream.readShort();
			StringTables.mainTexts[i] = new String[word0];
			for (int k = 0; k < StringTables.mainTexts[i].length; k++)
				StringTables.mainTexts[i][k] = datainputstream.readUTF();

			if(checksumStrings(StringTables.mainTexts[i]) != datainputstream.readLong())
				UltraPhoenix.shutdown();
			if(flag2)
			{
				short word2 = datainputstream.readShort();
				for (int l = 0; l < word2; l++)
					datainputstream.readUTF();

				datainputstream.readLong();
			} else
			{
				// With flag2 false, the third block fills extraTexts.
				word0 = datainputstream.readShort();
				StringTables.extraTexts[i] = new String[word0];
				for (int i1 = 0; i1 < StringTables.extraTexts[i].length; i1++)
					StringTables.extraTexts[i][i1] = datainputstream.readUTF();

				if(checksumStrings(StringTables.extraTexts[i]) != datainputstream.readLong())
					UltraPhoenix.shutdown();
			}
			word0 = datainputstream.readShort();
			StringTables.infoTexts[i] = new String[word0];
			for (int j1 = 0; j1 < StringTables.infoTexts[i].length; j1++)
				StringTables.infoTexts[i][j1] = datainputstream.readUTF();

			if(checksumStrings(StringTables.infoTexts[i]) != datainputstream.readLong())
				UltraPhoenix.shutdown();
			word0 = datainputstream.readShort();
			StringTables.lookupTable[i] = new String[word0];
			for (int k1 = 0; k1 < StringTables.lookupTable[i].length; k1++)
				StringTables.lookupTable[i][k1] = datainputstream.readUTF();

			if(checksumStrings(StringTables.lookupTable[i]) != datainputstream.readLong())
				UltraPhoenix.shutdown();
			if(flag2)
			{
				word0 = datainputstream.readShort();
				StringTables.extraTexts[i] = new String[word0];
				for (int l1 = 0; l1 < StringTables.extraTexts[i].length; l1++)
					StringTables.extraTexts[i][l1] = datainputstream.readUTF();

				if(checksumStrings(StringTables.extraTexts[i]) != datainputstream.readLong())
					UltraPhoenix.shutdown();
			}
		}
		catch(java.io.UTFDataFormatException utfdataformatexception)
		{
			UltraPhoenix.shutdown();
		}

		catch(Exception exception)
		{ }
		finally
		{
			try
			{
				if(datainputstream != null)
					datainputstream.close();
			}
			catch(Exception _ex) { }
		}
		// Counted even when loading failed, so the progress bar still advances.
		loadCount++;
	}

	public final void createPlayer(byte abyte0[], int i)
	{
		// The data is stored before the checks, so a later playMusic can build the player once the
		// overlay is gone.
		musicData = abyte0;
		if(abyte0 == null || UltraPhoenix.overlayActive)
			return;
		try
		{
			if(player != null)
				releasePlayer();
			java.io.ByteArrayInputStream l = new java.io.ByteArrayInputStream(abyte0);
			player = javax.microedition.media.Manager.createPlayer(l, encodedNames[9]);
			player.prefetch();
			playerLoaded = true;
		}
		catch(Exception bex)
		{
		}
	}

	public final void releasePlayer()
	{
		musicPlaying = false;
		if(!playerLoaded)
			return;
		try
		{
			if(player != null)
			{
				player.close();
				player = null;
			}
			playerLoaded = false;
		}
		catch(Exception _ex) { }
	}

	public final void playMusic(int i)
	{
		if(UltraPhoenix.overlayActive)
			return;
		// Rebuilds the player if releasePlayer dropped it. i is the MMAPI loop count, where -1
		// loops indefinitely.
		if(!playerLoaded && musicData != null)
			createPlayer(musicData, i);
		try
		{
			if(soundOn || vibrationSupported)
			{
				player.setLoopCount(i);
				if(vibrationSupported)
				{
					// Level is volume*10; for example, 5 gives 50. Volume 0 leaves the player
					// stopped, yet musicPlaying is still set.
					if(volume != 0)
					{
						javax.microedition.media.control.VolumeControl volumecontrol = (javax.microedition.media.control.VolumeControl)((javax.microedition.media.Controllable)player).getControl(encodedNames[0]);
						if(volumecontrol != null)
							volumecontrol.setLevel(volume * 10);
						if(player != null)
							player.start();
					}
				} else
				{
					if(player != null)
						player.start();
				}
				musicPlaying = true;
			}
		}
		catch(Exception _ex) { }
	}

	public final void resumeMusic(int i)
	{
		if(!playerLoaded && musicData != null)
			createPlayer(musicData, i);
		// If nothing is marked as playing, this defers to playMusic. Otherwise it re-applies
		// volume and starts the existing player again.
		if(!musicPlaying)
		{
			playMusic(i);
			return;
		}
		try
		{
			if(soundOn || vibrationSupported)
				if(vibrationSupported)
				{
					if(volume == 0)
						return;
					javax.microedition.media.control.VolumeControl volumecontrol = (javax.microedition.media.control.VolumeControl)((javax.microedition.media.Controllable)player).getControl(encodedNames[0]);
					if(volumecontrol != null)
						volumecontrol.setLevel(volume * 10);
					if(player != null)
						player.start();
				} else
				{
					if(player != null)
						player.start();
				}
		}
		catch(Exception _ex) { }
	}

	public final void stopMusic()
	{
		try
		{
			// The player and musicPlaying are kept, so resumeMusic can start it again.
			if(player != null)
				player.stop();
		}
		catch(Exception _ex) { }
	}

	public final void onProgress(int i)
	{
		loadCount++;
		if(i == 0 || UltraPhoenix.inputHandler == null)
			return;
		// Refreshes on every i-th call; for example, with i = 4 it refreshes at counts 4 and 8. An
		// i of 0 only counts.
		if(loadCount % i == 0)
			UltraPhoenix.inputHandler.refreshProgress();
	}

	public final void loadSettings()
	{
		javax.microedition.rms.RecordStore recordstore = null;

		try
		{
			// Opens without creating, so a missing store goes to the catch block.
			recordstore = javax.microedition.rms.RecordStore.openRecordStore(encodedNames[1], false);
			byte abyte0[] = new byte[5 * 2 + 2];
			int i = 0;
			int j = 0;
			int k = 0;
			do
			{
				i = recordstore.getRecord(1, abyte0, 0);
				j += i;
				k++;
				if(i == -1 || j >= abyte0.length || k > abyte0.length)
					break;
			} while(true);
			// Record layout: byte 0 sound, byte 1 vibration, byte 2 volume, byte 3 levelState. The
			// remaining 8 bytes are unused.
			soundOn = abyte0[0] != 0;
			vibrationOn = abyte0[1] != 0;
			volume = abyte0[2];
			levelState = abyte0[3];
			savedSoundOn = soundOn;
			savedVibrationOn = vibrationOn;
			savedVolume = volume;
			savedLevel = levelState;
			needsLoad = false;
			return;
		}
		catch(Exception _ex)
		{
			try
			{
				if(recordstore != null)
					recordstore.closeRecordStore();
			}
			catch(Exception _ex2) { }
			try
			{
				// A store that cannot be read is deleted, so the next save adds a fresh record.
				javax.microedition.rms.RecordStore.deleteRecordStore(encodedNames[1]);
			}
			catch(Exception _ex2) { }
			return;
		}
		finally
		{
			try
			{
				if(recordstore != null)
					recordstore.closeRecordStore();
			}
			catch(Exception _ex) { }
		}

	}

	public final void loadScores()
	{
		javax.microedition.rms.RecordStore recordstore = null;
		java.io.ByteArrayInputStream bytearrayinputstream = null;
		java.io.DataInputStream datainputstream = null;
		try
		{
			// The layout needs 200 bytes: 5×3 progress ints (60), 5×5 score ints (100) and 5 longs
			// (40).
			byte abyte0[] = new byte[208];
			recordstore = javax.microedition.rms.RecordStore.openRecordStore(encodedNames[4], false);
			// The stream wraps the array before getRecord fills it, and it reads the array
			// contents live.
			bytearrayinputstream = new java.io.ByteArrayInputStream(abyte0);
			datainputstream = new java.io.DataInputStream(bytearrayinputstream);
			int i = 0;
			int j = 0;
			int k = 0;
			do
			{
				i = recordstore.getRecord(1, abyte0, 0);
				j += i;
				k++;
				if(i == -1 || j >= abyte0.length || k > abyte0.length)
					break;
			} while(true);
			for (int l = 0; l < 5; l++)
			{
				for (int l2 = 0; l2 < 3; l2++)
					progressTable[l][l2] = datainputstream.readInt();

			}

			for (int i1 = 0; i1 < 5; i1++)
			{
				for (int i3 = 0; i3 < scoreTable[i1].length; i3++)
					scoreTable[i1][i3] = datainputstream.readInt();

			}

			for (int j1 = 0; j1 < 5; j1++)
			{
				timestamps[j1] = datainputstream.readLong();
				// Date strings are rebuilt from the stored times and are not persisted.
				dateStrings[j1] = formatDate(timestamps[j1]);
			}

			return;
		}
		catch(Exception _ex)
		{
			try
			{
				if(recordstore != null)
					recordstore.closeRecordStore();
			}
			catch(Exception _ex2) { }
			try
			{
				javax.microedition.rms.RecordStore.deleteRecordStore(encodedNames[4]);
			}
			catch(Exception _ex2) { }
			return;
		}
		finally
		{
			try
			{
				if(datainputstream != null)
					datainputstream.close();
				if(bytearrayinputstream != null)
					bytearrayinputstream.close();
				if(recordstore != null)
					recordstore.closeRecordStore();
			}
			catch(Exception _ex) { }
		}

	}

	public final void saveSettingsIfChanged()
	{
		// Compares against the snapshot from loadSettings. An open without creating tells whether
		// to update record 1 or add a first record.
		if(savedSoundOn == soundOn && savedVibrationOn == vibrationOn && savedVolume == volume && savedLevel == levelState)
			return;
		boolean flag = false;
		javax.microedition.rms.RecordStore recordstore = null;
		try
		{
			recordstore = javax.microedition.rms.RecordStore.openRecordStore(encodedNames[1], false);
			flag = true;
		}
		catch(Exception _ex) { }
		finally
		{
			try
			{
				if(recordstore != null)
					recordstore.closeRecordStore();
			}
			catch(Exception _ex2) { }
		}
		if(flag)
		{
			updateSettingsRecord();
			return;
		} else
		{
			addSettingsRecord();
			return;
		}
	}

	public final void saveScoresIfChanged()
	{
		// Writes on every call with no change check. The store probe only picks update or add.
		boolean flag = false;
		javax.microedition.rms.RecordStore recordstore = null;
		try
		{
			recordstore = javax.microedition.rms.RecordStore.openRecordStore(encodedNames[4], false);
			flag = true;
		}
		catch(Exception _ex) { }
		finally
		{
			try
			{
				if(recordstore != null)
					recordstore.closeRecordStore();
			}
			catch(Exception _ex2) { }
		}
		if(flag)
		{
			updateScores();
			return;
		} else
		{
			addScores();
			return;
		}
	}

	private void addSettingsRecord()
	{
		javax.microedition.rms.RecordStore recordstore = null;
		try
		{
			recordstore = javax.microedition.rms.RecordStore.openRecordStore(encodedNames[1], true);
			byte abyte0[] = new byte[5 * 2 + 2];
			// Same 12-byte layout that loadSettings reads. In a new store this becomes record 1.
			abyte0[0] = soundOn ? (byte)1 : 0;
			abyte0[1] = vibrationOn ? (byte)1 : 0;
			abyte0[2] = volume;
			abyte0[3] = levelState;
			recordstore.addRecord(abyte0, 0, abyte0.length);
			return;
		}
		catch(Exception _ex) { }
		finally
		{
			try
			{
				if(recordstore != null)
					recordstore.closeRecordStore();
			}
			catch(Exception _ex2) { }
		}
	}

	private void addScores()
	{
		javax.microedition.rms.RecordStore recordstore = null;
		java.io.ByteArrayOutputStream bytearrayoutputstream = null;
		java.io.DataOutputStream dataoutputstream = null;
		try
		{
			recordstore = javax.microedition.rms.RecordStore.openRecordStore(encodedNames[4], true);
			bytearrayoutputstream = new java.io.ByteArrayOutputStream();
			dataoutputstream = new java.io.DataOutputStream(bytearrayoutputstream);
			// Write order must match the read order in loadScores: progress, then scores, then
			// timestamps.
			for (int i = 0; i < 5; i++)
			{
				for (int i2 = 0; i2 < 3; i2++)
					dataoutputstream.writeInt(progressTable[i][i2]);

			}

			for (int j = 0; j < 5; j++)
			{
				for (int j2 = 0; j2 < scoreTable[j].length; j2++)
					dataoutputstream.writeInt(scoreTable[j][j2]);

			}

			for (int k = 0; k < 5; k++)
				dataoutputstream.writeLong(timestamps[k]);

			byte abyte0[] = bytearrayoutputstream.toByteArray();
			recordstore.addRecord(abyte0, 0, abyte0.length);
			return;
		}
		catch(Exception _ex) { }
		finally
		{
			try
			{
				if(dataoutputstream != null)
					dataoutputstream.close();
				if(bytearrayoutputstream != null)
					bytearrayoutputstream.close();
				if(recordstore != null)
					recordstore.closeRecordStore();
			}
			catch(Exception _ex2) { }
		}
	}

	private void updateSettingsRecord()
	{
		javax.microedition.rms.RecordStore recordstore = null;
		boolean flag = false;
		try
		{
			recordstore = javax.microedition.rms.RecordStore.openRecordStore(encodedNames[1], true);
			byte abyte0[] = new byte[5 * 2 + 2];
			abyte0[0] = soundOn ? (byte)1 : 0;
			abyte0[1] = vibrationOn ? (byte)1 : 0;
			abyte0[2] = volume;
			abyte0[3] = (byte)levelState;
			// If record 1 cannot be replaced, the store is deleted and rebuilt by
			// addSettingsRecord.
			recordstore.setRecord(1, abyte0, 0, abyte0.length);
		}
		catch(Exception _ex)
		{
			flag = true;
		}
		finally
		{
			try
			{
				if(recordstore != null)
					recordstore.closeRecordStore();
			}
			catch(Exception _ex2) { }
		}
		if(flag)
		{
			try
			{
				javax.microedition.rms.RecordStore.deleteRecordStore(encodedNames[1]);
			}
			catch(Exception _ex) { }
			addSettingsRecord();
		}
	}

	private void updateScores()
	{
		javax.microedition.rms.RecordStore recordstore = null;
		java.io.ByteArrayOutputStream bytearrayoutputstream = null;
		java.io.DataOutputStream dataoutputstream = null;
		boolean flag = false;
		try
		{
			recordstore = javax.microedition.rms.RecordStore.openRecordStore(encodedNames[4], true);
			bytearrayoutputstream = new java.io.ByteArrayOutputStream();
			dataoutputstream = new java.io.DataOutputStream(bytearrayoutputstream);
			for (int i = 0; i < 5; i++)
			{
				for (int i2 = 0; i2 < 3; i2++)
					dataoutputstream.writeInt(progressTable[i][i2]);

			}

			for (int j = 0; j < 5; j++)
			{
				for (int j2 = 0; j2 < scoreTable[j].length; j2++)
					dataoutputstream.writeInt(scoreTable[j][j2]);

			}

			for (int k = 0; k < 5; k++)
				dataoutputstream.writeLong(timestamps[k]);

			byte abyte0[] = bytearrayoutputstream.toByteArray();
			recordstore.setRecord(1, abyte0, 0, abyte0.length);
		}
		catch(Exception _ex)
		{
			flag = true;
		}
		finally
		{
			try
			{
				if(dataoutputstream != null)
					dataoutputstream.close();
				if(bytearrayoutputstream != null)
					bytearrayoutputstream.close();
				if(recordstore != null)
					recordstore.closeRecordStore();
			}
			catch(Exception _ex2) { }
		}
		// On failure the store is recreated with a single fresh record.
		if(flag)
		{
			try
			{
				javax.microedition.rms.RecordStore.deleteRecordStore(encodedNames[4]);
			}
			catch(Exception _ex) { }
			addScores();
		}
	}

	// first step of decoding an obfuscated string constant
	private static char[] toXorChars(String key)
	{
		char escape[] = key.toCharArray();

		if(escape.length <  2)
			escape[0] ^= 0x7a;
		return escape;
	}

	private static String xorToString(char escape[])
	{
		// XORs each character with one of four constant characters chosen by position mod 5;
		// positions 3 and 4 share the same constant.
		for (int i = 0; i < escape.length; i++)
		{
			switch(i % 5)
			{
			case 0: escape[i] = (char)(escape[i] ^ (char)'J');
			break;
			case 1: escape[i] = (char)(escape[i] ^ (char)'\017');
			break;
			case 2: escape[i] = (char)(escape[i] ^ (char)'X');
			break;
			case 3: escape[i] = (char)(escape[i] ^ (char)'z');
			break;
			default: escape[i] = (char)(escape[i] ^ (char)'z');
			}
		}
		return new String(escape);
	}

	public final long checksumStrings(String as[])
	{
		long l = 1L;
		long l1 = 0L;
		long l2 = 0L;
		boolean flag = false;
		// Keeps three running sums: l adds (char+1)*2557, l1 adds l, and l2 adds l1. Positions
		// that are nonzero multiples of 1999 are left out. For "A", all three sums equal 168763.
		for (int i = 0; i < as.length; i++)
		{
			for (int j = 0; j < as[i].length(); j++)
			{
				if(j == 0 || j % 1999 != 0)
				{
					l += (long)((as[i].charAt(j) + 1) * 2557);
					l1 += l;
					l2 += l1;
					if(j > as[i].length() + 3)
					{
						flag = true;
						break;
					}
				}
			}

			if(flag)
				return (l2 % 2096599L << 19) + (l1 % 2096599L << 40) + l % 2096599L;
		}

		// Packs l2, l1 and l modulo 2095081 at bit offsets 43, 22 and 0. It must reproduce the
		// longs stored after each block of a language file.
		return (l2 % 2095081L << 43) + (l1 % 2095081L << 22) + l % 2095081L;
	}

	public final long checksumBytes(byte abyte0[], int i)
	{
		long l = 1L;
		long l1 = 0L;
		long l2 = 0L;
		boolean flag = false;
		for (int j = 0; j < i; j++)
		{
			if(j == 0 || j % 2099 != 0)
			{
				// Same scheme over the first i bytes. Bytes are signed, so b+1 ranges from -127 to
				// 128, and positions that are nonzero multiples of 2099 are skipped.
				l += (abyte0[j] + 1) * 2609L;
				l1 += l;
				l2 += l1;
				if(j > i + 7)
				{
					flag = true;
					break;
				}
			}
		}

		// Packs the sums modulo 2097229 at bit offsets 0, 21 and 42.
		if(flag)
			return (l2 % 2097143L << 20) + (l1 % 2097143L << 43) + l % 2097143L;
		else
			return (l2 % 2097229L << 0) + (l1 % 2097229L << 21) + (l % 2097229L << 42);
	}

	public String formatDate(long l)
	{
		StringBuffer stringbuffer = new StringBuffer();
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTime(new java.util.Date(l));
		// Calendar fields 1, 2 and 5 are YEAR, zero-based MONTH and DAY_OF_MONTH. Month and day
		// are padded to two digits; for example, 5 March gives 03 and 05.
		stringbuffer.append(calendar.get(1)).append("");
		int i = calendar.get(2) + 1;
		if(i < 10)
		{
			stringbuffer.append(0).append(i).append("");
		} else
		{
			stringbuffer.append(i).append("");
		}
		if(calendar.get(5) < 10)
		{
			stringbuffer.append(0).append(calendar.get(5));
		} else
		{
			stringbuffer.append(calendar.get(5));
		}
		return stringbuffer.toString();
	}

	public void reset()
	{
	}

	public void initialize()
	{
		// Must run before loadSections, loadScores or any save, since those use the tables set up
		// here.
		instance = this;
		needsLoad = true;
		soundOn = true;
		vibrationOn = true;
		// The snapshot differs from the defaults (soundOn true, snapshot false), so the first
		// saveSettingsIfChanged always writes.
		savedSoundOn = false;
		savedVibrationOn = false;
		savedVolume = 0;
		savedLevel = 0;
		progressTable = new int[5][3];
		scoreTable = new int[5][5];
		timestamps = new long[5];
		dateStrings = new String[5];
		for (int i = 0; i < 5; i++)
		{
			// Default rows for all five slots; they are kept when loadScores finds no store.
			progressTable[i][0] = 17;
			progressTable[i][1] = 14;
			progressTable[i][2] = 24;
			scoreTable[i][0] = 0;
			scoreTable[i][1] = -1;
			scoreTable[i][2] = 0;
			scoreTable[i][3] = 0;
			scoreTable[i][4] = 0;
			timestamps[i] = System.currentTimeMillis();
			dateStrings[i] = formatDate(timestamps[i]);
		}

		for (int j = 0; j < Limits.featureCodes.length; j++)
			if(Limits.featureCodes[j] == 37)
				vibrationSupported = true;

		loadTables();
	}

	private void loadTables()
	{
		try
		{
			java.io.InputStream inputstream = getClass().getResourceAsStream(encodedNames[8]);
			java.io.DataInputStream datainputstream = new java.io.DataInputStream(inputstream);
			// Index format: a byte file count N, N int file sizes, N pairs of short bounds, a byte
			// section count M, M values for [1], M sizes for [0], 4M table entries and M UTF
			// names. A failure leaves these tables null.
			sectionIds = new int[datainputstream.read()];
			for (int i = 0; i < sectionIds.length; i++)
				sectionIds[i] = datainputstream.readInt();

			sectionBounds = new int[sectionIds.length][2];
			for (int j = 0; j < sectionIds.length; j++)
			{
				sectionBounds[j][0] = datainputstream.readShort();
				sectionBounds[j][1] = datainputstream.readShort();
			}

			sectionRanges = new int[datainputstream.read()][2];
			for (int k = 0; k < sectionRanges.length; k++)
				sectionRanges[k][1] = datainputstream.readUnsignedShort();

			for (int l = 0; l < sectionRanges.length; l++)
				sectionRanges[l][0] = datainputstream.readUnsignedShort();

			tableIndices = new int[sectionRanges.length * 4];
			for (int i1 = 0; i1 < tableIndices.length; i1++)
				tableIndices[i1] = datainputstream.readUnsignedShort();

			sectionNames = new String[tableIndices.length / 4];
			for (int j1 = 0; j1 < sectionNames.length; j1++)
				sectionNames[j1] = datainputstream.readUTF();

			datainputstream.close();
		}
		catch(Exception _ex) { }
	}

	public void drawProgressBar(javax.microedition.lcdui.Graphics g, int i)
	{
		int j = loadCount;
		// The bar is full at i - i/15 steps; for example, i = 30 gives 28. An i below 15 makes
		// that 0 and nothing is drawn.
		int k = i - i / 15;
		if(k == 0)
			return;
		if(j >  k)
			j = k;
		g.setColor(159, 36, 36);
		g.fillRect(0, 0, Limits.screenWidth, Limits.screenHeight);
		g.setColor(118, 0, 0);
		g.fillRect(0, Limits.screenHeight / 2 - 8, Limits.screenWidth, 16);
		// Width is scaled from 95 px on a 176 px screen; for example, a 240 px screen gives 129.
		int l = 95 * Limits.screenWidth / 176;
		g.setColor(255, 255, 255);
		g.drawRect(Limits.screenWidth / 2 - l / 2, Limits.screenHeight / 2 - 4, l - 1, 7);
		g.setColor(0, 0, 0);
		g.fillRect(Limits.screenWidth / 2 - l / 2 + 1, Limits.screenHeight / 2 - 4 + 1, l - 2, 6);
		g.setColor(10, 255, 122);
		// The fill is inset by 2 px. For example, 14 of 28 steps on a 129 px bar gives 62.
		g.fillRect(Limits.screenWidth / 2 - l / 2 + 1, Limits.screenHeight / 2 - 4 + 1, (l * j) / k - 2, 6);
	}

}
