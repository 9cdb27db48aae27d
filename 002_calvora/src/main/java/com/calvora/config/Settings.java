/*
 * Static fields hold values that the whole game shares, so a write from anywhere is seen by every
 * reader.
 */
package com.calvora.config;

public class Settings {

	public static int bobOffset = -21;

	public static int blinkPeriod = -22;

	public static int width = 240;

	public static int height = 300;

	public static int frameCounter;

	public static final int[] spawnTable = {};

	public static boolean muted = false;

	public static int cellSize = 33;

	public static int rowHeight = 66;

	public static final int[] frameTable = {};

	/**
	 * Computed once at class load from width's starting 240, giving 300; later changes to width
	 * leave it unchanged.
	 */
	public static final int scaledWidth = width * 5 / 4;

	public static final int[] hitTable = {};
	
	public static final int[] pathTable = {};
	
	public static int[] bufferData;
}
