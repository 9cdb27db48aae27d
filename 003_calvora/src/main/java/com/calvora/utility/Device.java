/*
 * Keeps the game's device-level state in one shared instance: options, rankings and screenshot
 * snapshots kept in RMS record stores, packed resource files read from the JAR, language strings
 * turned into glyph indices, and per-slot MIDI or WAV players. getInstance must come first,
 * because initialize builds the ranking, snapshot and timestamp arrays that loadRanking,
 * saveRanking and the snapshot methods index into. Every record written here ends with an 8-byte
 * big-endian checksumBytes value over the bytes before it, and a load that finds a wrong size or
 * checksum deletes the store so the next save starts fresh. Long loaders call tick, which repaints
 * GameCanvas2 every few steps, and initSound must allocate the sound slots before setTrack and
 * startSound use them.
 */
package com.calvora.utility;

import com.calvora.GameCatalog;
import com.calvora.GameCanvas;
import com.calvora.GameCanvas2;
import com.calvora.UwanMIDlet;
import com.calvora.sprite.Sprite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Device {
   /**
    * Starts from isDebugBuild, which is false, and is then taken from byte 6 of the OPTIONS
    * record.
    */
   public static boolean enabled;
   /**
    * The ImageHelper instance; loadLanguage fills its glyph tables and the OPTIONS record stores
    * its language index.
    */
   private static ImageHelper langData;
   /**
    * Reset to zero at the start of every readFiles call.
    */
   public static int loadedCount;
   public static int level;
   public static boolean sfxOn = true;
   /**
    * Kept in 0..2 when read back from OPTIONS.
    */
   public static int difficulty = 0;
   /**
    * Created lazily by getInstance; loadLanguage, readFiles and deleteLastSnapshot reach their
    * data through it rather than through this.
    */
   private static Device instance = null;
   /**
    * Initial values that initialize copies into every ranking row.
    */
   public static final int[] zeros = new int[]{0, 0, 0, 0};
   /**
    * Twelve bytes that readFiles writes at the end of every .png it assembles, which is why each
    * .png buffer is 12 bytes longer than its listed size.
    */
   private final byte[] pngEndChunk;
   public boolean loaded;
   public boolean musicOn;
   public int tickCount;
   public int gameWidth;
   public int gameHeight;
   public int gameScale;
   /**
    * Turned into a VolumeControl level of volume * 10; on devices with volume control, 0 makes
    * startSound return without playing.
    */
   public byte volume;
   /**
    * formatDate text for each entry of timestamps, rebuilt whenever a timestamp is set or loaded.
    */
   public String[] timeLabels;
   private ByteArrayInputStream byteInput;
   private DataInputStream dataIn;
   private DataOutputStream dataOut;
   /**
    * Five rows of three ints, stored as the first 60 bytes of the RANKING record.
    */
   public int[][] rankings;
   /**
    * Five rows of three ints, the next 60 bytes of RANKING; column 1 holds a SNAPSHOT store number
    * or -1 for none, column 2 the image byte count that loadSnapshot expects.
    */
   public int[][] snapshotSlots;
   /**
    * Five longs, stored as bytes 120..159 of RANKING.
    */
   public long[] timestamps;
   /**
    * The saved fields hold the values as last read from OPTIONS; saveOptionsIfChanged writes only
    * when a live value differs from its copy.
    */
   private int savedLevel;
   private int savedLanguage;
   private int savedDifficulty;
   private boolean savedEnabled;
   private int savedWidth;
   private int savedHeight;
   private int savedScale;
   private int savedVolume;
   private boolean savedMusic;
   private boolean savedSfx;
   /**
    * Read from resource0.dat: pairs of (entry id * 10 + part flag, part size) in the order the
    * parts lie in the pack files, with room for two parts per entry.
    */
   private int[] indexData;
   /**
    * Byte length of each pack file; readFiles moves on to the next pack once it has consumed that
    * many bytes.
    */
   private int[] resourceSizes;
   /**
    * Per entry id: [0] is the full file size, [1] the int that readFiles writes into the head of a
    * .png.
    */
   private int[][] resourceInfo;
   /**
    * Per pack, the first and last entry id it holds, both inclusive.
    */
   private int[][] resourceRanges;
   /**
    * Per entry id, the path that readFiles compares requested names against.
    */
   private String[] resourceNames;
   /**
    * True once a slot's Player has been created and prefetched; startSound rebuilds the player
    * while it is false.
    */
   private boolean[] loadedFlags;
   private boolean[] playingFlags;
   private byte[][] soundData;
   /**
    * The music slot last started with loop count 108, or -1; resumeSound restarts it.
    */
   private int activeSoundSlot;
   /**
    * Time of the latest sound effect set up or started.
    */
   private long lastPlayTime;
   private Player[] players;
   /**
    * The canvas that tick repaints.
    */
   private GameCanvas2 screen;

   private Device() {
      this.loaded = true;
      this.musicOn = true;
      this.volume = 5;
      this.byteInput = null;
      this.dataIn = null;
      this.dataOut = null;
      this.gameWidth = 432;
      this.gameHeight = 765;
      this.gameScale = 305;
      this.pngEndChunk = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
      // Copying the defaults into the saved fields keeps them from counting as an options change
      // on their own.
      this.savedWidth = this.gameWidth;
      this.savedHeight = this.gameHeight;
      this.savedScale = this.gameScale;
      this.activeSoundSlot = -1;
   }

   /**
    * Turns a key code and event type into the game's key code. Code -7 gives 0 whatever the event;
    * an event type of 1, 2, 5, 6 or 8 is returned as is; otherwise keypad characters map by
    * themselves: '2' (50) gives 1, '4' gives 2, '6' gives 5, '8' gives 6, and '5' or -6 give 8, so
    * a digit key and an already-resolved event yield the same code. '7' gives 9, '9' 10, '*' 11,
    * '#' 12, and anything else 0.
    */
   public static final int mapKey(int keyCode, int eventType) {
      if (keyCode == -7) {
         return 0;
      } else if (eventType != 1 && eventType != 6 && eventType != 2 && eventType != 5 && eventType != 8) {
         switch(keyCode) {
         case -6:
            return 8;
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
            return 0;
         }
      } else {
         return eventType;
      }
   }

   /**
    * Empty; calling it has no effect.
    */
   public static void playSound() {
   }

   /**
    * Big-endian: each byte is OR-ed into the low 8 bits and the value shifted left before every
    * byte but the last, so {0, 0, 1, -80} gives 0x1B0 = 432; with more than four bytes only the
    * last four survive. The loop also stops early when ImageHelper.guard is nonzero, a check
    * repeated in many loops of this class.
    */
   public static int bytesToInt(byte[] bytes) {
      int value = 0;
      int idx = 0;

      while(idx < bytes.length) {
         value |= bytes[idx] & 255;
         if (idx != bytes.length - 1) {
            value <<= 8;
         }

         ++idx;
         if (ImageHelper.guard != 0) {
            break;
         }
      }

      return value;
   }

   /**
    * For an int the shift counts 56, 48, 40 and 32 are reduced modulo 32 to 24, 16, 8 and 0, so
    * the four bytes come out big-endian and bytesToInt reverses them: 432 becomes {0, 0, 1, -80}.
    */
   public static byte[] intToBytes(int value) {
      byte[] result = new byte[4];
      int idx = 0;

      while(idx < result.length) {
         result[idx] = (byte)(value >> 8 * (7 - idx) & 255);
         ++idx;
         if (ImageHelper.guard != 0) {
            break;
         }
      }

      return result;
   }

   /**
    * The field is set before initialize runs, so anything reached from initialize that calls
    * getInstance gets this same object instead of building a second one.
    */
   public static final Device getInstance() {
      if (instance == null) {
         instance = new Device();
         instance.initialize();
      }

      return instance;
   }

   /**
    * Returns a new array holding the same bytes, so later writes to source do not reach it; null
    * in gives null out.
    */
   public final byte[] loadSound(byte[] source) {
      if (source == null) {
         return null;
      } else {
         byte[] copy = new byte[source.length];

         for(int idx = 0; idx < copy.length; ++idx) {
            copy[idx] = source[idx];
            if (ImageHelper.guard != 0) {
               break;
            }
         }

         return copy;
      }
   }

   /**
    * Decodes image bytes; null input or any decoding failure gives null instead of an exception.
    */
   public final Image createImage(byte[] bytes) {
      Image image = null;

      try {
         if (bytes != null) {
            image = Image.createImage(bytes, 0, bytes.length);
         }
      } catch (Exception e) {
         ;
      }

      return image;
   }

   /**
    * Loads an image from a JAR path; a missing or unreadable resource gives null.
    */
   public final Image loadImage(String path) {
      Image image = null;

      try {
         image = Image.createImage(path);
      } catch (Exception e) {
         ;
      }

      return image;
   }

   /**
    * Builds "year/MM/dd HH:mm" in the default time zone from the Calendar fields YEAR, MONTH
    * (zero-based, hence the +1), DAY_OF_MONTH, HOUR_OF_DAY and MINUTE, padding values below 10
    * with a leading zero, so month index 2 and minute 7 come out as "03" and "07".
    */
   public String formatDate(long time) {
      StringBuffer buffer = new StringBuffer();
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date(time));
      buffer.append(calendar.get(1)).append("/");
      int month = calendar.get(2) + 1;
      if (month < 10) {
         buffer.append(0).append(month).append("/");
         if (ImageHelper.guard != 0) {
            buffer.append(month).append("/");
         }
      } else {
         buffer.append(month).append("/");
      }

      if (calendar.get(5) < 10) {
         buffer.append(0).append(calendar.get(5));
         if (ImageHelper.guard != 0) {
            buffer.append(calendar.get(5));
         }
      } else {
         buffer.append(calendar.get(5));
      }

      buffer.append(" ");
      if (calendar.get(11) < 10) {
         buffer.append(0).append(calendar.get(11));
         if (ImageHelper.guard != 0) {
            buffer.append(calendar.get(11));
         }
      } else {
         buffer.append(calendar.get(11));
      }

      buffer.append(":");
      if (calendar.get(12) < 10) {
         buffer.append(0).append(calendar.get(12));
         if (ImageHelper.guard != 0) {
            buffer.append(calendar.get(12));
         }
      } else {
         buffer.append(calendar.get(12));
      }

      String s = buffer.toString();
      if (Sprite.flowCheck != 0) {
         ++ImageHelper.guard;
      }

      return s;
   }

   /**
    * Reads "/<code>.lang.dat" for languageCodes[langIndex] and turns every string into ImageHelper
    * glyph indices. The file holds an int count and a header string with its checksum, then a text
    * block, two info blocks and a game-name block, each read by readStringArray with its own
    * checksum. A checksum mismatch or malformed UTF ends the game through exitGame; other errors
    * stop reading and leave the tables filled so far. tickCount grows by one at the end either
    * way.
    */
   public final void loadLanguage(int langIndex) {
      DataInputStream stream = null;

      try {
         stream = new DataInputStream(instance.getClass().getResourceAsStream("/" + ImageHelper.languageCodes[langIndex] + ".lang.dat"));
         int count = stream.readInt();
         String[] strings = new String[count];
         strings[0] = stream.readUTF();
         langData.headerGlyphs[langIndex] = new int[strings[0].length()];

         for(int c = 0; c < strings[0].length(); ++c) {
            langData.headerGlyphs[langIndex][c] = langData.glyphIndex(strings[0].charAt(c));
            if (ImageHelper.guard != 0) {
               break;
            }
         }

         // The stored long must equal checksumStrings of the array just built, header string
         // included.
         if (this.checksumStrings(strings) != stream.readLong()) {
            UwanMIDlet.exitGame();
         }

         strings = this.readStringArray(stream);
         langData.textGlyphs[langIndex] = new int[strings.length][];

         int c;
         for(int s = 0; s < strings.length; ++s) {
            langData.textGlyphs[langIndex][s] = new int[strings[s].length()];

            for(c = 0; c < strings[s].length(); ++c) {
               langData.textGlyphs[langIndex][s][c] = langData.glyphIndex(strings[s].charAt(c));
               if (ImageHelper.guard != 0) {
                  break;
               }
            }

            if (ImageHelper.guard != 0) {
               break;
            }
         }

         String[] first = this.readStringArray(stream);
         String[] second = this.readStringArray(stream);
         // Entry 1 of the second info block is replaced by UwanMIDlet.version before conversion,
         // so the version shown comes from the MIDlet, not from the file.
         second[1] = UwanMIDlet.version;
         String[] combined = this.concatStrings(first, second);
         langData.infoGlyphs[langIndex] = new int[combined.length][];

         for(int s = 0; s < combined.length; ++s) {
            langData.infoGlyphs[langIndex][s] = new int[combined[s].length()];

            for(c = 0; c < combined[s].length(); ++c) {
               langData.infoGlyphs[langIndex][s][c] = langData.glyphIndex(combined[s].charAt(c));
               if (ImageHelper.guard != 0) {
                  break;
               }
            }

            this.tick(4);
            if (ImageHelper.guard != 0) {
               break;
            }
         }

         // The name block is matched against GameCatalog.GAMES below, giving each listed name a
         // catalogue index, a tier and a group number.
         String[] names = this.readStringArray(stream);
         GameCanvas.gameNameGlyphs = new int[names.length][];
         GameCanvas.gameIndices = new int[names.length];
         GameCanvas.gameGroups = new int[names.length];
         GameCanvas.gameTiers = new int[names.length];
         String[] groups = new String[names.length];
         int groupCount = 0;

         for(int s = 0; s < names.length; ++s) {
            GameCanvas.gameNameGlyphs[s] = new int[names[s].length()];

            for(c = 0; c < names[s].length(); ++c) {
               GameCanvas.gameNameGlyphs[s][c] = langData.glyphIndex(names[s].charAt(c));
               if (ImageHelper.guard != 0) {
                  break;
               }
            }

            this.tick(4);
            if (ImageHelper.guard != 0) {
               break;
            }
         }

         // match each listed name against the catalogue and collect its group
         for(int game = 0; game < GameCanvas.gameIndices.length; ++game) {
            for(int entry = 0; entry < GameCatalog.GAMES.length; ++entry) {
               if (names[game].equals(GameCatalog.GAMES[entry][2])) {
                  GameCanvas.gameIndices[game] = entry;
                  // Column 1 of the matching catalogue row picks the tier: "0" gives 0, "70" 1,
                  // "90" 2, "120" 3, and any other text leaves 0. A name with no catalogue match
                  // keeps index 0, tier 0 and group 0 from the array defaults.
                  if (GameCatalog.GAMES[entry][1].equals("0")) {
                     GameCanvas.gameTiers[game] = 0;
                  } else if (GameCatalog.GAMES[entry][1].equals("70")) {
                     GameCanvas.gameTiers[game] = 1;
                  } else if (GameCatalog.GAMES[entry][1].equals("90")) {
                     GameCanvas.gameTiers[game] = 2;
                  } else if (GameCatalog.GAMES[entry][1].equals("120")) {
                     GameCanvas.gameTiers[game] = 3;
                  }

                  // Groups are numbered in order of first appearance and stored without gaps, so
                  // the first null entry is always at groupCount: names in groups X, Y, X get
                  // numbers 0, 1, 0 and groups becomes [X, Y].
                  for(int group = 0; group < groups.length; ++group) {
                     if (groups[group] == null) {
                        groups[groupCount] = GameCatalog.GAMES[entry][3];
                        GameCanvas.gameGroups[game] = groupCount;
                        ++groupCount;
                        break;
                     }

                     if (groups[group].equals(GameCatalog.GAMES[entry][3])) {
                        GameCanvas.gameGroups[game] = group;
                        break;
                     }
                  }

                  break;
               }
            }
         }

         // Only the distinct groups are kept; groupImages gets one empty entry per group.
         GameCanvas.groupNames = new String[groupCount];
         GameCanvas.groupImages = new Image[groupCount];

         for(int group = 0; group < GameCanvas.groupNames.length; ++group) {
            GameCanvas.groupNames[group] = groups[group];
            if (ImageHelper.guard != 0) {
               break;
            }
         }
      } catch (UTFDataFormatException e) {
         UwanMIDlet.exitGame();
      } catch (Exception e) {
         ;
      } finally {
         try {
            if (stream != null) {
               stream.close();
            }
         } catch (Exception e) {
            ;
         }

      }

      ++this.tickCount;
   }

   /**
    * Nearest-neighbour resize: output pixel idx sits at x = idx % targetWidth, y = idx /
    * targetWidth and copies source pixel (x * width / targetWidth, y * height / targetHeight).
    * Scaling 4x4 to 2x2, idx 3 is (1, 1) and reads source (2, 2), array index 10. Equal sizes
    * return the source itself, and processAlpha false makes every output pixel opaque.
    */
   public final Image scaleImage(Image source, int targetWidth, int targetHeight) {
      if (source == null) {
         return null;
      } else if (source.getWidth() == targetWidth && source.getHeight() == targetHeight) {
         return source;
      } else {
         int[] pixels = new int[source.getWidth() * source.getHeight()];
         source.getRGB(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
         int[] scaled = new int[targetWidth * targetHeight];

         int idx = 0;
         do {
            if (idx >= scaled.length) {
               return Image.createRGBImage(scaled, targetWidth, targetHeight, false);
            }

            scaled[idx] = pixels[idx % targetWidth * source.getWidth() / targetWidth + idx / targetWidth * source.getHeight() / targetHeight * source.getWidth()];
            ++idx;
         } while(ImageHelper.guard == 0);

         return Image.createRGBImage(scaled, targetWidth, targetHeight, false);
      }
   }

   /**
    * Runs once, from getInstance. Each slot's timestamp starts at the current time, and GameCanvas2
    * and ImageHelper must already be obtainable.
    */
   public void initialize() {
      this.screen = GameCanvas2.getInstance();
      langData = ImageHelper.getInstance();
      this.loaded = true;
      this.musicOn = true;
      sfxOn = true;
      // savedMusic and savedSfx start false while musicOn and sfxOn are true, so when no OPTIONS
      // record is loaded the first saveOptionsIfChanged sees a change and writes one.
      this.savedMusic = false;
      this.savedSfx = false;
      this.savedVolume = 0;
      this.savedLanguage = 0;
      enabled = this.isDebugBuild();
      this.rankings = new int[5][3];
      this.snapshotSlots = new int[5][3];
      this.timestamps = new long[5];
      this.timeLabels = new String[5];

      for(int slot = 0; slot < 5; ++slot) {
         this.rankings[slot][0] = zeros[0];
         this.rankings[slot][1] = zeros[1];
         this.rankings[slot][2] = zeros[2];
         this.snapshotSlots[slot][0] = 0;
         // Column 1 at -1 means the row has no stored snapshot; column 2 is that snapshot's byte
         // count.
         this.snapshotSlots[slot][1] = -1;
         this.snapshotSlots[slot][2] = 0;
         // Each row starts with the current time, so its label shows now until loadRanking
         // replaces it.
         this.timestamps[slot] = System.currentTimeMillis();
         this.timeLabels[slot] = this.formatDate(this.timestamps[slot]);
         if (ImageHelper.guard != 0) {
            break;
         }
      }

      // Capability value 19 makes startSound mute by volume level through VolumeControl instead of
      // by the musicOn flag.
      for(int idx = 0; idx < GameCanvas.capabilities.length; ++idx) {
         if (GameCanvas.capabilities[idx] == 19) {
            this.hasVolumeControl = true;
         }

         if (ImageHelper.guard != 0) {
            break;
         }
      }

   }

   /**
    * Reads record 1 of store "SNAPSHOT<index>", which must be dataSize + 8 bytes: the image bytes,
    * then the big-endian checksumBytes of them. A missing store, wrong size, bad checksum or
    * undecodable image deletes the store and gives null; a good image is resized by scaleImage. An
    * index outside 0..4 or a disabled feature also gives null.
    */
   public Image loadSnapshot(int index, int dataSize, int targetWidth, int targetHeight) {
      if (GameCanvas.featureEnabled) {
         if (index < 0 || index >= 5) {
            return null;
         }

         RecordStore store = null;

         try {
            int total = 0;
            int attempts = 0;
            byte[] data = new byte[dataSize + 8];
            store = RecordStore.openRecordStore("SNAPSHOT" + index, false);

            // getRecord copies the whole record to offset 0 and returns its length, so a record of
            // exactly data.length bytes ends the loop on the first read; the attempt limit and the
            // shutdown flag bound the loop otherwise.
            while(!UwanMIDlet.destroying) {
               int read = store.getRecord(1, data, 0);
               total += read;
               ++attempts;
               if (read == -1 || total >= data.length || attempts > data.length) {
                  break;
               }
            }

            if (total != data.length) {
               throw new RecordStoreException();
            }

            // the last 8 bytes hold the checksum of the image data
            byte[] checksum = new byte[8];

            for(int idx = 0; idx < checksum.length; ++idx) {
               checksum[idx] = data[dataSize + idx];
            }

            if (this.bytesToLong(checksum) != this.checksumBytes(data, dataSize)) {
               throw new IOException();
            }

            return this.scaleImage(Image.createImage(data, 0, data.length - 8), targetWidth, targetHeight);
         } catch (Exception e) {
            try {
               if (store != null) {
                  store.closeRecordStore();
               }
            } catch (Exception e1) {
               ;
            }

            try {
               RecordStore.deleteRecordStore("SNAPSHOT" + index);
            } catch (Exception e1) {
               ;
            }
         } finally {
            try {
               if (store != null) {
                  store.closeRecordStore();
               }
            } catch (Exception e) {
               ;
            }

         }
      }

      return null;
   }

   /**
    * Fills images[0..4], so the array needs at least five entries, from each ranking row's
    * snapshot. A row whose image cannot be loaded is unlinked (column 1 back to -1, size 0), and
    * RANKING is rewritten once after the loop if any row changed. Errors are swallowed.
    */
   public void loadSnapshots(Image[] images, int targetWidth, int targetHeight) {
      if (GameCanvas.featureEnabled) {
         try {
            if (images != null) {
               boolean changed = false;

               for(int slot = 0; slot < 5; ++slot) {
                  images[slot] = null;
                  if (this.snapshotSlots[slot][1] != -1) {
                     images[slot] = this.loadSnapshot(this.snapshotSlots[slot][1], this.snapshotSlots[slot][2], targetWidth, targetHeight);
                     if (images[slot] == null) {
                        this.snapshotSlots[slot][1] = -1;
                        this.snapshotSlots[slot][2] = 0;
                        changed = true;
                     }
                  }

                  this.tick(1);
               }

               if (changed) {
                  this.saveRankingIfChanged();
               }

               System.gc();
            }
         } catch (Exception e) {
            ;
         }
      }
   }

   /**
    * Stores screenData under the first SNAPSHOT number 0..4 that no row references and links row
    * index to it with its size; the row's own previous number counts as taken. Rows referencing 0
    * and 2 leave candidates [-1, 1, -1, 3, 4] and number 1 is chosen; when all five are
    * referenced, 0 is used. The new link stays in memory until RANKING is next saved.
    */
   public void saveSnapshot(byte[] screenData, int index) {
      if (GameCanvas.featureEnabled) {
         int[] freeSlots = new int[5];
         int slot = 0;

         for(int idx = 0; idx < freeSlots.length; ++idx) {
            freeSlots[idx] = idx;
         }

         for(int idx = 0; idx < this.snapshotSlots.length; ++idx) {
            if (this.snapshotSlots[idx][1] != -1) {
               freeSlots[this.snapshotSlots[idx][1]] = -1;
            }
         }

         for(int idx = 0; idx < freeSlots.length; ++idx) {
            if (freeSlots[idx] != -1) {
               slot = freeSlots[idx];
               break;
            }
         }

         this.snapshotSlots[index][1] = slot;
         this.snapshotSlots[index][2] = screenData.length;
         RecordStore store = null;
         byte[] checksum = this.longToBytes(this.checksumBytes(screenData, screenData.length));
         byte[] record = new byte[screenData.length + 8];

         int idx;
         for(idx = 0; idx < screenData.length; ++idx) {
            record[idx] = screenData[idx];
         }

         for(idx = 0; idx < checksum.length; ++idx) {
            record[idx + screenData.length] = checksum[idx];
         }

         // Deleting first makes openRecordStore create the store anew, so addRecord gets record id
         // 1, the id loadSnapshot reads.
         try {
            RecordStore.deleteRecordStore("SNAPSHOT" + slot);
         } catch (Exception e) {
            ;
         }

         try {
            store = RecordStore.openRecordStore("SNAPSHOT" + slot, true);
            store.addRecord(record, 0, record.length);
         } catch (Exception e) {
            try {
               if (store != null) {
                  store.closeRecordStore();
               }
            } catch (Exception e1) {
               ;
            }

            try {
               RecordStore.deleteRecordStore("SNAPSHOT" + slot);
            } catch (Exception e1) {
               ;
            }
         } finally {
            try {
               if (store != null) {
                  store.closeRecordStore();
               }
            } catch (Exception e) {
               ;
            }

         }
      }

   }

   /**
    * Only the fifth row's store is removed; its column 2 keeps the old size, which nothing reads
    * while column 1 is -1.
    */
   public void deleteLastSnapshot() {
      if (GameCanvas.featureEnabled) {
         try {
            if (instance.snapshotSlots[4][1] != -1) {
               RecordStore.deleteRecordStore("SNAPSHOT" + instance.snapshotSlots[4][1]);
               instance.snapshotSlots[4][1] = -1;
            }
         } catch (Exception e) {
            ;
         }

      }
   }

   /**
    * Three running sums: each char adds (char + 1) * 2557 to sum1, sum2 accumulates sum1 and sum3
    * accumulates sum2, skipping characters at positions 1999, 3998 and so on of each string. The
    * sums are reduced modulo 2095081 and packed as (sum3 << 43) + (sum2 << 22) + sum1. For the
    * single string "A" all three sums are 1 + 66 * 2557 = 168763; an empty array gives 1. A null
    * entry throws.
    */
   public final long checksumStrings(String[] strings) {
      long sum1 = 1L;
      long sum2 = 0L;
      long sum3 = 0L;
      boolean overflow = false;

      for(int s = 0; s < strings.length; ++s) {
         for(int c = 0; c < strings[s].length(); ++c) {
            if (c == 0 || c % 1999 != 0) {
               sum1 += (long)((strings[s].charAt(c) + 1) * 2557);
               sum2 += sum1;
               sum3 += sum2;
               if (c > strings[s].length() + 3) {
                  overflow = true;
                  break;
               }
            }
         }

         if (overflow) {
            return (sum3 % 2096599L << 19) + (sum2 % 2096599L << 40) + sum1 % 2096599L;
         }
      }

      return (sum3 % 2095081L << 43) + (sum2 % 2095081L << 22) + sum1 % 2095081L;
   }

   /**
    * Same scheme over data[0..length-1] with (byte + 1) * 2609, skipping positions that are
    * nonzero multiples of 2099, then modulus 2097229 packed as sum3 + (sum2 << 21) + (sum1 << 42).
    * Bytes are signed, so 0x10 adds 17 * 2609 to sum1 while -1 adds 0. The options, ranking and
    * snapshot records all keep this value in their last 8 bytes, so changing any constant makes
    * every stored record fail verification and be deleted.
    */
   public final long checksumBytes(byte[] data, int length) {
      long sum1 = 1L;
      long sum2 = 0L;
      long sum3 = 0L;
      boolean overflow = false;

      for(int idx = 0; idx < length; ++idx) {
         if (idx == 0 || idx % 2099 != 0) {
            sum1 += (data[idx] + 1) * 2609L;
            sum2 += sum1;
            sum3 += sum2;
            if (idx > length + 7) {
               overflow = true;
               break;
            }
         }
      }

      if (overflow) {
         return (sum3 % 2097143L << 20) + (sum2 % 2097143L << 43) + sum1 % 2097143L;
      } else {
         return (sum3 % 2097229L << 0) + (sum2 % 2097229L << 21) + (sum1 % 2097229L << 42);
      }
   }

   /**
    * Returns a new array with left's entries followed by right's; neither input is changed.
    */
   private String[] concatStrings(String[] left, String[] right) {
      String[] result = new String[left.length + right.length];

      int idx;
      for(idx = 0; idx < left.length; ++idx) {
         result[idx] = left[idx];
         if (ImageHelper.guard != 0) {
            break;
         }
      }

      for(idx = 0; idx < right.length; ++idx) {
         result[idx + left.length] = right[idx];
         if (ImageHelper.guard != 0) {
            break;
         }
      }

      return result;
   }

   /**
    * Parses /resource0.dat: an unsigned byte with the pack count, each pack's byte size, each
    * pack's first and last entry id, an int entry count, then per entry the .png header int and
    * the file size as two separate runs, 4 * count index ints and count UTF names. Any error is
    * swallowed and leaves the fields after it null.
    */
   private void loadResourceIndex() {
      DataInputStream stream = null;

      try {
         stream = new DataInputStream(instance.getClass().getResourceAsStream("/resource0.dat"));
         this.resourceSizes = new int[stream.read()];

         int count;
         for(count = 0; count < this.resourceSizes.length; ++count) {
            this.resourceSizes[count] = stream.readInt();
            if (ImageHelper.guard != 0) {
               break;
            }
         }

         this.resourceRanges = new int[this.resourceSizes.length][2];

         for(count = 0; count < this.resourceSizes.length; ++count) {
            this.resourceRanges[count][0] = stream.readInt();
            this.resourceRanges[count][1] = stream.readInt();
            if (ImageHelper.guard != 0) {
               break;
            }
         }

         count = stream.readInt();
         this.resourceInfo = new int[count][2];

         int idx;
         for(idx = 0; idx < count; ++idx) {
            this.resourceInfo[idx][1] = stream.readInt();
            if (ImageHelper.guard != 0) {
               break;
            }
         }

         for(idx = 0; idx < count; ++idx) {
            this.resourceInfo[idx][0] = stream.readInt();
            if (ImageHelper.guard != 0) {
               break;
            }
         }

         this.indexData = new int[count * 4];

         for(idx = 0; idx < this.indexData.length; ++idx) {
            this.indexData[idx] = stream.readInt();
            if (ImageHelper.guard != 0) {
               break;
            }
         }

         this.resourceNames = new String[count];

         for(idx = 0; idx < this.resourceNames.length; ++idx) {
            this.resourceNames[idx] = stream.readUTF();
            if (ImageHelper.guard != 0) {
               break;
            }
         }

         stream.close();
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Reads up to expectedSize bytes of a JAR resource into a new buffer, rereading until it is
    * full, the stream ends or the MIDlet shuts down; a short stream leaves the tail zero, and an
    * error returns the buffer as filled so far.
    */
   public final byte[] loadResource(String resourcePath, int expectedSize) {
      byte[] buffer = null;

      try {
         InputStream input = instance.getClass().getResourceAsStream(resourcePath);
         DataInputStream stream = new DataInputStream(input);
         int offset = 0;
         buffer = new byte[expectedSize];

         while(!UwanMIDlet.destroying) {
            int read = stream.read(buffer, offset, buffer.length - offset);
            offset += read;
            if (read == -1) {
               break;
            }

            if (offset < buffer.length) {
               continue;
            }

            if (ImageHelper.guard != 0) {
               return buffer;
            }
            break;
         }

         stream.close();
         return buffer;
      } catch (Exception e) {
         ;
      }

      return buffer;
   }

   /**
    * Reads a whole JAR resource in 1024-byte chunks; a missing resource or read error gives null.
    */
   public final byte[] readResource(String resource) {
      InputStream is = null;
      try {
         is = this.getClass().getResourceAsStream(resource);
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         byte[] chunk = new byte[1024];
         int bytesRead;
         while ((bytesRead = is.read(chunk)) >= 0) {
            baos.write(chunk, 0, bytesRead);
            if (ImageHelper.guard != 0) {
               break;
            }
         }
         return baos.toByteArray();
      } catch (Exception e) {
         return null;
      } finally {
         try {
            if (is != null) {
               is.close();
            }
         } catch (Exception e) {
            ;
         }
      }
   }

   /**
    * Splits data into rows of eight big-endian shorts, 16 bytes each; trailing bytes that do not
    * fill a row are ignored, so 40 bytes give two rows. Null data or a read error gives null.
    */
   public final short[][] readShorts(byte[] data) {
      short[][] table;

      try {
         DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
         table = new short[data.length / 16][8];

         for(int row = 0; row < table.length; ++row) {
            for(int col = 0; col < 8; ++col) {
               table[row][col] = stream.readShort();
               if (ImageHelper.guard != 0) {
                  break;
               }
            }

            if (ImageHelper.guard != 0) {
               break;
            }
         }
      } catch (Exception e) {
         return null;
      }

      return table;
   }

   /**
    * Expects a short count followed by that many pairs of shorts, each sign-extended to int; a
    * truncated stream gives null.
    */
   public final int[][] readInts(byte[] data) {
      int[][] pairs;

      try {
         DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
         pairs = new int[stream.readShort()][2];

         for(int idx = 0; idx < pairs.length; ++idx) {
            pairs[idx][0] = stream.readShort();
            pairs[idx][1] = stream.readShort();
            if (ImageHelper.guard != 0) {
               break;
            }
         }

         stream.close();
      } catch (Exception e) {
         return null;
      }

      return pairs;
   }

   /**
    * Expects a short group count, one short frame count per group, then eight shorts per frame,
    * group by group; a zero group count is forced into the null result. Two groups of 3 and 1
    * frames need 6 header bytes plus 4 * 16 = 64 frame bytes. Any read error gives null.
    */
   public final Animation createAnimation(byte[] data, int frameCount) {
      try {
         DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
         short groupCount = stream.readShort();
         if (groupCount == 0) {
            throw new NullPointerException();
         }

         short[][][] frames = new short[groupCount][][];
         int groupIndex;
         for(groupIndex = 0; groupIndex < frames.length; ++groupIndex) {
            frames[groupIndex] = new short[stream.readShort()][8];
            if (ImageHelper.guard != 0) {
               break;
            }
         }

         for(groupIndex = 0; groupIndex < frames.length; ++groupIndex) {
            for(int frameIndex = 0; frameIndex < frames[groupIndex].length; ++frameIndex) {
               for(int idx = 0; idx < 8; ++idx) {
                  frames[groupIndex][frameIndex][idx] = stream.readShort();
                  if (ImageHelper.guard != 0) {
                     return new Animation(frames, frameCount);
                  }
               }

               if (ImageHelper.guard != 0) {
                  break;
               }
            }

            if (ImageHelper.guard != 0) {
               break;
            }
         }

         return new Animation(frames, frameCount);
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Always false, so enabled starts false until OPTIONS sets it.
    */
   private boolean isDebugBuild() {
      return false;
   }

   /**
    * Reads an int count, that many UTF strings, then a long that must equal checksumStrings of
    * them, ending the game on a mismatch. Each string ticks with interval 4. An I/O error returns
    * the partly filled array, or null when even the count could not be read.
    */
   private String[] readStringArray(DataInputStream stream) {
      String[] strings = null;
      try {
         strings = new String[stream.readInt()];
         for (int i = 0; i < strings.length; i++) {
            strings[i] = stream.readUTF();
            this.tick(4);
            if (ImageHelper.guard != 0) {
               return strings;
            }
         }
         if (instance.checksumStrings(strings) != stream.readLong()) {
            UwanMIDlet.exitGame();
         }
      } catch (Exception e) {
         ;
      }
      return strings;
   }

   /**
    * skip may pass over fewer bytes than asked, so it is called again until totalBytes are passed
    * or the MIDlet is shutting down.
    */
   private void skipBytes(DataInputStream stream, int totalBytes) throws IOException {
      long skipped = 0L;
      while (!UwanMIDlet.destroying) {
         long n = stream.skip((long) totalBytes - skipped);
         skipped += n;
         if (n == -1L || skipped >= (long) totalBytes) {
            break;
         }
      }
   }

   /**
    * Reads the requested files out of the packed resource files, opening only
    * the packs whose entry ranges contain one of them.
    */
   public final byte[][] readFiles(String[] requestedFiles, boolean shouldTick, int tickInterval, boolean showLoadScreen) {
      if (requestedFiles == null) {
         return null;
      }
      // The pack index is read on first use and kept for later calls.
      if (this.resourceSizes == null) {
         this.loadResourceIndex();
      }
      byte[][] results = null;
      // nextResource is a pack file number: pack p of the index lives in "/resource" + (p + 2) +
      // ".dat".
      int nextResource = 2;
      int fileCount = 0;
      loadedCount = 0;
      DataInputStream stream = null;
      System.gc();
      boolean[] needResource = new boolean[this.resourceSizes.length];
      try {
         // results keeps the order of requestedFiles; names missing from the index stay null.
         results = new byte[requestedFiles.length][];
         int[] indexMap = new int[this.resourceNames.length];
         boolean missing = true;
         for (int n = 0; n < this.resourceNames.length; n++) {
            indexMap[n] = -1;
         }
         for (int n = 0; n < requestedFiles.length; n++) {
            if (requestedFiles[n] == null) {
               continue;
            }
            for (int r = 0; r < this.resourceNames.length; r++) {
               if (this.resourceNames[r].equals(requestedFiles[n])) {
                  fileCount++;
                  // indexMap maps an entry id to its request position; a name requested twice ends
                  // up only at its last position, and the earlier one keeps a zero-filled buffer.
                  indexMap[r] = n;
                  missing = false;
                  if (requestedFiles[n].endsWith(".png")) {
                     // .png buffers get 12 extra bytes to hold pngEndChunk.
                     results[n] = new byte[this.resourceInfo[r][0] + 12];
                     if (ImageHelper.guard != 0) {
                        results[n] = new byte[this.resourceInfo[r][0]];
                     }
                  } else {
                     results[n] = new byte[this.resourceInfo[r][0]];
                  }
                  // Marks every pack whose id range holds this entry, so only those files are
                  // opened.
                  for (int p = 0; p < needResource.length; p++) {
                     if (r >= this.resourceRanges[p][0] && r <= this.resourceRanges[p][1]) {
                        needResource[p] = true;
                     }
                  }
                  break;
               }
            }
         }
         // When no name matched, the array of nulls is returned without opening any pack.
         if (missing) {
            return results;
         }
         int filesRead = 0;
         int streamPos = 0;
         for (int chunk = nextResource - 2; chunk < needResource.length; chunk++) {
            if (needResource[chunk]) {
               stream = new DataInputStream(instance.getClass().getResourceAsStream("/resource" + (chunk + 2) + ".dat"));
               nextResource = chunk + 2;
               break;
            }
         }
         int rangeIndex = 0;
         // Walks the index parts in pack order; each value is id * 10 + flag, so 470 is part flag
         // 0 of entry 47 and 471 flag 1. Parts belonging to unneeded packs are not in any open
         // stream and are passed over without reading.
         for (int idx = 0; idx < this.indexData.length; idx += 2) {
            int entryId = this.indexData[idx] / 10;
            int entryFlags = this.indexData[idx] % 10;
            int entrySize = this.indexData[idx + 1];
            for (int p = 0; p < needResource.length; p++) {
               if (entryId >= this.resourceRanges[p][0] && entryId <= this.resourceRanges[p][1]) {
                  rangeIndex = p;
                  break;
               }
            }
            if (!needResource[rangeIndex]) {
               continue;
            }
            // streamPos counts the bytes consumed from the current pack so the switch below
            // happens exactly at its end.
            streamPos += entrySize;
            int targetIdx = indexMap[entryId];
            if (targetIdx == -1) {
               // Parts of entries nobody asked for are skipped in the stream.
               skipBytes(stream, entrySize);
            } else {
               // flag 1 marks the tail part of a file, anything else its head
               if (entryFlags == 1) {
                  // A tail fills the end of the buffer, stopping before the 12 reserved bytes of a
                  // .png: a 100-byte .png split 60 + 40 gets a 112-byte buffer, the head at 0..59
                  // and the tail at 60..99.
                  if (this.resourceNames[entryId].endsWith(".png")) {
                     stream.readFully(results[indexMap[entryId]], results[indexMap[entryId]].length - entrySize - 12, entrySize);
                     if (ImageHelper.guard != 0) {
                        stream.readFully(results[indexMap[entryId]], results[indexMap[entryId]].length - entrySize, entrySize);
                     }
                  } else {
                     stream.readFully(results[indexMap[entryId]], results[indexMap[entryId]].length - entrySize, entrySize);
                  }
                  // A file counts as read when its tail arrives, so the walk can stop once every
                  // requested file's tail is in.
                  filesRead++;
                  if (ImageHelper.guard != 0) {
                     stream.readFully(results[indexMap[entryId]], 0, entrySize);
                  }
               } else {
                  stream.readFully(results[indexMap[entryId]], 0, entrySize);
               }
               // After a .png head, the entry's resourceInfo[1] int is written big-endian into
               // bytes entrySize - 8 .. entrySize - 5 of the head, 52..55 in the example above;
               // after any other part of a .png the last 12 bytes receive pngEndChunk.
               if (this.resourceNames[entryId].endsWith(".png")) {
                  if (entryFlags == 0) {
                     int crc = this.resourceInfo[entryId][1];
                     results[indexMap[entryId]][entrySize - 8] = (byte)(crc >> 24 & 255);
                     results[indexMap[entryId]][entrySize - 7] = (byte)(crc >> 16 & 255);
                     results[indexMap[entryId]][entrySize - 6] = (byte)(crc >> 8 & 255);
                     results[indexMap[entryId]][entrySize - 5] = (byte)(crc >> 0 & 255);
                  } else {
                     for (int i = 0; i < this.pngEndChunk.length; i++) {
                        results[indexMap[entryId]][results[indexMap[entryId]].length - 12 + i] = this.pngEndChunk[i];
                     }
                  }
               }
            }
            if (shouldTick) {
               this.tick(tickInterval);
            }
            if (filesRead == fileCount) break;
            // At the end of a pack it is closed and the next needed pack opened; past the last
            // pack the walk stops.
            if (streamPos >= this.resourceSizes[nextResource - 2]) {
               stream.close();
               nextResource++;
               streamPos = 0;
               if (nextResource >= needResource.length + 2) break;
               for (int chunk2 = nextResource - 2; chunk2 < needResource.length; chunk2++) {
                  if (needResource[chunk2]) {
                     stream = new DataInputStream(instance.getClass().getResourceAsStream("/resource" + (chunk2 + 2) + ".dat"));
                     nextResource = chunk2 + 2;
                     break;
                  }
               }
            }
         }
      } catch (Exception e) {
         ;
      } finally {
         try { stream.close(); } catch (Exception e) { ; }
      }
      // A tip image chosen by randomInt() % 6 goes into GameCanvas.overlayImage; the nested call
      // passes false, so it loads no further tip.
      if (showLoadScreen) {
         String[] tipFile = new String[1];
         tipFile[0] = "/menu/tip" + (GameCanvas.inputState.randomInt() % 6) + ".png";
         byte[][] tipImg = instance.readFiles(tipFile, true, 2, false);
         GameCanvas.overlayImage = instance.createImage(tipImg[0]);
         tipImg = null;
      }
      return results;
   }

   /**
    * Removes OPTIONS, DATA, RANKING and SNAPSHOT0..4; stores that do not exist are ignored.
    */
   public final void deleteAllRecords() {
      try {
         RecordStore.deleteRecordStore("OPTIONS");
      } catch (Exception e) {
         ;
      }

      try {
         RecordStore.deleteRecordStore("DATA");
      } catch (Exception e) {
         ;
      }

      try {
         RecordStore.deleteRecordStore("RANKING");
      } catch (Exception e) {
         ;
      }

      for(int slot = 0; slot < 5; ++slot) {
         try {
            RecordStore.deleteRecordStore("SNAPSHOT" + slot);
         } catch (Exception e) {
            ;
         }

         if (ImageHelper.guard != 0) {
            break;
         }
      }

   }

   public final void deleteDataStore() {
      try {
         RecordStore.deleteRecordStore("DATA");
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Reads the 28-byte OPTIONS record: bytes 0..6 are music, effects, volume, language,
    * difficulty, level and enabled, and 8..11, 12..15 and 16..19 hold width, height and scale as
    * big-endian ints. Success records the saved copies and clears loaded; any failure deletes
    * OPTIONS and leaves the current values and loaded as they were.
    */
   public final void loadOptions() {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore("OPTIONS", false);
         byte[] data = new byte[28];
         int total = 0;
         int attempts = 0;

         while(!UwanMIDlet.destroying) {
            int read = store.getRecord(1, data, 0);
            total += read;
            ++attempts;
            if (read == -1 || total >= data.length || attempts > data.length) {
               break;
            }
         }

         if (total != data.length) {
            throw new RecordStoreException();
         }

         // bytes 20..27 hold the checksum of bytes 0..19
         byte[] checksum = new byte[8];

         for(int idx = 0; idx < checksum.length; ++idx) {
            checksum[idx] = data[20 + idx];
         }

         if (this.bytesToLong(checksum) != this.checksumBytes(data, 20)) {
            throw new IOException();
         }

         this.musicOn = data[0] != 0;
         sfxOn = data[1] != 0;
         this.volume = data[2];
         langData.language = data[3];
         // The double modulo maps any stored byte into 0..2, negative ones included: -1 gives 2
         // and 4 gives 1.
         difficulty = (data[4] % 3 + 3) % 3;
         level = data[5];
         enabled = data[6] != 0;
         byte[] intBytes = new byte[4];

         int idx;
         for(idx = 0; idx < intBytes.length; ++idx) {
            intBytes[idx] = data[8 + idx];
         }

         this.gameWidth = bytesToInt(intBytes);

         for(idx = 0; idx < intBytes.length; ++idx) {
            intBytes[idx] = data[12 + idx];
         }

         this.gameHeight = bytesToInt(intBytes);

         for(idx = 0; idx < intBytes.length; ++idx) {
            intBytes[idx] = data[16 + idx];
         }

         this.gameScale = bytesToInt(intBytes);
         // An out-of-range language falls back to index 0.
         if (langData.language >= ImageHelper.languageCodes.length) {
            langData.language = 0;
         }

         this.savedMusic = this.musicOn;
         this.savedSfx = sfxOn;
         this.savedVolume = this.volume;
         this.savedLanguage = langData.language;
         this.savedDifficulty = difficulty;
         this.savedLevel = level;
         this.savedEnabled = enabled;
         this.savedWidth = this.gameWidth;
         this.savedHeight = this.gameHeight;
         this.savedScale = this.gameScale;
         this.loaded = false;
      } catch (Exception e) {
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (Exception e1) {
            ;
         }

         try {
            RecordStore.deleteRecordStore("OPTIONS");
         } catch (Exception e1) {
            ;
         }
      } finally {
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (Exception e) {
            ;
         }

      }

   }

   /**
    * Reads the 168-byte RANKING record: 15 ranking ints (bytes 0..59), 15 snapshot ints (60..119),
    * five timestamps (120..159) and the checksum (160..167). Labels are rebuilt from the loaded
    * timestamps; any failure deletes RANKING and keeps the arrays from initialize.
    */
   public final void loadRanking() {
      RecordStore store = null;
      ByteArrayInputStream byteStream = null;
      DataInputStream stream = null;

      try {
         byte[] data = new byte[168];
         store = RecordStore.openRecordStore("RANKING", false);
         // ByteArrayInputStream reads from data itself rather than a copy, so it sees the bytes
         // getRecord puts there afterwards.
         byteStream = new ByteArrayInputStream(data);
         stream = new DataInputStream(byteStream);
         int total = 0;
         int attempts = 0;

         while(!UwanMIDlet.destroying) {
            int read = store.getRecord(1, data, 0);
            total += read;
            ++attempts;
            if (read == -1 || total >= data.length || attempts > data.length) {
               break;
            }
         }

         if (total != data.length) {
            throw new RecordStoreException();
         }

         // bytes 160..167 hold the checksum of bytes 0..159
         byte[] checksum = new byte[8];

         for(int idx = 0; idx < checksum.length; ++idx) {
            checksum[idx] = data[160 + idx];
         }

         if (this.bytesToLong(checksum) != this.checksumBytes(data, 160)) {
            throw new IOException();
         }

         int slot;
         for(slot = 0; slot < 5; ++slot) {
            for(int col = 0; col < 3; ++col) {
               this.rankings[slot][col] = stream.readInt();
            }
         }

         for(slot = 0; slot < 5; ++slot) {
            for(int col = 0; col < this.snapshotSlots[slot].length; ++col) {
               this.snapshotSlots[slot][col] = stream.readInt();
            }
         }

         for(slot = 0; slot < 5; ++slot) {
            this.timestamps[slot] = stream.readLong();
            this.timeLabels[slot] = this.formatDate(this.timestamps[slot]);
         }
      } catch (Exception e) {
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (Exception e1) {
            ;
         }

         try {
            RecordStore.deleteRecordStore("RANKING");
         } catch (Exception e1) {
            ;
         }
      } finally {
         try {
            if (stream != null) {
               stream.close();
            }

            if (byteStream != null) {
               byteStream.close();
            }

            if (store != null) {
               store.closeRecordStore();
            }
         } catch (Exception e) {
            ;
         }

      }

   }

   /**
    * Writes only when some live value differs from the copy taken at load; opening without create
    * only finds out whether the store exists, which decides between setRecord and addRecord.
    */
   public final void saveOptionsIfChanged() {
      if (this.savedMusic != this.musicOn || this.savedSfx != sfxOn || this.savedVolume != this.volume || this.savedLanguage != langData.language || this.savedDifficulty != difficulty || this.savedLevel != level || this.savedEnabled != enabled || this.savedWidth != this.gameWidth || this.savedHeight != this.gameHeight || this.savedScale != this.gameScale) {
         RecordStore store = null;
         boolean exists = false;

         try {
            store = RecordStore.openRecordStore("OPTIONS", false);
            exists = true;
         } catch (Exception e) {
            ;
         } finally {
            try {
               if (store != null) {
                  store.closeRecordStore();
               }
            } catch (Exception e) {
               ;
            }

         }

         this.saveOptions(exists);
      }

   }

   /**
    * Uses the loadOptions layout, leaves byte 7 zero and puts the checksum of bytes 0..19 into
    * 20..27. When replacing an existing record fails, the store is deleted and the method runs
    * once more with exists false, which cannot recurse again.
    */
   private void saveOptions(boolean exists) {
      RecordStore store = null;
      boolean failed = false;

      try {
         store = RecordStore.openRecordStore("OPTIONS", true);
         byte[] data = new byte[28];
         data[0] = this.musicOn ? (byte)1 : 0;
         data[1] = sfxOn ? (byte)1 : 0;
         data[2] = this.volume;
         data[3] = langData.language;
         data[4] = (byte)difficulty;
         data[5] = (byte)level;
         data[6] = enabled ? (byte)1 : 0;
         byte[] bytes = intToBytes(this.gameWidth);

         int idx;
         for(idx = 0; idx < bytes.length; ++idx) {
            data[idx + 8] = bytes[idx];
         }

         bytes = intToBytes(this.gameHeight);

         for(idx = 0; idx < bytes.length; ++idx) {
            data[idx + 12] = bytes[idx];
         }

         bytes = intToBytes(this.gameScale);

         for(idx = 0; idx < bytes.length; ++idx) {
            data[idx + 16] = bytes[idx];
         }

         bytes = this.longToBytes(this.checksumBytes(data, 20));

         for(idx = 0; idx < bytes.length; ++idx) {
            data[idx + 20] = bytes[idx];
         }

         if (exists) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }
      } catch (Exception e) {
         failed = true;
      } finally {
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (Exception e) {
            ;
         }

      }

      if (failed && exists) {
         try {
            RecordStore.deleteRecordStore("OPTIONS");
         } catch (Exception e) {
            ;
         }

         this.saveOptions(false);
      }
   }

   /**
    * Writes the ranking record on every call; the store is opened only to learn whether record 1
    * can be replaced.
    */
   public final void saveRankingIfChanged() {
      RecordStore store = null;
      boolean exists = false;

      try {
         store = RecordStore.openRecordStore("RANKING", false);
         exists = true;
      } catch (Exception e) {
         ;
      } finally {
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (Exception e) {
            ;
         }

      }

      this.saveRanking(exists);
   }

   /**
    * Writes the 160 bytes in loadRanking's order, then appends checksumBytes of those 160 bytes as
    * a long, giving 168. A failure on an existing store deletes it and retries once as a new
    * store.
    */
   private void saveRanking(boolean exists) {
      RecordStore store = null;
      ByteArrayOutputStream byteStream = null;
      DataOutputStream stream = null;
      boolean failed = false;

      try {
         store = RecordStore.openRecordStore("RANKING", true);
         byteStream = new ByteArrayOutputStream();
         stream = new DataOutputStream(byteStream);

         int slot;
         for(slot = 0; slot < 5; ++slot) {
            for(int col = 0; col < 3; ++col) {
               stream.writeInt(this.rankings[slot][col]);
            }
         }

         for(slot = 0; slot < 5; ++slot) {
            for(int col = 0; col < this.snapshotSlots[slot].length; ++col) {
               stream.writeInt(this.snapshotSlots[slot][col]);
            }
         }

         for(slot = 0; slot < 5; ++slot) {
            stream.writeLong(this.timestamps[slot]);
         }

         stream.writeLong(this.checksumBytes(byteStream.toByteArray(), 160));
         byte[] data = byteStream.toByteArray();
         if (exists) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }
      } catch (Exception e) {
         failed = true;
      } finally {
         try {
            if (stream != null) {
               stream.close();
            }

            if (byteStream != null) {
               byteStream.close();
            }

            if (store != null) {
               store.closeRecordStore();
            }
         } catch (Exception e) {
            ;
         }

      }

      if (failed && exists) {
         try {
            RecordStore.deleteRecordStore("RANKING");
         } catch (Exception e) {
            ;
         }

         this.saveRanking(false);
      }
   }

   /**
    * Big-endian like bytesToInt but 64-bit: {0, 0, 0, 0, 0, 0, 1, 2} gives 258.
    */
   public long bytesToLong(byte[] bytes) {
      long result = 0L;
      for (int i = 0; i < bytes.length; i++) {
         result |= (long)(bytes[i] & 0xFF);
         if (i != bytes.length - 1) {
            result <<= 8;
         }
         if (ImageHelper.guard != 0) break;
      }
      return result;
   }

   /**
    * Inverse of bytesToLong: 258 gives {0, 0, 0, 0, 0, 0, 1, 2}.
    */
   public byte[] longToBytes(long value) {
      byte[] result = new byte[8];
      for (int i = 0; i < result.length; i++) {
         result[i] = (byte)(value >> 8 * (7 - i) & 255L);
         if (ImageHelper.guard != 0) break;
      }
      return result;
   }

   /**
    * True when no sound slots are allocated or every slot is flagged playing; one stopped or
    * never-started slot gives false.
    */
   public boolean allPlaying() {
      if (this.playingFlags == null) {
         return true;
      } else {
         for(int slot = 0; slot < this.playingFlags.length; ++slot) {
            if (!this.playingFlags[slot]) {
               return false;
            }

            if (ImageHelper.guard != 0) {
               break;
            }
         }

         return true;
      }
   }

   /**
    * Closes any existing players, then allocates count empty slots for setTrack to fill.
    */
   public final void initSound(int count) {
      this.closeAllSounds();
      this.soundData = new byte[count][];
      this.loadedFlags = new boolean[count];
      this.playingFlags = new boolean[count];
      this.players = new Player[count];
   }

   /**
    * Keeps its own copy of data per slot, copying only when the slot is empty or the length
    * differs; when startSound passes the slot's own array the lengths match and nothing is copied.
    * The old player is closed, and a new one is created (WAV for effects, MIDI otherwise),
    * prefetched and given loopCount. If creation fails the slot stays marked not loaded, so
    * startSound tries again; null data does nothing.
    */
   public final void setTrack(int slot, byte[] data, int loopCount, boolean isSfx) {
      if (data != null) {
         if (this.soundData[slot] == null || this.soundData[slot].length != data.length) {
            this.soundData[slot] = new byte[data.length];
            System.arraycopy(data, 0, this.soundData[slot], 0, data.length);
         }

         try {
            if (this.players[slot] != null) {
               this.closeSound(slot);
            }

            if (isSfx) {
               this.players[slot] = Manager.createPlayer(new ByteArrayInputStream(this.soundData[slot]), "audio/x-wav");
               if (ImageHelper.guard != 0) {
                  this.players[slot] = Manager.createPlayer(new ByteArrayInputStream(this.soundData[slot]), "audio/midi");
               }
            } else {
               this.players[slot] = Manager.createPlayer(new ByteArrayInputStream(this.soundData[slot]), "audio/midi");
            }

            this.players[slot].prefetch();
            this.players[slot].setLoopCount(loopCount);
            this.loadedFlags[slot] = true;
         } catch (Exception e) {
            ;
         }

         if (isSfx) {
            this.lastPlayTime = System.currentTimeMillis();
         }

      }
   }

   /**
    * For music, loop count 108 records the slot for resumeSound and any other count clears it;
    * this happens before the silence checks, so a slot requested while muted still resumes later.
    * Nothing plays when volume is 0 on devices with volume control, when music is off on the rest,
    * or while the canvas is hidden. Switching to a different 108 music slot first stops every
    * slot.
    */
   public void startSound(int slot, int loopCount, boolean isSfx) {
      int previousSlot = this.activeSoundSlot;
      if (!isSfx) {
         if (loopCount == 108) {
            this.activeSoundSlot = slot;
            if (ImageHelper.guard != 0) {
               this.activeSoundSlot = -1;
            }
         } else {
            this.activeSoundSlot = -1;
         }
      }

      if (this.hasVolumeControl) {
         if (this.volume == 0) {
            return;
         }
      } else if (!this.musicOn) {
         return;
      }

      if (!UwanMIDlet.canvasHidden) {
         if (this.loadedFlags != null) {
            if (!isSfx && previousSlot != slot) {
               if (loopCount == 108) {
                  this.stopSoundsFrom(0);
               }
               if (isSfx && loopCount == 1) {
                  this.stopSoundsFrom(1);
               }
            }

            if (!this.loadedFlags[slot]) {
               this.setTrack(slot, this.soundData[slot], loopCount, isSfx);
            }

            try {
               // The level is volume * 10, so the default volume 5 sets 50.
               if (this.hasVolumeControl) {
                  ((VolumeControl) this.players[slot].getControl("VolumeControl")).setLevel(this.volume * 10);
                  if (this.players[slot] != null) {
                     this.players[slot].start();
                  }
               } else if (this.players[slot] != null) {
                  this.players[slot].start();
               }

               this.playingFlags[slot] = true;
            } catch (Exception e) {
               ;
            }

            if (isSfx) {
               this.lastPlayTime = System.currentTimeMillis();
            }
         }
      }
   }

   /**
    * Releases the slot's player and clears both flags; a slot not marked loaded is left alone.
    */
   public final void closeSound(int slot) {
      try {
         if (this.loadedFlags != null && this.loadedFlags[slot]) {
            if (this.players[slot] != null) {
               this.players[slot].close();
               this.players[slot] = null;
            }

            this.loadedFlags[slot] = false;
            this.playingFlags[slot] = false;
         }
      } catch (Exception e) {
         ;
      }
   }

   public final void closeAllSounds() {
      if (this.players == null) {
         return;
      }
      for (int i = 0; i < this.players.length; i++) {
         if (this.players[i] != null) {
            this.closeSound(i);
         }
         if (ImageHelper.guard != 0) break;
      }
   }

   /**
    * Closes the players and drops every sound array, so initSound must run again before setTrack
    * is used.
    */
   public final void releaseAll() {
      this.closeAllSounds();
      if (this.soundData != null) {
         for (int i = 0; i < this.soundData.length; i++) {
            this.soundData[i] = null;
            if (ImageHelper.guard != 0) break;
         }
         this.soundData = null;
      }
      this.loadedFlags = null;
      this.playingFlags = null;
      if (this.players == null) {
         return;
      }
      for (int i = 0; i < this.players.length; i++) {
         if (this.players[i] != null) {
            this.closeSound(i);
         }
         this.players[i] = null;
         if (ImageHelper.guard != 0) break;
      }
      this.players = null;
   }

   /**
    * Restarts the remembered music slot with loop count 108; nothing happens when no slot is
    * remembered.
    */
   public final void resumeSound() {
      if (this.activeSoundSlot != -1) {
         this.startSound(this.activeSoundSlot, 108, false);
      }
   }

   /**
    * Stops without closing, so the prefetched player can be started again by startSound.
    */
   public final void stopSound(int slot) {
      try {
         if (this.players[slot] != null) {
            this.players[slot].stop();
         }
         this.playingFlags[slot] = false;
      } catch (Exception e) {
         ;
      }
   }

   /**
    * Stops slots from startSlot to the last; startSound passes 0 to silence all of them.
    */
   public final void stopSoundsFrom(int startSlot) {
      if (this.players == null) {
         return;
      }
      for (int i = startSlot; i < this.players.length; i++) {
         if (this.players[i] != null) {
            this.stopSound(i);
         }
         if (ImageHelper.guard != 0) break;
      }
   }

   /**
    * Counts progress steps and repaints on every interval-th one: interval 4 repaints at counts 4,
    * 8, 12 and so on, and 0 never repaints.
    */
   public final void tick(int interval) {
      this.tickCount++;
      if (interval != 0 && this.screen != null) {
         if (this.tickCount % interval == 0) {
            this.screen.repaintNow();
         }
      }
   }

   /**
    * Set by initialize when capability 19 is present; picks volume-level muting over the musicOn
    * flag in startSound.
    */
   public boolean hasVolumeControl;
}
