/*
 * Drives an enemy airship through three numbered states stepped by onStep. It brakes to a stop,
 * then runs accelerate-and-slow cycles that call tryLockFrame at set ticks, and finally speeds
 * away. Speed, angle, nextState and stateTicks are shared with AnimatedSprite, and Spinner.paused
 * decides whether a state change breaks out or falls into the next case within the same step.
 */
package com.calvora.sprite;

import com.calvora.config.Game;
import com.calvora.config.Settings;
import com.calvora.utility.MathUtil;

import javax.microedition.lcdui.Graphics;

public class Airship extends AnimatedSprite {
	//outline hull
	private static final int [][] hull = {{-33,-14},{-33,-2},{0,16},{33,-2},{33,-14},{0,-4}};
	/**
	 * Fixed once at class load: 15 when Settings.height is at most 128, else 10; it fills the
	 * second row of every phases entry.
	 */
	private static final int spacing = Settings.height <= 128?15:10;
	private static final int [][][] phases = {
		{{1600, 1300, 0, 500, 0+0, 0, 3, 2, 1}, {spacing, -spacing}},
		{{-1600,1300, 0, 500, 0+0, 0, 3, 2, 1}, {spacing, -spacing}},
		{{2200, 1000, 0, 500, 0+0, 0, 3, 2, 1}, {spacing, -spacing}},
		{{-2200,1000, 0, 500, 0+0, 0, 3, 2, 1}, {spacing, -spacing}},
	};
	private static final  int [][][] pieces = {
		{{-16,-5,0,0,2}},{},   {},   {},   {},   {},
		{{17,-2,0,0,2}},{},   {},   {},   {},   {},

		{{-11,3,0,0,2}},{},   {},   {},   {},   {},
		{{11,-8,0,0,2}},{},   {},   {},   {},   {},

		{{-21,-5,0,0,2}},{},   {},   {},   {},   {},
		{{8,-1,0,0,2}},{},   {},   {},   {},   {},   {},   {},   {},
		{{-12,-11,223,300,0},{-2,-2,226,300,0},{11,-9,321,300,0},{-19,-6,198,300,0},{21,-10,335,300,0}},{},{},{},{},{},
		{{-8,-1,207,300,1}},  {},   {},
		{{14,-7,334,300,1},{-1,-4,256,300,1}}
	};

	private boolean facingLeft;
	/**
	 * Counts state-2 cycles that reach tick 130; the second such cycle moves the ship to state 3.
	 */
	private int cycles=0;
	public Airship(int x,int y,int _ptype){
		super(x,2,2000,y,_ptype,90,200,68,34,50,66,45,6000,hull,phases,pieces,true,true);
		//randomized starting speed from 300 upward
		speed = MathUtil.abs(Game.randomValue)%50 + 300;

		// Start speed is 300 to 349; on screens narrower than 176 it is scaled by 160/220, e.g.
		// 330 becomes 240.
		setNextState(1);
		//scale down on narrow screens
		if (Settings.width < 176)
			speed = speed*160/220;

		//randomly pick the effect type
		if ((MathUtil.abs(Game.randomValue)%5)==0 && !Spinner.paused)
			effectType = 2;
		else effectType = 3;
	}

	public void paint(Graphics g){
		paintShadow(g, Game.airshipImage);
	}

	public void onStep(){
		switch(nextState){
			case 1:
				//slow down; once stopped, pick a direction from the screen half
				if ((speed-=5)<0){
					// Losing 5 per step, a start speed of 330 first drops below zero on the 67th
					// step and is clamped to zero here.
					speed = 0;
					setNextState(2);
					// posX is compared against half of scaledWidth times 100, so it is held in
					// that ×100 scale; on the right half the ship takes angle 180.
					if (posX>(Settings.scaledWidth/2)*100 && !Spinner.paused){
						angle = 180;
						facingLeft = false;
					}
					else {
						angle = 0;
						facingLeft = true;
					}
					// With Spinner.paused false the step ends here; when true, control falls into
					// case 2 on the same step.
					if (!Spinner.paused) break;
				} else break;
			case 2:
				//speed up until tick 65, then slow down
				if (stateTicks<65)
					speed=speed+ (Spinner.paused?0:1);
				else
					speed--;
				if (stateTicks==0){

					tryLockFrame(0);
					tryLockFrame(1);
				}
				if (stateTicks==65){

					tryLockFrame( 2);
					tryLockFrame( 3);
				}

				//at tick 130 pick a new direction and either repeat or move on
				if (stateTicks==130){
					cycles++;
					// On the right half facingLeft copies Spinner.paused, so with paused false the
					// ship takes angle 180 there and angle 0 on the left half.
					if (posX>(Settings.scaledWidth/2)*100) {
						facingLeft = Spinner.paused;
					} else facingLeft = true;
					if (facingLeft)
						angle = Spinner.paused?180:0;
					else
						angle = 180;
					if (cycles>1){
						setNextState(3);
						if (!Spinner.paused) return;
					}
					// With Spinner.paused false this runs only while cycles is 1, repeating state
					// 2.
					setNextState(2);
					if (!Spinner.paused) return;
				} else break;
			case 3:
				// State 3 has no exit of its own: it adds 5 each step and tries frames 2 and 3
				// once at tick 30.
				speed=speed+5;
				if (stateTicks==30){

					tryLockFrame( 2);
					tryLockFrame( 3);
				}
				break;
		}
	}
}
