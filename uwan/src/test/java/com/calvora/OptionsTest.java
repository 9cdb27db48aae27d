/*
 * Checks that options are written to the OPTIONS record store when the program is destroyed and
 * read back at the next start, and that a record failing its check is removed while the defaults
 * stay. restart nulls the instance fields of Device and GameCanvas2 and resets the static options
 * and exit flags, so that creating UwanMIDlet again acts as a fresh start whose only source of
 * options is the store.
 */
package com.calvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvora.host.Phone;
import com.calvora.utility.Device;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

public class OptionsTest {
	/** A new start of the program: the singletons and statics as fresh classes have them. */
	static void restart(Phone phone) throws Exception {
		// Both singletons lose their instance so no object carries over from the run before.
		for (Class<?> type : new Class<?>[]{Device.class, GameCanvas2.class}) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// These statics go back to the defaults the tests compare against, so any other value
		// after restart must have come from the store.
		Device.sfxOn = true;
		Device.difficulty = 0;
		UwanMIDlet.destroyed = UwanMIDlet.destroying = false;
		phone.create(UwanMIDlet.class);
	}

	@Test
	public void changedOptionsAreSavedOnExitAndReadAtTheNextStart() throws Exception {
		Phone phone = Phone.create("uwan/device.xml", "../stubs/uwan/uwan.jad");
		phone.start(UwanMIDlet.class);
		Device utility = Device.getInstance();
		utility.musicOn = false;
		Device.sfxOn = false;
		utility.volume = 3;
		Device.difficulty = 2;
		phone.access().destroyApp(true);
		// false means the store must already exist, so this throws if destroyApp wrote nothing.
		RecordStore store = RecordStore.openRecordStore("OPTIONS", false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		// The test expects 28 bytes with 3 at byte 2, the same value as the volume set above.
		assertEquals(28, record.length);
		assertEquals(3, record[2]);
		restart(phone);
		assertFalse(Device.getInstance().musicOn);
		assertFalse(Device.sfxOn);
		assertEquals(3, Device.getInstance().volume);
		assertEquals(2, Device.difficulty);
	}

	@Test
	public void aRecordWithABadChecksumIsDroppedAndTheDefaultsStay() throws Exception {
		Phone phone = Phone.create("uwan/device.xml", "../stubs/uwan/uwan.jad");
		RecordStore store = RecordStore.openRecordStore("OPTIONS", true);
		// A record of the same 28-byte size with only byte 4 set; restart must reject it, so the
		// defaults asserted below hold.
		byte[] record = new byte[28];
		record[4] = 2;
		store.addRecord(record, 0, record.length);
		store.closeRecordStore();
		restart(phone);
		assertTrue(Device.getInstance().musicOn);
		assertEquals(0, Device.difficulty);
		// Opening without create has to fail: restart removes the whole store, not just the
		// record.
		try {
			RecordStore.openRecordStore("OPTIONS", false);
			throw new AssertionError("the bad record stays");
		} catch (RecordStoreNotFoundException expected) {
		}
	}
}
