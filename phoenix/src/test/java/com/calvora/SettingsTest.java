/*
 * Checks how the settings record is saved and read back. Quitting from the pause overlay writes
 * four setting bytes followed by an eight-byte checksum from GameResources.hashBytes. A valid
 * record is applied at the next start and written back unchanged by destroyApp. A record whose
 * checksum fails is deleted at start and rewritten from the defaults at exit. The helpers open the
 * store, read or set record 1, and close it.
 */
package com.calvora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.calvora.host.Phone;
import com.calvora.utility.GameResources;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SettingsTest {
    // the settings store's name is a hidden string, which stays empty
    private static final String STORE = "";

    @Test
    public void exitSavesTheSettingsAndTheNextStartReadsThem() throws Exception {
        final Phone phone = Run.start();
        assertTrue(Run.waitFor(() -> GameCore.state == 3, 8000));
        final UltraPhoenix first = UltraPhoenix.instance;
        GameResources resources = GameResources.getInstance(first);
        // Nothing has been written before the first exit, so no store exists yet.
        assertEquals(null, record());

        // quit from the pause overlay: the defaults differ from nothing saved, so they are written
        phone.press(Run.LEFT_SOFT);
        phone.press(Run.RIGHT_SOFT);
        // The quit is complete once the engine is at state 0, no thread runs UltraPhoenix.run, and
        // the emulator's current MIDlet is no longer the first instance.
        assertTrue(Run.waitFor(() -> GameCore.state == 0 && Run.loopThreads() == 0 && MIDletBridge.getCurrentMIDlet() != first, 3000));
        byte[] saved = record();
        // The assertions after the next start show the byte order: sound, vibration, volume,
        // difficulty. The defaults are therefore 1, 1, 5 and -1.
        assertArrayEquals(new byte[] {1, 1, 5, -1}, copy(saved, 0, 4));
        // hashBytes(saved, 4), turned into 8 bytes by longToBytes, must equal bytes 4 to 11.
        assertArrayEquals(resources.longToBytes(resources.hashBytes(saved, 4)), copy(saved, 4, 8));

        // other values with their checksum are read back at the next start, and kept by destroyApp
        byte[] changed = {0, 0, 3, 2, 0, 0, 0, 0, 0, 0, 0, 0};
        // The checksum is written into bytes 4 to 11, which makes the record pass the check at the
        // next start.
        System.arraycopy(resources.longToBytes(resources.hashBytes(changed, 4)), 0, changed, 4, 8);
        write(changed);
        // The assertions below read the resources object taken from the first instance, so they
        // also check that the new start applies the stored values to it.
        assertNotSame(first, phone.start(UltraPhoenix.class));
        assertTrue(Run.waitFor(() -> GameCore.state == 3, 8000));
        assertFalse(resources.soundEnabled);
        assertFalse(GameResources.vibrateOn);
        assertEquals(3, resources.volume);
        assertEquals(2, resources.difficulty);
        phone.access().destroyApp(true);
        assertTrue(Run.waitFor(() -> GameCore.state == 0 && Run.loopThreads() == 0, 3000));
        assertArrayEquals(changed, record());

        // a record that fails its checksum is deleted at the start and written anew at exit
        changed[2] = 7;
        // Byte 2 is changed after the checksum was set, so the stored checksum no longer matches.
        write(changed);
        phone.start(UltraPhoenix.class);
        assertTrue(Run.waitFor(() -> GameCore.state == 3, 8000));
        assertEquals(null, record());
        // Vibration is on again instead of the bad record's 0, so the defaults are in use.
        assertTrue(GameResources.vibrateOn);
        phone.access().destroyApp(true);
        saved = record();
        // Byte 1 being 1 shows that the defaults were written, not the changed record.
        assertEquals(1, saved[1]);
        assertArrayEquals(resources.longToBytes(resources.hashBytes(saved, 4)), copy(saved, 4, 8));
    }

    private static byte[] record() throws Exception {
        RecordStore store;
        try {
            store = RecordStore.openRecordStore(STORE, false);
        } catch (Exception absent) {
            return null;
        }
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    private static void write(byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(STORE, true);
        store.setRecord(1, data, 0, data.length);
        store.closeRecordStore();
    }

    private static byte[] copy(byte[] data, int from, int length) {
        byte[] part = new byte[length];
        System.arraycopy(data, from, part, 0, length);
        return part;
    }
}
