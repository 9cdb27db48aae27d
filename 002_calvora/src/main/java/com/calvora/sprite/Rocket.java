package com.calvora.sprite;

import com.calvora.config.Game;
import com.calvora.config.Settings;

import javax.microedition.lcdui.Graphics;

public class Rocket extends AnimatedSprite {
	private static final int [][] hull = {{0,-9},{-10,-7},{0,9},{10,-7}};
	private static final int [][][] none = new int [0][][];
	private static final int [][][] paths = {{{0,0,0,0,0}}};

	private int variant;

	public Rocket(int x,int y,int _ptype,int kind){
		super(x,3,100,y,_ptype,90,300,21,20,29,27,11,10,hull,none,paths,false,true);
		variant = kind;
		setNextState(1);
		if (kind==2)
			effectType  =1;
	}

	public void paint(Graphics g){
		if (variant==1) Game.drawRegion(g, Game.projectileImage, 	posX,posY,21,0, drawWidth, drawHeight);
		if (variant==2) Game.drawRegion(g, Game.projectileImage, posX,posY,0,0, drawWidth, drawHeight);
	}

	public void onStep(){
		boolean debug = Spinner.paused;
		switch(nextState){
			case 1:
				//slow down until past the threshold

				speed=speed-2;
				// The threshold is a sixth of the screen height below scrollY, in hundredths.
				if (posY>Game.getViewY()+(Settings.height/6)*100) {
					setNextState(3);
					if (!debug) break;
				} else break;
			case 3:
				//turn one degree per step toward angleToPlayer()
				speed =speed+5;
				// The target is read again every step, so a moving angleToPlayer() keeps state 3
				// going until the angle matches.
				int targetAngle = angleToPlayer();
				if (angle>targetAngle) {
					angle--;
					if (!debug) break;
				}
				if (angle<targetAngle) {
					angle++;
					if (!debug) break;
				}
				// This is reached only once angle equals the target.
				setNextState(4);
				if (!debug) break;

			case 4:
				// State 4 never ends here; speed grows by 10 each step.
				speed =speed+10;
		}
	}
}
