/*
 * Models one player-controlled body that moves through a numbered phase cycle, keeps a 0–1000
 * gauge and a lean value, fires pooled projectiles on fixed timing patterns and trades damage with
 * Sprite objects. Each frame the caller runs tick(), which moves the projectile slots, calls the
 * subclass hooks and then advances lean, gauge and phase in handleWalking; updateAnimation
 * launches new projectiles for the current mode and stage, and checkHit and autoAttack route
 * collisions through deal(), which lowers the sprite's hp. reset() must run before any projectile
 * can fire, because slots start in state 0 and only awake() marks them idle (1). paint() draws the
 * projectiles first, then the subclass overlay, then the body or the explosion rings. Positions
 * are kept scaled by 100, so offsets are multiplied by 100 before use and divided by 100 before
 * particles are placed.
 */
package com.calvora.actor;

import com.calvora.config.StageScreen;
import com.calvora.sprite.Sprite;
import com.calvora.utility.Animation;
import com.calvora.utility.Device;
import com.calvora.utility.ImageHelper;
import com.calvora.utility.TrigMath;

import javax.microedition.lcdui.Graphics;

public abstract class Tower {

    /**
     * Static counter shared by every instance; the constructor raises it once per construction,
     * but only while Sprite.debugMode is set.
     */
    public static int sink;
    /**
     * Polygon of offsets around the position, tested by handlePress and handleHover to decide
     * whether a point touches this body.
     */
    public static final int[][] hitShape = {{0, -17}, {-10, -4}, {-5, 14}, {6, 14}, {10, -4}};
    /**
     * Eight offsets, each scaled by 100 and added to the position in autoAttack; they are tried in
     * this order and the first one inside the sprite ends the check.
     */
    private static final int[][] attackOffsets = {
            {0, -10}, {-1, -3}, {2, 1}, {-5, 3}, {7, 5}, {-10, 8}, {10, 9}, {0, 9}
    };
    private static final int[][] kindToAnimations = {
            {0, 2, 2, 1, 1},
            {2, 0, 4, 1, 3},
            {2, 0, 4, 1, 3}
    };
    private static final int[][][] unitStates = {
            {{45, 16, 3, 5, 4, 20}, {45, 16, 3, 5, 7, 21}, {45, 16, 3, 5, 11, 21}, {45, 16, 3, 5, 14, 20}},
            {{45, 18, 3, 3, 4, 20}, {45, 18, 3, 3, 7, 21}, {45, 18, 3, 3, 11, 21}, {45, 18, 3, 3, 14, 20}},
            {{45, 16, 3, 5, 5, 20}, {45, 16, 3, 5, 8, 21}, {45, 16, 3, 5, 10, 21}, {45, 16, 3, 5, 13, 20}},
            {{45, 18, 3, 3, 5, 20}, {45, 18, 3, 3, 8, 21}, {45, 18, 3, 3, 10, 21}, {45, 18, 3, 3, 13, 20}},
            {{45, 16, 3, 5, 6, 20}, {45, 16, 3, 5, 9, 21}, {45, 16, 3, 5, 12, 20}},
            {{45, 18, 3, 3, 6, 20}, {45, 18, 3, 3, 9, 21}, {45, 18, 3, 3, 12, 20}}
    };
    private static final int[][][] largeUnitStates = {
            {{45, 21, 3, 8, 4, 20}, {45, 21, 3, 8, 7, 21}, {45, 21, 3, 8, 11, 21}, {45, 21, 3, 8, 14, 20}},
            {{45, 23, 3, 6, 4, 20}, {45, 23, 3, 6, 7, 21}, {45, 23, 3, 6, 11, 21}, {45, 23, 3, 6, 14, 20}}
    };
    /**
     * Five body frames picked by lean in drawFacing; the array is static, so every instance's
     * handleWalking calls next() on all five.
     */
    public static Animation[] effects = new Animation[5];
    /**
     * Hit animations indexed by getOnMove(shot type); a slot in state 3 returns to idle once its
     * frame counter reaches the badge's frame count.
     */
    public static Animation[] badges = new Animation[2];
    public static Animation[] bullets = new Animation[10];
    public boolean charged, hasTarget, frozen, stunned;
    /**
     * jumpState -1 means no launch is in progress; reserves counts the respawns left; rank runs
     * from -1 to 9 and raises damage in deal; stage is raised by keyPressed until it reaches 4.
     */
    public int jumpState, ammo, originX, originY, stage, reserves, rank, phase, kind, posX, posY;
    protected boolean hit;
    protected int prevX, prevY, tilt, mode;
    protected int[] counters = new int[3];
    /**
     * Set while a respawn still has to call resetUnits, so that phase 5 resets the body only on
     * its first tick.
     */
    private boolean spawned = true;
    /**
     * gauge stays within 0..1000; cooldown -1 means no stun timer is running; sound holds the tick
     * of the last special hit particle.
     */
    private int timer, gauge, drainLow, drainMid, drainHigh, gaugeDecay, gaugeGain, pulse, sound, recoverDelay, cooldown;
    /**
     * hitBox is the full size; width and height are recomputed from it by updateSize.
     */
    private int hitBox, width, height;
    /**
     * Per shot type, the current position in the spawn bit pattern, wrapping at
     * waveTiming[type][6].
     */
    private int[] sinkStateCounter;
    // Per shot type: [0],[1] spawn offset, [2] spawn interval, [3] slot count, [4],[5] speed,
    // [6] pattern length, [7] spawn bit pattern, [8] damage, [10] height, [12] shape index
    private int[][] waveTiming;
    /**
     * Indexed [mode][stage]; each entry lists shot types to fire, with -1 marking an empty slot.
     */
    private int[][][] enemySpawnSchedule;
    // Per slot: [0] state (1 idle, 2 flying, 3 hit), [1] x, [2] y, [5] hit animation frame
    private int[][][] enemyLineUp;
    /**
     * Per shape, a list of point offsets; checkHit uses point 0 as the smallest y, point 1 as the
     * largest y, point 2 as the smallest x and point 3 as the largest x, so every shape needs at
     * least four points in that order.
     */
    private int[][][] enemyShapes;

    /**
     * Sets the starting state: hitBox is aW*15/11 (aW 22 gives 30), width and height start at aW,
     * and phase starts at 5, so the first tick calls resetUnits, which lowers reserves from 4 to
     * 3. Every waveTiming row needs at least 13 entries, since indices up to 12 are read.
     */
    protected Tower(int aKind, int aW, int aGaugeGain, int aGaugeDecay, int aRecoverDelay,
                    int aDrainLow, int aDrainMid, int aDrainHigh,
                    int[][] aWaveTiming,
                    int[][][] aEnemyShapes,
                    int[][][] aSpawnSchedule) {
        frozen = false;
        stunned = false;
        jumpState = -1;
        reserves = 4;
        cooldown = -1;

        kind = aKind;
        hitBox = (aW * 15) / 11;
        width = aW;
        height = aW;
        gaugeGain = aGaugeGain;
        gaugeDecay = aGaugeDecay;
        recoverDelay = aRecoverDelay;
        drainLow = aDrainLow;
        drainMid = aDrainMid;
        drainHigh = aDrainHigh;
        waveTiming = aWaveTiming;
        enemyShapes = aEnemyShapes;
        enemySpawnSchedule = aSpawnSchedule;

        phase = 5;
        sound = StageScreen.getTick();
        rank = -1;

        // Each shot type gets waveTiming[i][3] slots of six ints, all 0; none can fire until
        // awake() sets them to 1.
        enemyLineUp = new int[waveTiming.length][][];
        sinkStateCounter = new int[waveTiming.length];
        for (int i = 0; i < enemyLineUp.length; i++) {
            enemyLineUp[i] = new int[waveTiming[i][3]][6];
        }

        if (Sprite.debugMode) {
            sink++;
        }
    }

    public abstract void onTrigger(Sprite sprite, int left, int top, int right, int bottom);

    /**
     * The four early returns reject sprites whose bounds lie more than 1000 away horizontally or
     * 1100 vertically; note the parameter order top, bottom, left, right.
     */
    public void autoAttack(Sprite sprite, int top, int bottom, int left, int right) {
        if (stunned || jumpState > -1 || StageScreen.godMode) {
            return;
        }

        if (bottom < (posY - 1100)) {
            return;
        }

        if (left > (posX + 1000)) {
            return;
        }

        if (right < (posX - 1000)) {
            return;
        }

        if (top > (posY + 1100)) {
            return;
        }

        // Each of the eight points deals 10000 before rank and god-mode scaling; the first hit
        // also blows up this body. For example, offset {7, 5} tests (posX + 700, posY + 500).
        for (int i = 0; i < attackOffsets.length; i++) {
            int wx = posX + (attackOffsets[i][0] * 100);
            int wy = posY + (attackOffsets[i][1] * 100);

            if (deal(wx, wy, sprite, 10000)) {
                explode();
                return;
            }
        }
    }

    /**
     * Only flying slots (state 2) are tested. A bounding-box check against the sprite's bounds
     * comes first, then each shape point in turn.
     */
    public void checkHit(Sprite sprite, int top, int bottom, int left, int right) {
        for (int i = 0; i < enemyLineUp.length; i++) {
            for (int j = 0; j < waveTiming[i][3]; j++) {
                if (enemyLineUp[i][j][0] != 2) {
                    continue;
                }

                int shape = waveTiming[i][12];
                int enemyX = enemyLineUp[i][j][1];
                int enemyY = enemyLineUp[i][j][2];

                if ((enemyY + (enemyShapes[shape][0][1] * 100)) > bottom) {
                    continue;
                }

                if ((enemyX + (enemyShapes[shape][2][0] * 100)) > right) {
                    continue;
                }

                if ((enemyX + (enemyShapes[shape][3][0] * 100)) < left) {
                    continue;
                }

                if ((enemyY + (enemyShapes[shape][1][1] * 100)) < top) {
                    continue;
                }

                // The first point that lands marks the slot as hit (state 3) and restarts its hit
                // animation, so one projectile deals damage at most once.
                for (int object = 0; object < enemyShapes[waveTiming[i][12]].length; object++) {
                    int objectX = enemyX + (enemyShapes[shape][object][0] * 100);
                    int objectY = enemyY + (enemyShapes[shape][object][1] * 100);

                    if (deal(objectX, objectY, sprite, waveTiming[i][8])) {
                        enemyLineUp[i][j][0] = 3;
                        enemyLineUp[i][j][5] = 0;

                        // Once the sprite's hp reaches zero, no further slots are tested, so a
                        // dead sprite takes no extra damage in this pass.
                        if (sprite.hp <= 0) {
                            return;
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * Mode 1 at stage 4 shrinks the size to 80 percent, so a width of 30 gives 24; getHeight
     * applies the same rule.
     */
    public int getWidth() {
        if ((mode != 1) || (stage != 4)) {
            return width;
        }

        return width * 8 / 10;
    }

    public int getHeight() {
        if ((mode != 1) || (stage != 4)) {
            return height;
        }

        return height * 8 / 10;
    }

    /**
     * Returns false only when the point misses hitShape. Any other option is counted in
     * bonusCounts, so it must be a valid index there, and the method still returns true for
     * options outside 1..4.
     */
    public boolean handlePress(int x, int y, int option) {
        if (!TrigMath.isPointInPolygon(x, y, posX, posY, hitShape)) {
            return false;
        }

        // Options 1–3 each pass a fixed mode to keyPressed, which raises stage or rank; option 4
        // adds one ammo.
        StageScreen.bonusCounts[option]++;

        switch (option) {
            case 1:
                keyPressed(1);
                StageScreen.idle(6);
                return true;
            case 2:
                keyPressed(3);
                StageScreen.idle(6);
                return true;
            case 3:
                keyPressed(7);
                StageScreen.idle(6);
                return true;
            case 4:
                ammo++;
                StageScreen.idle(7);
                return true;
        }

        return true;
    }

    /**
     * Touching the body while it is neither stunned nor in god mode blows it up at once.
     */
    public boolean handleHover(int x, int y) {
        if (stunned || StageScreen.godMode) {
            return false;
        }

        if (!TrigMath.isPointInPolygon(x, y, posX, posY, hitShape)) {
            return false;
        }

        explode();
        return true;
    }

    public boolean isActive(){
        return ((phase == 1) || (phase == 2) || (phase == 3));
    }

    /**
     * Projectiles are drawn first so the body covers them. Phase 4 draws the explosion rings in
     * place of the body, and phase 7 draws only the projectiles and the overlay.
     */
    public final void paint(Graphics graphics) {
        drawUnits(graphics);
        drawOverlay(graphics);

        if (phase == 1 || phase == 2 || phase == 3 || phase == 5 || phase == 6) {
            drawFacing(graphics);
            return;
        }

        if ((phase == 4)) {
            drawPulse(graphics);
        }
    }

    /**
     * Sets every projectile slot back to idle and restarts the spawn patterns, then lets the
     * subclass react.
     */
    public final void reset() {
        awake();
        onStateChange();
    }

    /**
     * Has no effect once stage is above 4 or when the stage is unchanged; mode only changes
     * together with stage.
     */
    public final void setStage(int aStage, int aMode) {
        if ((stage != aStage) && (stage <= 4)) {
            stage = aStage;
            mode = aMode;
        }
    }

    /**
     * Saves the previous position first. Diagonal input scales the size by 100/141, about 1/√2, so
     * a hitBox of 30 gives 21.
     */
    public void updateSize(boolean up, boolean down, boolean left, boolean right) {
        prevX = posX;
        prevY = posY;

        if ((up && (left || right)) || (down && (left || right))) {
            width = (hitBox * 100) / 141;
            height = (hitBox * 100) / 141;

            return;
        }

        width = hitBox;
        height = hitBox;
    }

    /**
     * Does nothing for a mode with no schedule row; stage must be a valid index into
     * enemySpawnSchedule[mode].
     */
    public void updateAnimation() {
        if (mode < enemySpawnSchedule.length && enemySpawnSchedule[mode] != null) {
            for (int slot = 0; slot < enemySpawnSchedule[mode][stage].length; slot++) {
                int unitKind = enemySpawnSchedule[mode][stage][slot];

                if (unitKind == -1) {
                    continue;
                }

                // A shot type acts only on ticks that are multiples of its interval, and on such a
                // tick it claims at most one idle slot.
                if ((StageScreen.getTick() % waveTiming[unitKind][2]) != 0) {
                    continue;
                }

                for (int object = 0; object < waveTiming[unitKind][3]; object++) {
                    if (enemyLineUp[unitKind][object][0] != 1) {
                        continue;
                    }

                    // Bit (30 - counter) of the pattern decides whether the claimed slot fires.
                    // With a length of 4, the counter tests bits 30, 29, 28 and 27 in turn, then
                    // starts again.
                    int factor = (30 - sinkStateCounter[unitKind]);
                    int flag = waveTiming[unitKind][7];

                    if (((flag >> factor) & 1) != 0) {
                        enemyLineUp[unitKind][object][0] = 2;
                        enemyLineUp[unitKind][object][1] = posX + waveTiming[unitKind][0];
                        enemyLineUp[unitKind][object][2] = posY + waveTiming[unitKind][1];
                    }

                    // The counter advances whether or not the bit was set, but not when no idle
                    // slot exists, so a full pool holds the pattern in place.
                    sinkStateCounter[unitKind] = (sinkStateCounter[unitKind] + 1) % waveTiming[unitKind][6];
                    break;
                }
            }
        }

        // hit stays true until the next tick clears it.
        onAnimEnd();

        hit = true;
    }

    /**
     * Allowed only in phases 1, 2 and 5, with ammo left and no launch already running.
     */
    public void launch() {
        if (((phase != 1) && (phase != 2) && (phase != 5)) || (ammo <= 0) || (jumpState != -1)) {
            return;
        }

        ammo--;
        // God mode refunds the ammo just spent.
        if (StageScreen.godMode) ammo++;
        jumpState = 0;
        originX = posX;
        // The launch origin sits 160 units (16000 scaled) above the current position.
        originY = posY - (160 * 100);
        StageScreen.addParticle((StageScreen.getCameraX() / 100) + 120, (StageScreen.getCameraY() / 100) + 160, 3970, 0);
        Device.playSound();
        StageScreen.idle(1);
    }

    /**
     * Projectiles move before the subclass update, and handleWalking runs last, so phase changes
     * made in this tick take effect on the next one.
     */
    public final void tick(boolean leftHeld, boolean rightHeld) {
        hit = false;

        checkEnemy();
        onUpdate(leftHeld, rightHeld);

        // While a launch is running, the bullets are cleared every tick and onArrived is called.
        if (jumpState > -1) {
            StageScreen.clearBullets();
            onArrived();
        }

        handleWalking(leftHeld, rightHeld);
    }

    /**
     * Raises stage up to 4; after that each press raises rank, which is capped at 9.
     */
    public final void keyPressed(int newMode) {
        mode = newMode;

        if (stage == 4) {
            if (rank >= 9) {
                return;
            }
            rank++;
            return;
        }

        stage++;
    }

    protected abstract int getOnMove(int effectCount);

    protected abstract void drawResults(Graphics graphics, int x, int y, int indexB);

    protected abstract void drawOverlay(Graphics graphics);

    protected abstract void onStateChange();

    protected abstract void onAnimEnd();

    protected abstract void onArrived();

    protected abstract void onUpdate(boolean leftHeld, boolean rightHeld);

    /**
     * Returns false when the point misses the sprite's collision boxes; on a hit it always returns
     * true, even if the hit is fatal.
     */
    protected boolean deal(int enemyX, int y, Sprite sprite, int damage) {

        if (!TrigMath.isPointInPolygon(enemyX, y, sprite.posX, sprite.posY, sprite.getCollisionBoxes())) {
            return false;
        }

        // Each rank adds 3 percent, so rank 0 gives 103/100 and rank 9 turns 10000 into 13000; god
        // mode then multiplies by 10.
        int power = damage;
        if ((rank > -1)) {
            power = (damage * (((rank + 1) * 3) + 100)) / 100;
        }

        if (StageScreen.godMode) {
            power *= 10;
        }

        // Setting the sprite's phase to 3 when its hp reaches zero is the only death signal given
        // here.
        sprite.hp -= power;

        if (sprite.hp <= 0) {
            sprite.phase = 3;
        }

        // Allied sprites emit a hit particle only when a random number is divisible by a modulus
        // that shrinks as hp falls. At full hp the modulus is 53, and near zero it is 3, so
        // particles get more frequent as the ally weakens.
        if (sprite.hp > 0 && sprite.isAlly && StageScreen.randomInt() % (((sprite.hp * 50) / sprite.maxHp) + 3) == 0) {
            // Below stage 4, and only when more than 300 ticks have passed since the last one, a
            // special particle is shown, using one variant one time in four. Otherwise a plain
            // particle is shown and the timer is not reset.
            if (stage < 4 && StageScreen.getTick() - sound > 300) {
                if (StageScreen.randomInt() % 4 == 0) {
                    StageScreen.addParticle(enemyX / 100, (sprite.posY / 100) + (StageScreen.random() % (sprite.height * 1 / 3)),
                            3968, 20480);
                } else {
                    StageScreen.addParticle(enemyX / 100, (sprite.posY / 100) + (StageScreen.random() % (sprite.height * 1 / 3)),
                            3968, 24576);
                }

                sound = StageScreen.getTick();
            } else {
                StageScreen.addParticle(enemyX / 100, (sprite.posY / 100) + (StageScreen.random() % (sprite.height * 1 / 3)),
                        3968, 0);
            }
        }

        // Runs on every hit, including a fatal one.
        sprite.wrapFrame();
        return true;
    }

    /**
     * Switches to phase 4 with the gauge and pulse reset, notifies the subclass, and spawns a
     * particle and three enemies at the body's position.
     */
    private void explode() {
        phase = 4;
        gauge = 0;
        hasTarget = false;
        pulse = 0;

        onStateChange();

        StageScreen.addParticle(posX / 100, posY / 100, 3968, 0);
        // Two enemy types are picked at random, and a type-4 enemy is always added.
        StageScreen.addEnemy(posX, posY, StageScreen.enemyTypes[StageScreen.randomInt() % StageScreen.enemyTypes.length]);
        StageScreen.addEnemy(posX, posY, StageScreen.enemyTypes[StageScreen.randomInt() % StageScreen.enemyTypes.length]);
        StageScreen.addEnemy(posX, posY, 4);
    }

    /**
     * Draws one frame of the explosion for pulse 0..5; each circle of half-size r is drawn at a
     * 2r+1 box centred on the body. Any other value draws nothing.
     */
    private void drawPulse(Graphics graphics) {
        switch (pulse) {
            case 0:
                graphics.setColor(249, 255, 251);

                graphics.fillArc(StageScreen.toScreenX(posX) - 6, StageScreen.toScreenY(posY) - 6, 13, 13, 0, 360);

                graphics.setColor(255, 210, 0);

                graphics.drawArc(StageScreen.toScreenX(posX) - 7, StageScreen.toScreenY(posY) - 7, 15, 15, 0, 360);
                return;
            case 1:
                graphics.setColor(249, 255, 251);

                graphics.fillArc(StageScreen.toScreenX(posX) - 9, StageScreen.toScreenY(posY) - 9, 19, 19, 0, 360);

                graphics.setColor(255, 241, 173);

                graphics.drawArc(StageScreen.toScreenX(posX) - 10, StageScreen.toScreenY(posY) - 10, 21, 21, 0, 360);

                graphics.setColor(255, 210, 0);

                graphics.drawArc(StageScreen.toScreenX(posX) - 11, StageScreen.toScreenY(posY) - 11, 23, 23, 0, 360);
                return;
            case 2:
                graphics.setColor(249, 255, 251);

                graphics.fillArc(StageScreen.toScreenX(posX) - 12, StageScreen.toScreenY(posY) - 12, 25, 25, 0, 360);

                graphics.setColor(255, 241, 173);

                graphics.drawArc(StageScreen.toScreenX(posX) - 13, StageScreen.toScreenY(posY) - 13, 27, 27, 0, 360);

                graphics.setColor(255, 210, 0);

                graphics.drawArc(StageScreen.toScreenX(posX) - 14, StageScreen.toScreenY(posY) - 14, 29, 29, 0, 360);
                graphics.drawArc(StageScreen.toScreenX(posX) - 15, StageScreen.toScreenY(posY) - 15, 31, 31, 0, 360);
                graphics.drawArc(StageScreen.toScreenX(posX) - 16, StageScreen.toScreenY(posY) - 16, 33, 33, 0, 360);
                return;
            case 3:
                graphics.setColor(255, 210, 0);

                graphics.drawArc(StageScreen.toScreenX(posX) - 17, StageScreen.toScreenY(posY) - 17, 35, 35, 0, 360);
                graphics.drawArc(StageScreen.toScreenX(posX) - 18, StageScreen.toScreenY(posY) - 18, 37, 37, 0, 360);
                graphics.drawArc(StageScreen.toScreenX(posX) - 19, StageScreen.toScreenY(posY) - 19, 39, 39, 0, 360);
                return;
            case 4:
                graphics.setColor(255, 210, 0);

                graphics.drawArc(StageScreen.toScreenX(posX) - 17, StageScreen.toScreenY(posY) - 17, 35, 35, 0, 360);
                graphics.drawArc(StageScreen.toScreenX(posX) - 18, StageScreen.toScreenY(posY) - 18, 37, 37, 0, 360);
                graphics.drawArc(StageScreen.toScreenX(posX) - 19, StageScreen.toScreenY(posY) - 19, 39, 39, 0, 360);

                graphics.setColor(255, 136, 0);

                graphics.drawArc(StageScreen.toScreenX(posX) - 20, StageScreen.toScreenY(posY) - 20, 41, 41, 0, 360);
                graphics.drawArc(StageScreen.toScreenX(posX) - 21, StageScreen.toScreenY(posY) - 21, 43, 43, 0, 360);
                return;
            case 5:
                graphics.setColor(255, 136, 0);

                graphics.drawArc(StageScreen.toScreenX(posX) - 20, StageScreen.toScreenY(posY) - 20, 41, 41, 0, 360);
                graphics.drawArc(StageScreen.toScreenX(posX) - 21, StageScreen.toScreenY(posY) - 21, 43, 43, 0, 360);
                return;
            default:
        }
    }

    /**
     * Picks a body frame from the lean: 0 at the full left limit, 1 leaning left, 2 level, 3
     * leaning right, 4 at the full right limit.
     */
    private void drawFacing(Graphics graphics) {
        int animArrNum;
        if (phase == 5 || stunned) {
            // Blink while respawning or invulnerable
            if (((StageScreen.getTick() % 8) / 4) == 0) {
                return;
            }
        }

        // The limit is 9000/hitBox, so a hitBox of 30 gives 300, which takes 50 steps of 6 to
        // reach.
        if (tilt <= -(9000 / hitBox)) {
            animArrNum = 0;
        } else {
            if (tilt >= 9000 / hitBox) {
                animArrNum = 4;
                ImageHelper.draw(graphics, StageScreen.frameImages, effects[animArrNum],
                        StageScreen.toScreenX(posX), StageScreen.toScreenY(posY));
                return;
            }

            if (tilt < 0) {
                animArrNum = 1;
                ImageHelper.draw(graphics, StageScreen.frameImages, effects[animArrNum],
                        StageScreen.toScreenX(posX), StageScreen.toScreenY(posY));
                return;
            }

            if (tilt > 0) {
                animArrNum = 3;
                ImageHelper.draw(graphics, StageScreen.frameImages, effects[animArrNum],
                        StageScreen.toScreenX(posX), StageScreen.toScreenY(posY));
                return;
            }

            animArrNum = 2;
            ImageHelper.draw(graphics, StageScreen.frameImages, effects[animArrNum],
                    StageScreen.toScreenX(posX), StageScreen.toScreenY(posY));
            return;
        }

        ImageHelper.draw(graphics, StageScreen.frameImages, effects[animArrNum],
                StageScreen.toScreenX(posX), StageScreen.toScreenY(posY));
    }

    /**
     * Shot types are drawn from last to first, so type 0 ends up on top. Flying slots off screen
     * are skipped, and the subclass draws the rest using the shape index.
     */
    private void drawUnits(Graphics graphics) {
        for (int i = enemyLineUp.length - 1; i > -1; i--) {
            for (int j = 0; j < waveTiming[i][3]; j++) {
                if (enemyLineUp[i][j][0] == 2) {
                    if (!StageScreen.isOnScreen(enemyLineUp[i][j][1],
                            enemyLineUp[i][j][2], 6, 18)) {
                        continue;
                    }

                    drawResults(graphics, enemyLineUp[i][j][1], enemyLineUp[i][j][2], waveTiming[i][12]);
                    continue;
                }

                if (enemyLineUp[i][j][0] != 3) {
                    continue;
                }

                // Slots in the hit state draw their current hit-animation frame 15 pixels above
                // the slot position.
                ImageHelper.drawFrame(graphics, StageScreen.frameImages, badges[getOnMove(i)],
                        StageScreen.toScreenX(enemyLineUp[i][j][1]), (StageScreen.toScreenY(enemyLineUp[i][j][2]) - 15), enemyLineUp[i][j][5]);
            }
        }
    }

    /**
     * Uses up one reserve and places the body at camera + (120, 342) in scaled units, with ammo 3
     * and stage, rank, lean, gauge and timer cleared.
     */
    private void resetUnits() {
        reserves--;
        posX = StageScreen.getCameraX() + 12000;
        posY = StageScreen.getCameraY() + 34200;
        tilt = 0;
        charged = false;
        stage = 0;
        rank = -1;

        gauge = 0;
        timer = 0;
        ammo = 3;
    }

    /**
     * Sets only the state of each slot to idle and restarts each spawn pattern; slot positions and
     * frame counters stay as they were.
     */
    private void awake() {
        for (int i = 0; i < waveTiming.length; i++) {
            sinkStateCounter[i] = 0;

            for (int j = 0; j < waveTiming[i][3]; j++) {
                enemyLineUp[i][j][0] = 1;
            }
        }
    }

    private void handleWalking(boolean left, boolean right) {
        for (int i = 0; i < effects.length; i++) {
            effects[i].next();
        }
        // The stun set on respawn lasts 61 ticks: the cooldown counts down from 60 and the stun
        // clears once it drops below zero.
        if (cooldown > -1) {
            cooldown--;

            if (cooldown < 0) {
                stunned = false;
            }
        }
        // Lean changes only in phases 1–3, moving 6 per tick toward the held side or back toward
        // zero. Because it always changes by 6, it returns to exactly 0.
        if ((phase == 1) || (phase == 2) || (phase == 3)) {
            if (left) {
                if (tilt > -(9000 / hitBox)) {
                    tilt -= 6;
                }
            } else if (right) {
                if (tilt < 9000 / hitBox) {
                    tilt += 6;
                }
            } else if (tilt > 0) {
                tilt -= 6;
            } else if (tilt < 0) {
                tilt += 6;
            }
        }
        switch (phase) {
            // Phase 1 fills the gauge up to 1000 while charged at stage 2 or higher; otherwise the
            // gauge decays to no lower than 0.
            case 1:
                if (charged && (stage >= 2)) {
                    gauge += gaugeGain;

                    if (gauge > 1000) {
                        gauge = 1000;
                    }
                    return;
                }

                gauge -= gaugeDecay;

                if (gauge < 0) {
                    gauge = 0;
                }
                return;
            // Phase 2 drains the gauge at a rate set by stage (stage 2 low, 3 mid, any other stage
            // high); once the gauge is empty, the body moves to phase 3.
            case 2:
                if (stage == 2) {
                    gauge -= drainLow;
                } else if (stage == 3) {
                    gauge -= drainMid;
                } else {
                    gauge -= drainHigh;
                }

                if (gauge >= 0) {
                    return;
                }

                gauge = 0;
                hasTarget = false;
                phase = 3;
                timer = 0;
                return;
            // Phase 3 waits recoverDelay + 1 ticks before returning to phase 1; with a delay of
            // 10, the timer reaches 11 and the phase switches.
            case 3:
                timer++;

                if (timer <= recoverDelay) {
                    return;
                }

                phase = 1;
                return;
            // pulse rises once every third tick, so the six explosion frames span about 18 ticks
            // before the body respawns or ends.
            case 4:
                if ((StageScreen.getTick() % 3) != 0) {
                    return;
                }

                pulse++;

                if (pulse <= 5) {
                    return;
                }

                // With reserves left, the body restarts below the view in phase 5; otherwise it
                // goes to phase 7, which no case handles, so it stays there.
                if (reserves > 0) {
                    phase = 5;
                    posY = StageScreen.getCameraY() + 34200;
                    return;
                }

                phase = 7;
                return;
            // Phase 5 rises one unit per tick; with a still camera, starting at camera + 34200, it
            // reaches the threshold after 45 ticks, then becomes active and stunned.
            case 5:
                if (spawned) {
                    resetUnits();
                    spawned = false;
                }

                posY -= 100;

                if ((posY + 2200) >= (StageScreen.getCameraY() + 32000)) {
                    return;
                }

                phase = 1;
                spawned = true;
                stunned = true;
                cooldown = 60;
                return;
            // Phase 6 rises the same way, but without a reset or a stun.
            case 6:
                posY -= 100;

                if ((posY + 2200) < (StageScreen.getCameraY() + 32000)) {
                    phase = 1;
                    spawned = true;
                }
                return;
            default:
        }
    }

    /**
     * Moves every flying slot by its speed and frees it once it leaves the view; it also advances
     * the hit animations.
     */
    private void checkEnemy() {
        for (int i = 0; i < enemyLineUp.length; i++) {
            for (int j = 0; j < waveTiming[i][3]; j++) {
                if (enemyLineUp[i][j][0] == 2) {
                    enemyLineUp[i][j][1] += waveTiming[i][4];
                    // The scroll speed is subtracted so projectiles keep pace with the scrolling
                    // camera.
                    enemyLineUp[i][j][2] += waveTiming[i][5] - StageScreen.scrollSpeed;

                    // A flying slot becomes idle once its y plus half its height, scaled by 100,
                    // is above the camera's top edge.
                    if ((enemyLineUp[i][j][2] + ((waveTiming[i][10] / 2) * 100)) < StageScreen.getCameraY()) {
                        enemyLineUp[i][j][0] = 1;
                    }
                    continue;
                }

                if (enemyLineUp[i][j][0] == 3) {
                    enemyLineUp[i][j][5]++;

                    if (enemyLineUp[i][j][5] == badges[getOnMove(i)].getFrameCount()) {
                        enemyLineUp[i][j][0] = 1;
                    }
                }
            }
        }
    }
}
