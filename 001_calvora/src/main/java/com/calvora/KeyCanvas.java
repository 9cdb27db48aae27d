/*
 * Blank canvas that only sets engine.keyHit on a key press, and only while
 * GameCanvas.featureEnabled is on, pausedByGame is false and engine.inputBlocked is off.
 */
package com.calvora;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class KeyCanvas extends Canvas
{
	private GameCanvas engine;
	public KeyCanvas(GameCanvas canvas)
	{
		engine = canvas;
	}

	protected void keyPressed(int key)
	{
		if (GameCanvas.featureEnabled)
		{
			if (!UwanMIDlet.pausedByGame)
			{
				if (!engine.inputBlocked)
				{
					engine.keyHit = true;
				}
			}
		}
	}

	protected void paint(Graphics graphics) { }
}
