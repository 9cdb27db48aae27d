package com.calvora.sprite;

import com.calvora.config.Game;
import com.calvora.config.Settings;
import com.calvora.utility.MathUtil;

import javax.microedition.lcdui.Graphics;

public class Interceptor extends AnimatedSprite {
	private static final int [][] hull = {{-31,-11},{-30,0},{0,15},{30,0},{31,-11}};
	private static final int [][][] phases = {
		{{2200,1200, 0,450, 1+0, 0, 1, 2, 1}, {25, 0, -25}},
		{{-2200,1200,0,450, 1+0, 0, 1, 2, 1}, {25, 0, -25}},
	};

	private final static int [][][] pieces = {
		{{18,-3,0,0,2}},{},  {},  {},   {},
		{},{},  {},  {},  {{-14,3,0,0,2}},
		{},{},  {},  {},  {},
		{},{},  {}, {{6,4,0,0,2}},  {},

		{},{},  {},  {},  {},
		{},{},  {},  {},  {{-7,-4,0,0,2}},
		{},{},  {},  {},  {},
		{},{},  {},  {},  {},

		{{-22,-1,183,300,0},{-13,-6,205,300,0},{-6,-2,199,300,0},{6,-8,307,300,0},{12,-2,351,300,0},{26,-6,348,300,0},
		 {2,-4,297,300,0},{-3,-7,247,300,0},{-14,-2,0,0,2}},
		{},{},
		{{-6,-2,0,0,2}},{},{},
		{{22,-4,0,0,2}},{},{},
		{{4,3,0,0,2}}
	};
	private boolean turning =false;

	public Interceptor(int x,int y,int _ptype){
		super(x,2,3000,y,_ptype,90,200,65,33,60,70,57,6000,hull,phases,pieces,true,true);
		// Speed is 180 to 229, then scaled by height/220 on narrow screens, so 200 at height 160
		// becomes 145.
		speed = MathUtil.abs(Game.randomValue)%50 + 180;
		setNextState(1);
		if (Settings.width < 176)
			speed = speed * Settings.height/220;
		if ((MathUtil.abs(Game.randomValue)%4)==0 && !Spinner.paused)
			effectType = 2;
		else effectType=3;

	}

	public void paint(Graphics g){
		paintShadow(g, Game.interceptorImage);
	}

	public void onStep(){
		switch(nextState){
			case 1:
				//slow down; move on once past the threshold or below speed 40
				speed--;
				// The threshold is scrollY plus a fifth of the height in hundredths, e.g. 4100 for
				// height 208.
				if ((posY<=Game.getViewY()+(Settings.height/5)*100)&&(speed>=40))
					break;
				setNextState(2);
				// turning is set only when Game.getPlayer().posX is below posX, and it decides
				// which way state 2 turns.
				if (Game.getPlayer().posX<=posX)
					break;
				turning = true;
				if (!Spinner.paused) break;
			case 2:
				//every third frame turn by two degrees
				if ((Game.getTick()%3)==0) {
					if (turning) {
						angle = angle - (Spinner.paused?0:2);
					} else
						angle=angle+2;
				}
				// Frames 0 and 1 lock only in the upper half, when angleToPlayer() is within 60
				// degrees of 90 at tick 15 or within 40 at tick 90.
				if (stateTicks==15) {

					frameIndex = angleToPlayer();

					if ((posY<Game.getViewY()+(Settings.height*100)/2)&&((MathUtil.abs(frameIndex-90))<60)){
						tryLockFrame( 0);
						tryLockFrame( 1);
					}
				}
				if (stateTicks==90) {
					frameIndex = angleToPlayer();
					if ((posY<Game.getViewY()+(Settings.height*100)/2)&& ((MathUtil.abs(frameIndex-90))<40)){

						tryLockFrame( 0);
						tryLockFrame( 1);
					}
					setNextState(3);
					if (!Spinner.paused) return;
				} else break;
			case 3:
				//every other frame turn back toward 90 degrees
				if (((Game.getTick()%2)==0)) {
					// Within 15 degrees of 90 the angle is left alone. Speed still rises by one
					// each step either way.
					if ((MathUtil.abs(angle-90))>15) {
						if (angle>90) {
							angle--;
							if (!Spinner.paused) { speed++; break; }
						}
						if (angle<90) {
							angle++;
						}
					}
				}
				speed++;
				break;
		}
	}
}
