/*
 * Base class for every scripted sprite; create maps a type code to a subclass. step moves a sprite
 * or pins it to its parent, runs the subclass update and the shot emitters described by per-state
 * script rows, and drives the phase cycle: 1 healthy, 2 damaged, 3 dying with rewards and a death
 * animation, 4 no longer drawn or updated, 5 left dead on screen. Positions and speeds are in
 * hundredths of a pixel, while width and height are whole pixels. Children are stepped,
 * bounds-checked and rendered along with their parent.
 */
package com.calvora.sprite;

import com.calvora.config.StageScreen;
import com.calvora.utility.Animation;
import com.calvora.utility.Device;
import com.calvora.utility.ImageHelper;
import com.calvora.utility.TrigMath;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    /**
     * Death animations indexed by animIndex; drawAt shows frame timer/3 of the chosen one.
     */
    public static Animation[] images = new Animation[21];
    /**
     * Indexed by animIndex to give maxDelay, so animIndex must stay below 18 even though images
     * has 21 slots.
     */
    protected static final int[] frameDelays = {32, 40, 6, 9, 9, 6, 13, 3, 6, 10, 40, 34, 31, 94, 113, 88, 93, 111};
    /**
     * wrapFrame sets frame to 5 and step counts it down, so frames 5 and 4 select subclass image 1
     * and frames 3 to 0 select image 0.
     */
    protected static final int[] frameOrder = {0, 0, 0, 0, 1, 1};
    /**
     * Static and shared by all sprites. While it is true, step skips update, and only state 0 runs
     * its script rows.
     */
    public static boolean paused;
    public static int spriteCount = 0;
    protected static Device helper;

    private static ImageHelper factory;

    public boolean isAlly;
    public Sprite[] children;
    public int acceleration;
    /**
     * setState puts this at -1 and step adds one at the end of phases 1 and 2. Script rows with
     * trigger tick 0 therefore match on the first step after a state change.
     */
    public int animTimer;
    public int state;
    public int maxHp;
    public int hp;
    public int type;
    public int height;
    public int id;
    public int effectFlags;
    public int group;
    public int offsetX;
    public int offsetY;
    public int prevState;
    public int phase;
    public int speed;
    public int width;
    public int posX;
    public int posY;
    /**
     * Rows per state, each with at least 16 entries: [0] trigger tick, [1] command or base angle,
     * [2] and [3] pixel offsets, [4] angle drift and [5] its growth, [6] speed, [7] lifetime, [8]
     * flags, [9] shot interval, [10] shot count, [11] aim flag, [12] and [13] extras, [14] emitter
     * counter (-1 idle), [15] cached aim angle.
     */
    public short[][][] script;

    protected boolean turning;
    protected boolean dying;
    protected boolean active;
    protected Sprite parent;
    protected int angle;
    protected int maxDelay;
    /**
     * Counts steps spent in phase 3 and stays 0 before that; updateEmitters runs only while it is
     * 0.
     */
    protected int timer;
    protected int animIndex;
    protected int frame;
    protected int phaseCode;
    protected int segment;
    protected int deathDelay;
    protected int stepIndex;
    protected int targetIndex;
    protected int prevFrame;
    protected int timerIndex;
    /**
     * Sixteen step counters that all start at 0. Each advances every step while it is not below 0;
     * commands 800 to 812 restart entries 0 to 12.
     */
    protected int[] timers;

    private boolean stationary;

    public static boolean debugMode;
    public static int flowCheck;

    public Sprite(int type, int group, int posX, int posY, int effectFlags, int angle, int speed,
                  int width, int height, int maxHp, boolean stationary, boolean isAlly, int animIndex) {
        this.children = null;
        this.effectFlags = 0;
        this.parent = null;
        this.phaseCode = 3;
        this.timers = new int[16];
        this.type = type;
        this.group = group;
        this.posX = posX;
        this.posY = posY;
        this.effectFlags = effectFlags;
        this.angle = angle;
        this.speed = speed;
        this.width = width;
        this.height = height;
        this.animIndex = animIndex;
        // maxDelay is the number of dying steps after which render stops drawing the sprite body
        // unless it is marked dying.
        this.maxDelay = frameDelays[animIndex];
        // Because paused is static, constructing any sprite resumes every sprite.
        paused = false;
        this.active = true;
        this.dying = false;
        this.timer = 0;
        this.segment = 0;
        this.stepIndex = 0;
        // -1 marks no timer, no target and no state; hasScript treats state -1 as having no rows.
        this.timerIndex = -1;
        this.targetIndex = -1;
        this.state = -1;

        if (factory == null) {
            factory = ImageHelper.getInstance();
        }

        if (type != 4032) {
            switch (Device.difficulty) {
                case 0:
                    maxHp = (maxHp * 100) / 100;
                    break;
                case 1:
                    maxHp = (maxHp * 100) / 100;
                    break;
                case 2:
                    maxHp = (maxHp * 100) / 100;
                    break;
            }
        }

        this.maxHp = maxHp;
        this.hp = maxHp;
        this.isAlly = isAlly;
        this.stationary = stationary;
        // Ids come from the static counter, so each sprite created in this run gets a distinct
        // one.
        this.id = spriteCount++;
        this.phase = 1;

        if (helper == null) {
            helper = Device.getInstance();
        }

        // Constructing an isAlly sprite plays track 3.
        if (isAlly) {
            StageScreen.playTrack(3);
        }
    }

    public abstract int[][] getCollisionBoxes();

    public abstract void draw(Graphics graphics);

    public abstract void update();

    /**
     * type / 64 selects the subclass, so type 3264 (51 * 64) builds an Arrow and 3200 builds a
     * Boulder; any other quotient returns null. version is passed on as effectFlags.
     */
    public static Sprite create(int x, int y, int type, int version) {
        switch (type / 64) {
            case 50: return new Boulder(type, x, y, version);
            case 51: return new Arrow(type, x, y, version);
            case 52: return new Cannon(type, x, y, version);
            case 54: return new Turret(type, x, y, version);
            case 8: return new Bomber(type, x, y, version);
            case 2: return new Mortar(type, x, y, version);
            case 62: return new Marker(type, x, y, version);
            case 13:
            case 14: return new Seeker(type, x, y, version);
            case 3: return new Pendulum(type, x, y, version);
            case 11: return new Turret2(type, x, y, version);
            case 4: return new Stage(type, x, y, version);
            case 53: return new Drone(type, x, y, version);
            default: return null;
        }
    }

    public void checkBounds() {
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                // Children are checked before the parent's own early returns, so they are tested
                // even when the parent is off screen.
                children[i].checkBounds();
            }
        }

        // A sprite more than 340 + height/2 screen pixels down, or wholly past a map side while
        // its angle is 180 or 0 respectively, is set to phase 4.
        if (StageScreen.toScreenY(posY) > 320 + 20 + height / 2) {
            phase = 4;
            return;
        }

        if (((posX / 100 < -(width / 2) && angle == 180)
                || (posX / 100 > (StageScreen.mapWidth + width / 2) && angle == 0))) {
            phase = 4;
            return;
        }

        // Sprites with no hp, or still above the top edge, get no collision tests.
        if (hp <= 0 || StageScreen.toScreenY(posY) <= -(height / 2)) {
            return;
        }

        // Box edges are in position units with the size scaled by 100. For example, posX 5000 with
        // width 20 spans 4000 to 6000.
        int minY = posY - (height * 100) / 2;
        int maxY = posY + (height * 100) / 2;
        int minX = posX - (width * 100) / 2;
        int maxX = posX + (width * 100) / 2;

        StageScreen.getPlayer().checkHit(this, minY, maxY, minX, maxX);
        StageScreen.getPlayer().onTrigger(this, minY, maxY, minX, maxX);

        // Only sprites that are not isAlly and not in group 1 can be auto-attacked, and only while
        // the player is active and hits are not suppressed.
        if (!StageScreen.hitSuppressed && group != 1 && !isAlly
                && StageScreen.getPlayer().isActive()) {
            StageScreen.getPlayer().autoAttack(this, minY, maxY, minX, maxX);
        }
    }

    public final void wrapFrame() {
        // The countdown restarts only once it has run out, so repeated calls do not extend it.
        if (frame == 0) {
            frame = frameOrder.length - 1;
        }
    }

    public final void render(Graphics graphics) {
        if (phase == 1 || phase == 2 || phase == 5) {
            draw(graphics);
        }

        if (phase == 3) {
            // Sprites not marked dying stop being drawn once timer reaches maxDelay, while the
            // death animation keeps drawing on top.
            if (timer < maxDelay || dying) {
                draw(graphics);
            }
            drawAt(graphics, posX, posY);
        }

        if ((stationary || isAlly || type / 64 == 12) && (phase == 1 || phase == 2)) {
            // The bar is 80% of the sprite width: width 40 gives 32 pixels, and hp at half of
            // maxHp fills 16 of them.
            int barWidth = (width * (8 * 100)) / (10 * 100);
            int barX = StageScreen.toScreenX(posX) - barWidth / 2;
            int barY = StageScreen.toScreenY(posY) - height / 2 - 5;

            // The bar of an isAlly sprite is kept at y 2 or lower on screen, so it never leaves
            // the top edge.
            if (isAlly && barY < 2) {
                barY = 2;
            }

            graphics.setColor(0, 0, 0);
            graphics.fillRect(barX, barY, barWidth, 3);
            graphics.setColor(255, 0, 0);
            graphics.fillRect(barX, barY, (hp * barWidth) / maxHp, 3);
            graphics.setColor(255, 255, 255);
            graphics.drawRect(barX - 1, barY - 1, barWidth + 1, 3 + 1);
        }

        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                children[i].render(graphics);
            }
        }
    }

    public final void step() {
        // A sprite above the top edge is frozen entirely: no motion, timers or child steps.
        if (StageScreen.toScreenY(posY) < -(height / 2)) {
            return;
        }

        if (parent != null) {
            // attached sprites follow their parent
            posX = parent.posX + offsetX;
            posY = parent.posY + offsetY;
        } else {
            // The position uses the speed from before this step's acceleration, so a new
            // acceleration first affects movement on the next step.
            posX += ((speed * TrigMath.cos(angle)) / 10000) / 100;
            posY += ((speed * TrigMath.sin(angle)) / 10000) / 100;
            speed += acceleration;
        }

        // This is the countdown started by wrapFrame; it stops at 0.
        if (frame > 0) {
            frame--;
        }

        if (phase == 1 || phase == 2) {
            // These five exact type codes scroll up with the screen. Outside the entry state
            // 981465, and while active, they also sway around the map centre.
            if (type == 3200 || type == 3264 || type == 3328 || type == 3392 || type == 3456) {
                posY -= StageScreen.scrollSpeed;

                if (state != 981465 && active) {
                    // sway left and right around the middle of the map
                    if (turning) {
                        // Each step moves mapWidth/10 position units. With mapWidth 240 that is 24
                        // units, and the direction flips past 132 or below 108 pixels.
                        posX += (int) (StageScreen.mapWidth / 10);

                        if (posX / 100 > StageScreen.mapWidth / 2 + StageScreen.mapWidth / 20) {
                            turning = false;
                        }
                    } else {
                        posX -= (int) (StageScreen.mapWidth / 10);

                        if (posX / 100 < StageScreen.mapWidth / 2 - StageScreen.mapWidth / 20) {
                            turning = true;
                        }
                    }
                }
            }

            // Rows are fetched on the first step in phase 1 or 2. Every counter is reset, and
            // where the subclass returns a static array, the reset affects every instance sharing
            // it.
            if (script == null) {
                script = getScript();

                if (script != null) {
                    for (int i = 0; i < script.length; i++) {
                        for (int j = 0; j < script[i].length; j++) {
                            script[i][j][14] = -1;
                        }
                    }
                }
            }

            // On the first step of a state, the counters and cached aim angles of that state's
            // rows are cleared, so its emitters restart from idle.
            if (animTimer == 0 && hasScript() && script[state] != null) {
                for (int i = 0; i < script[state].length; i++) {
                    script[state][i][14] = -1;
                    script[state][i][15] = -1;
                }
            }

            // While paused, a 789 row in state 0 either restarts state 0 or, for type / 64 == 2,
            // sets acceleration 525 and angle 90 and moves to state 324234.
            if (paused && state == 0 && runScript()) {
                if (type / 64 == 2) {
                    acceleration = 3 * TrigMath.abs(-175);
                    angle = 90;
                    setState(324234);
                } else {
                    setState(0);
                }
            }

            if (!paused) {
                update();
            }

            // Emitters run after update, so rows started by runScript this step fire from this
            // step on.
            if (timer == 0) {
                updateEmitters();
            }

            animTimer++;
        }

        // Timers advance in every phase, not only while the script runs.
        for (int i = 0; i < timers.length; i++) {
            if (timers[i] > -1) {
                timers[i]++;
            }
        }

        switch (phase) {
            case 1:
                // maxHp 200000 enters phase 2 once hp is below 66666. A sprite killed outright in
                // phase 1 therefore passes through phase 2 for one step before reaching phase 3.
                if (hp < maxHp / 3) {
                    phase = 2;
                    phaseCode = 3;
                }
                break;
            case 2:
                if (hp <= 0) {
                    phase = 3;
                    break;
                }

                if (hp < (maxHp * 1) / 6) {
                    phaseCode = 2;
                }
                break;
            case 3:
                // The first dying step hands out rewards exactly once, because timer rises right
                // after.
                if (timer == 0) {
                    acceleration = 0;

                    if (StageScreen.toScreenY(posY) < 256) {
                    }

                    // Each effect code spawns fixed addEnemy kinds; 16384 spawns three, and 24576
                    // picks one entry of particleTypes.
                    if (effectFlags != 0) {
                        switch (effectFlags) {
                            case 4096:
                                StageScreen.addEnemy(posX, posY, 5);
                                break;
                            case 8192:
                                StageScreen.addEnemy(posX, posY, 6);
                                break;
                            case 12288:
                                StageScreen.addEnemy(posX, posY, 7);
                                break;
                            case 16384:
                                StageScreen.addEnemy(posX, posY, 5);
                                StageScreen.addEnemy(posX, posY, 6);
                                StageScreen.addEnemy(posX, posY, 7);
                                break;
                            case 20480:
                                StageScreen.addEnemy(posX, posY, 4);
                                break;
                            case 24576:
                                StageScreen.addEnemy(posX, posY,
                                        StageScreen.particleTypes[StageScreen.randomInt()
                                                % StageScreen.particleTypes.length]);
                                break;
                        }
                    }

                    // The popup is maxHp scaled to 80, 100 or 120 percent by difficulty; maxHp
                    // 200000 at difficulty 0 shows 160000. Other difficulty values show no popup.
                    switch (Device.difficulty) {
                        case 0:
                            StageScreen.addScorePopup(posX, posY,
                                    (((maxHp * 100) / 100) * 80) / 100);
                            break;
                        case 1:
                            StageScreen.addScorePopup(posX, posY,
                                    (((maxHp * 100) / 100) * 100) / 100);
                            break;
                        case 2:
                            StageScreen.addScorePopup(posX, posY,
                                    (((maxHp * 100) / 100) * 120) / 100);
                            break;
                    }

                    // Only the first matching test picks the idle code: type group 12, then 11,
                    // then stationary, then isAlly.
                    if (type / 64 == 12) {
                        StageScreen.idle(4);
                    } else if (type / 64 == 11) {
                        StageScreen.idle(3);
                    } else if (stationary) {
                        StageScreen.idle(2);
                    } else if (isAlly) {
                        StageScreen.idle(5);
                    }

                    if (isAlly) {
                        StageScreen.clearBullets();
                    }

                    // Live children are switched to dying so they run their own phase 3 on their
                    // next step.
                    if (children != null) {
                        for (int i = 0; i < children.length; i++) {
                            if (children[i].phase == 1 || children[i].phase == 2) {
                                children[i].phase = 3;
                            }
                        }
                    }
                }

                // isAlly and stationary sprites keep scrolling with the screen while they die.
                if (isAlly || stationary) {
                    posY -= StageScreen.scrollSpeed;
                }

                timer++;

                // These types end in phase 5 instead of being removed. deathDelay is 5 to 24 when
                // randomInt() is not negative.
                if (type == 320 || type / 64 == 7 || type / 64 == 11 || type / 64 == 12) {
                    if (timer == maxDelay) {
                        dying = true;
                        deathDelay = StageScreen.randomInt() % 20 + 5;
                    }
                }

                // The death animation ends when timer/3 equals its frame count; an 8-frame
                // animation ends at timer 24. Dying sprites then stay in phase 5, and the rest go
                // to phase 4.
                if (timer / 3 != images[animIndex].getFrameCount() || phase == 5) {
                    break;
                }

                if (dying) {
                    phase = 5;
                } else {
                    phase = 4;
                }

                // The death of an isAlly sprite starts the stage.
                if (isAlly) {
                    StageScreen.startStage();
                }
                break;
            case 5:
                speed = 0;
                break;
            case 4:
            default:
                break;
        }

        // Type 3264 steps its children only while it is itself in phase 3.
        if (children != null && !(type == 3264 && phase != 3)) {
            for (int i = 0; i < children.length; i++) {
                children[i].step();
            }
        }
    }

    protected abstract short[][][] getScript();

    protected abstract int[][][] getSequences();

    /**
     * Quality thins shots: a shot is kept only if random() % 100 is at most 50, 70 or 90 for
     * quality 0, 1 or 2. Any other quality keeps every shot.
     */
    protected static void fireShot(int posX, int posY, int angle, int speed,
                                   int maxLifetime, int effectFlags) {
        switch (Device.difficulty) {
            case 0:
                if (StageScreen.random() % 100 > 50) return;
                break;
            case 1:
                if (StageScreen.random() % 100 > 70) return;
                break;
            case 2:
                if (StageScreen.random() % 100 > 90) return;
                break;
        }

        // Speed is raised by 15/11 before the trig factor; speed 1100 becomes 1500.
        int velX = (((speed * (15)) / 11) * TrigMath.cos(angle)) / 10000;
        int velY = (((speed * (15)) / 11) * TrigMath.sin(angle)) / 10000;
        StageScreen.addBullet(posX, posY, velX, velY, maxLifetime,
                effectFlags, 0, 0);
    }

    /**
     * Same velocity as fireShot, but every shot is kept and the two extra values are passed
     * through.
     */
    protected static void fireShotRaw(int posX, int posY, int angle, int speed,
                                      int maxLifetime, int effectFlags, int extra1, int extra2) {
        int velX = (((speed * (15)) / 11) * TrigMath.cos(angle)) / 10000;
        int velY = (((speed * (15)) / 11) * TrigMath.sin(angle)) / 10000;
        StageScreen.addBullet(posX, posY, velX, velY, maxLifetime,
                effectFlags, extra1, extra2);
    }

    protected final void setState(int state) {
        this.prevState = this.state;
        this.state = state;
        // Setting -1 lets the end-of-step increment bring the new state's timer to 0.
        this.animTimer = -1;
        this.prevFrame = -1;
    }

    protected int angleToPlayer() {
        return TrigMath.angleBetween(posX, posY, StageScreen.getPlayer().posX,
                StageScreen.getPlayer().posY);
    }

    protected void drawAt(Graphics graphics, int x, int y) {
        factory.drawFrame(graphics, StageScreen.frameImages,
                images[animIndex], StageScreen.toScreenX(x),
                StageScreen.toScreenY(y), timer / 3);
    }

    /**
     * Every row of the current state whose trigger tick equals animTimer is processed, and its
     * emitter is started by zeroing [14]. It returns true at the first 789 row, so later rows at
     * the same tick are skipped.
     */
    protected boolean runScript() {
        if (!hasScript()) {
            return false;
        }

        // commands: 789 ends the step, 800-812 restart a timer, 813-816 and 600-606 pick a target,
        // 900 moves the sprite, 901/902 switch the swaying on and off
        for (int i = 0; i < script[state].length; i++) {
            if (script[state][i][0] != animTimer) continue;

            script[state][i][14] = 0;

            if (script[state][i][1] == 789) {
                return true;
            }

            if (script[state][i][1] >= 800 && script[state][i][1] <= 800 + 12) {
                timerIndex = script[state][i][1] - 800;
                timers[timerIndex] = 0;
            }

            if (script[state][i][1] >= 800 + 13 && script[state][i][1] <= 800 + 16) {
                // Commands 813 to 816 give target indexes 13 to 16, while 600 to 606 give 0 to 6.
                targetIndex = script[state][i][1] - 800;
            }

            if (script[state][i][1] == 900) {
                this.posX += script[state][i][2];
                this.posY += script[state][i][3];
            }

            if (script[state][i][1] == 901) {
                this.active = true;
            }

            if (script[state][i][1] == 902) {
                this.active = false;
            }

            if (script[state][i][1] >= 600 && script[state][i][1] <= 600 + 6) {
                targetIndex = script[state][i][1] - 600;
            }
        }

        return false;
    }

    /**
     * Example for Arrow with maxHp 200000: the first threshold is 120000. Above it, stepIndex 0
     * goes to 1, 2, 0, giving states 2, 3, 0. At or below it, segment 1 starts with state 1. In
     * the last segment a failed threshold leaves the state unchanged.
     */
    protected void advanceSequence() {
        int[][][] seqs = getSequences();

        if (runScript()) {
            if (hp > (maxHp * seqs[segment][0][0]) / 100) {
                stepIndex = (stepIndex + 1) % seqs[segment][1].length;
                setState(seqs[segment][1][stepIndex]);
                return;
            }

            if (segment + 1 < seqs.length) {
                segment = ++segment % seqs.length;
                stepIndex = 0;
                setState(seqs[segment][1][stepIndex]);
            }
        }
    }

    /**
     * state must index a non-null row group; the initial state -1 fails here.
     */
    private boolean hasScript() {
        if (state < 0 || script == null || state >= script.length
                || script[state] == null) {
            return false;
        }
        return true;
    }

    /**
     * Each started row counts steps in [14] and fires when the count is a multiple of [9]. With
     * [9] 4, [10] 3 and [4] 30, shots fire at counts 4, 8 and 12 with drift 30, 60 and 90, and the
     * row then returns to idle.
     */
    private void updateEmitters() {
        if (!hasScript()) {
            return;
        }

        for (int i = 0; i < script[state].length; i++) {
            if (script[state][i][14] <= -1 || script[state][i] == null)
                continue;

            script[state][i][14]++;

            if (script[state][i][9] != 0
                    && script[state][i][14] % script[state][i][9] == 0) {
                // Aimed rows measure the angle from the muzzle point to the player once, then
                // reuse it until the next state change.
                if (script[state][i][11] == 1) {
                    if (script[state][i][15] == -1) {
                        script[state][i][15] = (short) TrigMath.angleBetween(posX
                                        + script[state][i][2] * 100,
                                posY + script[state][i][3] * 100, StageScreen
                                        .getPlayer().posX, StageScreen.getPlayer().posY);
                    }
                }

                short extra1 = script[state][i][12];
                short extra2 = script[state][i][13];
                // The angle is the cached aim, plus the base, plus linear drift count*[4]/[9],
                // plus half of count squared times [5] over [9] squared.
                fireShotRaw(
                        posX + script[state][i][2] * 100,
                        posY + script[state][i][3] * 100,
                        script[state][i][15]
                                + script[state][i][1]
                                + (script[state][i][14] * script[state][i][4])
                                / script[state][i][9]
                                + (script[state][i][14] * script[state][i][14]
                                * script[state][i][5] / script[state][i][9] / script[state][i][9]) / 2,
                        script[state][i][6] * 100, script[state][i][7],
                        script[state][i][8], extra1, extra2);

                // The emitter stops after [10] shots, that is, when the count reaches [10]*[9].
                if (script[state][i][14] >= script[state][i][10]
                        * script[state][i][9]) {
                    script[state][i][14] = -1;
                }
            }
        }
    }
}
