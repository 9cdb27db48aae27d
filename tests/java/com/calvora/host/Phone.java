package com.calvora.host;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test host: MicroEmulator's phone without a window. It loads a device file of stubs/ and a
 * .jad's properties, creates and starts the real MIDlet, sends keys, and reads the screen.
 * Record stores are kept in memory; platformRequest only records the URL.
 */
public final class Phone extends Common {
	/** The URLs that the MIDlet handed to platformRequest. */
	public final List<String> requests;
	private final NoUiDisplayComponent screen;
	private MIDlet midlet;

	private Phone(EmulatorContext context, NoUiDisplayComponent screen, List<String> requests) {
		super(context);
		this.screen = screen;
		this.requests = requests;
	}

	/** device: a class-path resource such as "uwan/device.xml"; jad: a file, or null. */
	public static Phone create(String device, String jad) throws Exception {
		final NoUiDisplayComponent screen = new NoUiDisplayComponent();
		final List<String> urls = new ArrayList<String>();
		EmulatorContext context = new EmulatorContext() {
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return screen; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }
			public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { urls.add(url); return false; }
		};
		Phone phone = new Phone(context, screen, urls);
		phone.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system", "--device", device)),
				new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		if (jad != null) {
			InputStream in = new FileInputStream(jad);
			phone.jad.read(in);
			in.close();
		}
		return phone;
	}

	/** Sets or replaces one application property, as a .jad line would. */
	public void property(String key, String value) {
		jad.getMainAttributes().putValue(key, value);
	}

	/** Creates the MIDlet as the phone does; the constructor's exception comes out as is. */
	public MIDlet create(Class<? extends MIDlet> type) throws Exception {
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
		try {
			midlet = type.newInstance();
		} finally {
			MIDletBridge.setThreadMIDletContext(null);
		}
		MIDletBridge.setCurrentMIDlet(midlet);
		return midlet;
	}

	public MIDletAccess access() {
		return MIDletBridge.getMIDletAccess(midlet);
	}

	public MIDlet start(Class<? extends MIDlet> type) throws Exception {
		create(type);
		access().startApp();
		return midlet;
	}

	public void press(int key) {
		access().getDisplayAccess().keyPressed(key);
	}

	public void release(int key) {
		access().getDisplayAccess().keyReleased(key);
	}

	/** Polls the condition every 20 ms; false when it does not hold within the time. */
	public static boolean waitUntil(long millis, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
		return true;
	}

	/** The RGB of one pixel of the last painted screen, or -1 before the first paint. */
	public int pixel(int x, int y) {
		BufferedImage image = screen();
		return image == null ? -1 : image.getRGB(x, y) & 0xffffff;
	}

	/** The last painted screen, or null before the first paint. */
	public BufferedImage screen() {
		J2SEMutableImage image = (J2SEMutableImage) screen.getDisplayImage();
		return image == null ? null : (BufferedImage) image.getImage();
	}
}
