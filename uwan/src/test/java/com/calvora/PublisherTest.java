/*
 * Creates UwanMIDlet under chosen JAD properties and platform: a Publisher of CHT_SoMuch sets
 * isCHT and isSoMuch but not isMTel, MIDlet-Version comes back as the version with a ~v prefix,
 * and a platform of SonyEricssonK800 makes creation throw IllegalAccessException.
 */
package com.calvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvora.host.Phone;

import org.junit.Test;

public class PublisherTest {
	@Test
	public void theJadSetsThePublisherFlagsAndTheVersion() throws Exception {
		Phone phone = Phone.create("uwan/device.xml", "../stubs/uwan/uwan.jad");
		// Set before create, so the MIDlet sees them while it is built.
		phone.property("Publisher", "CHT_SoMuch");
		phone.property("MIDlet-Version", "2.3.4");
		phone.create(UwanMIDlet.class);
		assertTrue(UwanMIDlet.isCHT && UwanMIDlet.isSoMuch);
		assertFalse(UwanMIDlet.isMTel);
		assertEquals("~v2.3.4", UwanMIDlet.version);
	}

	@Test(expected = IllegalAccessException.class)
	public void aPhoneThatIsNoNokiaIsRefused() throws Exception {
		Phone phone = Phone.create("uwan/device.xml", "../stubs/uwan/uwan.jad");
		String platform = System.getProperty("microedition.platform");
		System.setProperty("microedition.platform", "SonyEricssonK800");
		try {
			phone.create(UwanMIDlet.class);
		} finally {
			System.setProperty("microedition.platform", platform);
		}
	}
}
