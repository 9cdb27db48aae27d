package com.calvora.config;

public class GameConstants {

	public static int bobOffset = -21;

	public static int blinkPeriod = -22;

	public static int screenWidth = 240;

	public static int screenHeight = 300;

	public static int targetAngle;

	public static final int[] spawnTable = {};

	public static boolean muted = false;

	public static int cellSize = 33;

	public static int rowHeight = 66;

	public static final int[] frameTable = {};

	public static final int scaledWidth = screenWidth * 5 / 4;

	public static final int[] hitTable = {};
	
	public static final int[] pathTable = {};
	
	public static int[] bufferData;
}
