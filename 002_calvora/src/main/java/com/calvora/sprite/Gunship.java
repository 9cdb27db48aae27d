/*
 * Steps an enemy gunship through three states in onStep. It brakes to a halt, then swings its
 * speed back and forth while trying frame locks at ticks 10 and 60, and after two 140-tick passes
 * it accelerates away. Speed, angle, nextState and stateTicks are shared with AnimatedSprite, and
 * Spinner.paused decides whether each state change breaks out or falls into the next case on the
 * same step.
 */
package com.calvora.sprite;

import com.calvora.config.Game;
import com.calvora.config.Settings;
import com.calvora.utility.MathUtil;

import javax.microedition.lcdui.Graphics;

public class Gunship extends AnimatedSprite {
	private static final int [][] hull = {{-15,-15},{-27,-7},{-27,4},{0,17},{27,4},{27,-7},{15,-15},{0,-10}};

	/**
	 * These values use integer division of 3080 by Settings.height at class load; at a height of
	 * 220 that is 14, so the second rows hold 42, -42, -7 and 7.
	 */
	private static final int [][][] phases = {
		{{2000, 1400, -(3080/Settings.height),500, 1+0, 0, 3, 4, 1}, { 3*(3080/Settings.height)}},
		{{-2000,1400, 3080/Settings.height,500, 1+0, 0, 3, 4, 1}, {-(3*(3080/Settings.height))}},
		{{1400, 1400, 3080/Settings.height,500, 1+0, 0, 3, 4,1 }, {-((3080/Settings.height)/2)}},
		{{-1400,1400,-(3080/Settings.height),500,1+0,0,3, 4,1 }, {  ((3080/Settings.height)/2)}},
	};

	private final static int[][][] pieces = {
		{{-21,-2,0,0,2}},{},  {},  {{21,-5,0,0,2}},  {},
		{},{},  {},  {},  {{-11,-10,0,0,2}},
		{},{},  {{8,-1,0,0,2}},{},  {},
		{{-18,-1,0,0,2}},{},  {{-7,9,0,0,2},}, {},  {},
		{},{{15,12,0,0,2}},  {}, {},  {},
		{},{}, {},  {},  {},
		{},{},  {{-3,4,0,0,2}},

		{{-21,-1,183,300,0},{-12,0,180,300,0},{0,-10,270,300,0},{10,0,0,300,0}},{},{},
		{{-18,-4,189,440,0},{-13,-9,215,410,0},{-1,-11,265,390,0},{6,-10,316,390,0},{12,-6,343,400,0}},
		{},
		{{-21,-6,196,200,2},{-8,-16,244,210,2},{3,-6,297,180,2},{17,-14,321,200,2},{21,0,0,190,2}}
	};

	private boolean retreating;
	/**
	 * Counts state-2 passes that reach tick 140; the second pass sends the ship to state 3.
	 */
	private int passes=0;

	public Gunship(int ptype,int y,int _ptype){
		super(ptype,2,5000,y,_ptype,90,200,56,36,55,63,37,12000,hull,phases,pieces,true,true);
		//randomized starting speed from 220 upward
		speed = MathUtil.abs(Game.randomValue)%50 + 220;
		setNextState(1);
		// Start speed is 220 to 269; on narrow screens it is scaled by Settings.height/220, e.g.
		// 250 at height 160 becomes 181.
		if (Settings.width < 176)
			speed = speed * Settings.height/220;
		if ((MathUtil.abs(Game.randomValue)%3)==0 && !Spinner.paused)
			effectType  =2;
		else effectType = 3;
	}

	public void paint(Graphics g){
		paintShadow(g, Game.gunshipImage);
	}

	public void onStep(){
		switch(nextState){
			case 1:
				//decelerate till speed 0
				speed =speed-3;
				if (speed<0) {
					speed = 0;
					setNextState(2);
					angle = 0;

					// Stopping on the left half sets retreating, so state 2 first counts speed up;
					// on the right half it counts down.
					if (posX<(Settings.scaledWidth/2)*100 && !Spinner.paused){
						retreating = true;
					}
					else{
						retreating = false;
					}

					if (!Spinner.paused) break;
				} else break;
			case 2:
				//swing speed back and forth between -80 and 80
				if (retreating) {
					// Starting from 0, speed climbs to 81, then retreating clears and it falls to
					// -81 before turning again, so each direction takes 162 steps.
					if (++speed>80) {
						retreating = false;
						if (Spinner.paused) speed--;
					}
				}
				else if (--speed<-80) retreating = true;

				if (stateTicks==10) {
					tryLockFrame( 0);
					tryLockFrame( 1);
				}
				if (stateTicks==60) {
					tryLockFrame( 2);
					tryLockFrame( 3);
				}
				//at tick 140 count the pass; from the second pass on pick a direction and move on
				if (stateTicks==140) {
					passes++;
					if (passes>=2) {
						// On the right half angle is 0 unless Spinner.paused is set; on the left
						// half it is 180.
						if (posX>(Settings.scaledWidth/2)*100) angle = Spinner.paused?180:0; else angle = 180;
						setNextState(3);
						if (!Spinner.paused) return;
					}
					setNextState(2);
					if (!Spinner.paused) return;
				} else break;
			case 3:
				// On screens narrower than 176 the step adds 3 and, with Spinner.paused false,
				// stops there; otherwise it adds 5.
				if (Settings.width<176) {
					speed+=3;
					if (!Spinner.paused) break;
				}
				speed=speed+5;
				break;
		}
	}
}
