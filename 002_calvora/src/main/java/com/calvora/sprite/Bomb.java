package com.calvora.sprite;

import com.calvora.config.Game;
import com.calvora.config.Settings;
import com.calvora.utility.MathUtil;

import javax.microedition.lcdui.Graphics;

public class Bomb extends AnimatedSprite {
	private static final int [][]hull = {{-10,-4},{-7,4},{0,9},{7,4},{10,-4},{7,-9},{0,-6},{-7,-9}};
	private static final int [][][] none = new int [0][][];
	private static final int [][][] paths = {{{0,0,0,0,0}}};

	private int kind4;
	private boolean armed;

	public Bomb(int _distorted,int x,int y,int kind){
		super(_distorted,3,350,x,y,90,200,23,21,40,27,11,300,hull,none,paths,false,true);
		kind4 = kind;

		// Integer halving rounds odd values down.
		if (Settings.width<176) {
			//halved on narrow screens
			maxHealth/=2;
		}
		//randomly start armed or not
		if ((MathUtil.abs(Game.randomValue)%2)==0) {
			// A bomb that starts armed never calls fireShot. Since armed is never cleared, the
			// call happens at most once.
			armed = false;
			if (Spinner.paused)
				armed = true;
		} else
			armed = true;

		if (kind==2)
			effectType = 1;
	}

	public void paint(Graphics g){
		// Kinds other than 1 and 2 draw nothing.
		if (kind4==1) Game.drawRegion(g, Game.projectileImage, posX,posY,42,0, drawWidth, drawHeight);
		if (kind4==2) Game.drawRegion(g, Game.projectileImage, posX,posY,65,0, drawWidth, drawHeight);
	}

	public void onStep(){
		//once past the threshold, call fireShot a single time
		if (!armed) {
			if (posY>Game.getViewY()+(Settings.height/5)*100) {
				AnimatedSprite.fireShot(posX,posY,angleToPlayer(),500,1,0);
				armed = true;
			}
		}
	}
}
