package com.calvora.sprite;

import com.calvora.config.Game;
import com.calvora.config.Settings;
import javax.microedition.lcdui.Graphics;

/**
 * Waits until the view scrolls past the slot's trigger depth, moves to a stop bound, then turns in
 * 3 or 6 degree steps to a fixed angle. Depths and x bounds are scaled by 100. The height entries
 * divide before scaling, so height 205 gives 205*1/10 = 20, then 2000.
 */
public class Spinner extends AnimatedSprite {

    // [0] starting angle  [1] angle step per tick  [2] angle at which spinning stops
    // [3] 1 = spin forward, otherwise spin backward
    // [4] stop check (0 = y depth, 1 = x upper bound, 2 = x lower bound)  [5] x-bound
    // [6] final falling depth  [7] falling depth that starts the movement
    private static final int[][] configs =
       {{210, 3,   90, 0, 2, Settings.width*100*2/3, 0, Settings.height*3/5*100}, // slot 0
        {330, 3,   90, 1, 1, Settings.width*100*1/3, 0, Settings.height*3/5*100}, // slot 1
        {150, 3,  270, 1, 2, Settings.width*100,     0, Settings.height*2/5*100}, // slot 2
        { 30, 3,  270, 0, 1,                      0, 0, Settings.height*2/5*100}, // slot 3
        {180, 6,  270, 0, 2, Settings.width*100*3/5, 0, Settings.height*1/10*100}, // slot 4
        {  0, 6,  270, 1, 1, Settings.width*100*2/5, 0, Settings.height*1/10*100}, // slot 5
        {210, 6,  150, 1, 2, Settings.width*100/2,   0, Settings.height*3/5*100}, // slot 6
        {330, 6,   30, 0, 1, Settings.width*100/2,   0, Settings.height*3/5*100}};// slot 7

    // hitbox polygons, one per 30-degree step of the angle;
    // vertices are relative to (x, y)
    private static final int[][][] shapes = {
        {{-8, -8},  {-8,  8},      {2      , 8},      {9, 0},    {2      , -8}     },
        {{ 0, -9},  {-9, 2},      {-5      , 8},      {5, 9},    {10      , 5},     {8      , -5}     },
        {{ 4,-10},  {-9,-2},      {-6      , 6},      {2, 9},    {8      , 5},     {9      , -4}     },
        {{-7, -9},  {-9, 0},      {0      , 10},      {9, 0},    {7      , -9}     },
        {{-2,-10},  {-9,-4},      {-7      , 8},      {0, 9},    {8      , 3},     {8      , -1}     },
        {{ 0, -9},  {-7,-6},      {-10      , 5},      {-5, 9},    {3      , 9},     {9      , 2}     },
        {{ 8, -8},  {0,-9},      {-9      , 0},      {0, 9},    {8      , 8}     },
        {{ 4, -9},  {-4,-9},      {-9      , -5},      {-9, 0},    {-3      , 8},     {1      , 9},    {10      , -4}     },
        {{ 0,-10},  {-5,-10},      {-9      , -5},      {-7, 7},    {-2      , 9},     {9      , 1},    {7      , -6}     },
        {{ 0, -9},  {-9,0},      {-8      , 8},      {8, 8},    {9      , 0}     },
        {{ 7, -9},  {0,-10},     {-9      ,-4},      {-8, 0},    {2      , 9},     {9      , 3},    {9      , -5}     },
        {{ 8, -7},  {4, -9},      {-4      ,-9},      {-10, -4},    {-1      , 9},     {7      , 4},    {9      , 0}     }
    };

    private static final int[][][] noSlots = new int[0][][];
    private static final int[][][] defaultSlots = {{{0, 0, 0, 0, 0}}};

    private int spinnerType;

    public static boolean paused;
    
    /** Construct a Spinner.
     *
     * @param id first value passed on to the sprite
     * @param x x position
     * @param y y position
     * @param spinnerType tells which one of the levels of configs to use,
     * thus which spinner type to use
     */
    public Spinner(int id, int x, int y, int spinnerType) {
        super(id, 3, 100, x, y, 90, 0, 23, 23, 30, 27, 11, 10,
                null, noSlots, defaultSlots, false, false);
        this.spinnerType = spinnerType;
        setNextState(0);
        this.angle = configs[spinnerType][0];
    }

    public int[][] getHitboxes() {
           // Rounds the angle to the nearest 30 degrees to pick one of the 12 polygons: 44 gives
           // 59/30 = 1, and 345 wraps to 0. This needs an angle in 0..359, which the spin steps
           // keep.
           return shapes[(this.angle + 15) % 360 / 30];
    }

    public void paint(Graphics g) {
        int shape = (this.angle + 15) % 360 / 30;
        // The 12-frame index is split by six, so index 7 passes 1 and 1.
        Game.drawFrame(g, Game.spinnerImage,
                this.posX, this.posY, 3, shape % 6, shape / 6, this.drawWidth, this.drawHeight);
    }

    public void onStep() {
        switch (this.nextState) {
        // WAITING UNTIL THE VIEW REACHES THE TRIGGER DEPTH
        case 0:
            // Fires on the first tick the sprite lies deeper than the scroll position plus the
            // trigger depth.
            if (this.posY > Game.getViewY() + configs[spinnerType][7]) {
                this.knockable = true;
                this.setNextState(1);
                this.speed = 300;
            }
            break;
        // MOVING UNTIL THE STOP BOUND
        case 1:
            // decide if it stops on the y depth or on an x bound
            switch (configs[spinnerType][4]) {
            case 0:
                if (this.posY > Game.getViewY() + configs[spinnerType][6]) {
                    // Snaps to the exact stop so the overshoot of the last move is dropped before
                    // spinning starts.
                    this.posY = Game.getViewY() + configs[spinnerType][6];
                    if (configs[spinnerType][3] == 1)
                        this.setNextState(2);
                    else this.setNextState(3);
                }
                break;
            case 1:
                // Stops once x has moved past the bound to the right. Case 2 is the mirror for
                // moving left.
                if (this.posX > configs[spinnerType][5]) {
                    this.posX = configs[spinnerType][5];
                    if (configs[spinnerType][3] == 1)
                        this.setNextState(2);
                    else this.setNextState(3);
                }
                break;
            case 2:
                if (this.posX < configs[spinnerType][5]) {
                    this.posX = configs[spinnerType][5];
                    if (configs[spinnerType][3] == 1)
                        this.setNextState(2);
                    else this.setNextState(3);
                }
                break;
            }
            break;
        // SPINNING FORWARD
        case 2:
            // The stop test is an exact match, so the start-to-stop distance along the turn must
            // be a multiple of the step, or the sprite never leaves this state. Slot 6 turns from
            // 210 to 150 in 50 steps of 6.
            this.angle = (this.angle + configs[spinnerType][1]) % 360;
            if (this.angle == configs[spinnerType][2])
                this.setNextState(4);
            // Shots fire only while the angle rests on 60 or 120 during a tick divisible by 5.
            // Each value lasts one tick per pass.
            if ((this.angle == 60 || this.angle == 120)
             && Game.getTick() % 5 == 0) {
                AnimatedSprite.fireShot(this.posX, this.posY, angleToPlayer(), 450, 0, 0);
            }
            break;
        // SPINNING BACKWARD
        case 3:
            // Adding 360 before % keeps the angle non-negative, since Java's % keeps the
            // dividend's sign: 0 minus 6 gives 354.
            this.angle = (this.angle - configs[spinnerType][1] + 360) % 360;
            if (this.angle == configs[spinnerType][2])
                this.setNextState(4);
            if ((this.angle == 60 || this.angle == 120)
             && Game.getTick() % 5 == 0) {
                AnimatedSprite.fireShot(this.posX, this.posY, angleToPlayer(), 450, 0, 0);
            }
            break;
        }
    }
}
