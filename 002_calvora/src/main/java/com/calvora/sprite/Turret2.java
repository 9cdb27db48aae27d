/*
 * Runs a turret that slides, swings its barrel toward the player and fires bursts. onStep
 * alternates two states. State 2 lets speed run down and steps aimAngle two degrees at a time
 * toward angleToPlayer(), counting on-target steps in hold; more than ten sends it to state 3.
 * State 3 tries frames 0 to 3 at ticks 10, 13, 16 and 19, then returns to state 2 after tick 50.
 * paint picks one of five flashes rows from aimAngle, and cooldown shifts its source y.
 */
package com.calvora.sprite;

import com.calvora.config.Game;
import com.calvora.config.Settings;
import com.calvora.utility.MathUtil;

import javax.microedition.lcdui.Graphics;

public class Turret2 extends AnimatedSprite {
	private static final int [][]hull = {{-11,-11},{-11,10},{11,10},{11,-11}};
	private static final int [][][] phases = {
		{{0,0,0,500,1+0,1,1,1,1}, {2,-2}},
		{{0,0,0,500,1+0,1,1,1,1}, {0}},
		{{0,0,0,500,1+0,1,1,1,1}, {2,-2}},
		{{0,0,0,500,1+0,1,1,1,1}, {0}}
	};

	private final static int [][][] paths = {
		{{0,-2,0,0,2}},
		{},{},{},{},{},{},{},{},{},{},{},
		{{0,-8,270,150,0},{-7,-5,216,150,0},{6,-7,311,150,0},{8,1,8,150,0},{-10,0,180,150,0},
		 {2,4,64,150,0},{-4,4,136,150,0}},{},{},
		{{1,3,144,110,1},{2,-8,280,90,1},{5,1,37,90,1}}
	};

	/**
	 * Each row's six values go in order to Game.drawRegion after the position: source x, source y
	 * before the cooldown offset, width, height and two further arguments.
	 */
	private final static int [][] flashes = {
		{51,0,16,16,-5,-8},  {38,0,13,19,-5,-9},
		{29,0,9,20,-4,-8},   {16,0,13,19,-7,-9},
		{0,0,16,16,-10,-8}
	};

	/**
	 * Starts at 90; onStep only turns it down while above 34 and up while below 146.
	 */
	private int aimAngle =90;
	private int hold,originX;
	private int range; //roam range

	public Turret2(int violence,int ptype,int x){
		super(violence,1,1500,ptype,x,90,0,25,25,0,30,30,3000,hull,phases,paths,true,false);
		speed = MathUtil.abs(Game.randomValue)%15+15;
		// Here randomValue is not passed through MathUtil.abs, and Java's remainder keeps the
		// dividend's sign, so this yields 1 to 49, times 100.
		range = ((Game.randomValue%25)+25)*100;
		// State 2 stops the slide once posY exceeds this value by more than range.
		originX =x;
		setNextState(2);
	}

	public void paint(Graphics g){
		if (state==5) {
			Game.drawFrame(g, Game.turretImage, posX, posY, 3,0,1, drawWidth, drawHeight);
			return;
		}
		paintShadow(g, Game.turretImage);
		//overlay frame chosen by aimAngle
		int index = (aimAngle-34)/22;
		if (index<0) index=0;
		if (index>4) index = 4;
		// Source y moves down 20 for each whole third of cooldown, e.g. a cooldown of 7 adds 40.
		Game.drawRegion(g, Game.turretFlashImage, posX, posY, flashes[index][0],flashes[index][1]+(cooldown/3)*20,flashes[index][2],
						flashes[index][3],flashes[index][4],flashes[index][5]);
	}

	public void onStep(){
		boolean debug = Spinner.paused;
		switch(nextState){
			case 2:
				if (posY>Game.getViewY()) speed=speed-1;
				if (speed<=0||(posY-originX>range)) {
					speed = 0;
				}

				if (stateTicks==0) hold = 0;

				//turn aimAngle toward angleToPlayer(), staying roughly between 34 and 146
				int playerAngle = angleToPlayer();
				// relative is aimAngle minus the player angle, wrapped into 0 to 359; aim 90 with
				// the player at 100 gives 350, so the aim turns up by 2.
				int relative = (360+aimAngle-playerAngle)%360;
				if (relative<3)
					hold = hold+1;
				// Any step that is off target resets hold, so state 3 needs more than ten
				// consecutive on-target steps; with Spinner.paused set, both branches run.
				if (relative>=3 || debug) {
					if (relative<180) {
						if (aimAngle>34)
							aimAngle = (360+aimAngle-2)%360;
						hold = 0;
					}
					if (relative>=180 || debug) {
						if (aimAngle<146)
							aimAngle = (aimAngle+2)%360;
						hold = 0;
					}
				}

				if (debug) break;
				//held on target for more than 10 steps
				if (hold>10)
					setNextState(3);
				break;
			case 3:
				//one shot each at ticks 10, 13, 16 and 19 while above the threshold
				if (stateTicks==0) {
					frameIndex = angleToPlayer();
					if (debug) break;
				}
				if (stateTicks<50) {
					if (posY<Game.getViewY()+(Settings.height*3/4)*100) {
						switch(stateTicks){
							case 10: tryLockFrame( 0);
								break;
							case 13: tryLockFrame( 1);
								break;
							case 16: tryLockFrame( 2);
								break;
							case 19: tryLockFrame( 3);
								break;
						}
					}
				}
				// Tick 50 itself passes neither test, so state 2 resumes from tick 51.
				if (stateTicks>50)
					setNextState(2);
				break;
		}
	}
}
