/*
 * Base class for game sprites that moves them each tick, runs a health-driven state machine, fires
 * timed bullet patterns and draws them, including a burst of particle frames while they die.
 * Subclasses supply paint and onStep; update applies angle-and-speed motion plus knockback queued
 * by addImpulse, calls onStep, advances the bullet patterns started with tryLockFrame, and moves
 * state from 1 to 2 to 3 and then 4 or 5 as health falls and ticks pass. render chooses what to
 * draw from that same state, so update and render share every field and are meant to be called
 * once each per frame.
 */
package com.calvora.sprite;

import com.calvora.GameScene;
import com.calvora.UltraPhoenix;
import com.calvora.config.Game;
import com.calvora.utility.MathUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AnimatedSprite {
    private static final int[][] hitFrames;
    private static final int[][] idleFrames;
    private static final int[][] runFrames;
    private static final int[][] deathFrames;
    private static final int[][] flashFrames;
    private static final int[][] shadowFrames;
    public int kind;
    public int posY;
    public int posX;
    public int width;
    public int drawWidth;
    public int drawHeight;
    /**
     * Lifecycle code: 1 until health drops below a third, 2 until health reaches zero, 3 while the
     * death sequence counts elapsedTicks up to lifeFrames, then 4 (never drawn or changed again)
     * or 5 (still painted, speed held at 0).
     */
    public int state;
    public int health;
    public int maxHealth;
    public int scoreValue;
    public int effectType;
    protected int nextState;
    protected int angle;
    protected int speed;
    /**
     * Ticks spent in states 1 and 2; setNextState sets it to -1 so the next update's increment
     * makes it 0 before onStep runs.
     */
    protected int stateTicks;
    private int gravity;
    protected int lifeFrames;
    /**
     * Number of dying ticks during which the sprite itself is still painted; reaching it also
     * spawns effectType once.
     */
    protected int activeFrames;
    private int pendingDx;
    private int pendingDy;
    protected int elapsedTicks;
    protected int[][] hitboxes;
    protected int[][][] frameSets;
    /**
     * Per-pattern aim angle cached by advanceFrames; tryLockFrame zeroes it so the first volley
     * re-aims.
     */
    private int[] frameTimers;
    /**
     * Per-pattern volley counter used by advanceFrames: -1 means the pattern is idle, 0 or more
     * means it is running.
     */
    private int[] frameLocks;
    protected int frameIndex;
    private boolean hasShadow;
    protected int cooldown;
    /**
     * Starts at 3 and is set to 2 once health in state 2 falls below a sixth of maxHealth.
     */
    protected int stage;
    /**
     * Death particles indexed by the tick they appear on; each entry holds x offset, y offset,
     * angle, speed and a type 0, 1 or 2 read by drawEffects.
     */
    protected int[][][] spriteFrames;
    protected boolean knockable;
    public int instanceId;
    public static int instanceCount = 0;
    public static boolean blinkEnabled = false;

    public AnimatedSprite(int k_kind, int k_width, int k_score,
                          int k_posX, int k_posY, int k_angle, int k_speed,
                          int k_drawWidth, int k_drawHeight, int k_gravity,
                          int k_lifeFrames, int k_activeFrames, int k_maxHealth,
                          int[][] k_hitboxes, int[][][] k_frameSets,
                          int[][][] k_spriteFrames, boolean k_hasShadow,
                          boolean k_knockable) {
        cooldown = effectType = elapsedTicks = 0;
        stage = 3;
        pendingDx = pendingDy = 0;
        kind = k_kind;
        width = k_width;
        scoreValue = k_score;
        posX = k_posX;
        posY = k_posY;
        angle = k_angle;
        speed = k_speed;
        drawWidth = k_drawWidth;
        drawHeight = k_drawHeight;
        gravity = k_gravity;
        lifeFrames = k_lifeFrames;
        activeFrames = k_activeFrames;
        maxHealth = k_maxHealth;
        health = k_maxHealth;
        hitboxes = k_hitboxes;
        frameSets = k_frameSets;
        spriteFrames = k_spriteFrames;
        hasShadow = k_hasShadow;
        knockable = k_knockable;
        // instanceCount is static, so ids are unique per run and increase in creation order.
        instanceId = instanceCount++;
        state = 1;
        if (frameSets != null) {
            frameTimers = new int[frameSets.length];
            frameLocks = new int[frameSets.length];
            for (int i = 0; i < frameSets.length; i++) {
                frameLocks[i] = -1;
                if (Spinner.paused) {
                    blinkEnabled = !blinkEnabled;
                    break;
                }
            }
        }
    }

    public final void reset() {
    }

    /**
     * States 1, 2 and 5 draw the subclass image; state 3 draws the sprite only for its first
     * activeFrames ticks, then a kind-specific leftover for kinds 1 to 3 and 25, plus the particle
     * burst; state 4 draws nothing.
     */
    public final void render(final Graphics graphics) {
        if (state == 1 || state == 2 || state == 5) {
            paint(graphics);
            if (!Spinner.paused) {
                return;
            }
        }
        if (state == 3) {
            do {
                if (elapsedTicks < activeFrames) {
                    paint(graphics);
                    if (!Spinner.paused) {
                        break;
                    }
                }
                if (kind == 1 || kind == 2 || kind == 3) {
                    Game.drawRegion(graphics, Game.effectImage, posX, posY, 0, 50, 25, 24);
                    if (!Spinner.paused) {
                        break;
                    }
                }
                if (kind == 25) {
                    Game.drawFrame(graphics, Game.effectImage, posX, posY, 3, 0, 1, drawWidth, drawHeight);
                    break;
                }
            } while (false);
            if (state == 3) {
                drawEffects(graphics, posX, posY);
            }
        }
    }

    public final void update() {
        // shared between the x and the y pass
        int step = 0;
        // A pending impulse is merged with the current velocity as an energy: e =
        // v*v*drawHeight*gravity/2 + pendingDx, and the new step is the signed
        // sqrt(2*e/drawHeight/gravity). Example with v 3, drawHeight 2, gravity 1, pendingDx 7: e
        // = 9 + 7 = 16, step = sqrt(16) = 4. drawHeight and gravity must be nonzero here or the
        // integer division throws ArithmeticException.
        if (pendingDx != 0) {
            // The current velocity only counts while alive and in cooldown; otherwise step keeps
            // its initial 0 and the energy is the impulse alone.
            if ((state == 1 || state == 2) && cooldown > 0) {
                step = (speed * MathUtil.sin(angle)) / (1 * 10000);
            }
            final int energyX = step * step * drawHeight * gravity / 2 + pendingDx;
            step = (energyX > 0) ? MathUtil.sqrt(2 * energyX / drawHeight / gravity) : ((energyX < 0) ? (-(MathUtil.sqrt(-2 * energyX / drawHeight / gravity))) : 0);
            if (Spinner.paused) {
                step = 0;
            }
            posX += step;
            if (Spinner.paused) {
                posX += (speed * MathUtil.sin(angle)) / (1 * 10000);
            }
        } else {
            // Without an impulse the sprite moves by speed*sin(angle)/10000 on x and
            // speed*cos(angle)/10000 on y.
            posX += (speed * MathUtil.sin(angle)) / (1 * 10000);
        }
        if (pendingDy != 0) {
            // The else branch is needed because step still holds the x result from above.
            if ((state == 1 || state == 2) && cooldown > 0) {
                step = (speed * MathUtil.cos(angle)) / (1 * 10000);
            } else {
                step = 0;
            }
            final int energyY = step * step * drawWidth * gravity / 2 + pendingDy;
            // The y pass uses drawWidth where the x pass uses drawHeight.
            int stepY = (energyY > 0) ? MathUtil.sqrt(2 * energyY / drawWidth / gravity) : ((energyY < 0) ? (-(MathUtil.sqrt(-2 * energyY / drawWidth / gravity))) : 0);
            if (Spinner.paused) {
                stepY = 0;
            }
            posY += stepY;
            if (Spinner.paused) {
                posY += (speed * MathUtil.cos(angle)) / (1 * 10000);
            }
        } else {
            posY += (speed * MathUtil.cos(angle)) / (1 * 10000);
        }
        // These sprites also drift 100 units toward smaller y on every update, in any state.
        if (knockable || kind == 26 || kind == 27 || kind == 28) {
            posY -= 100;
        }
        if (cooldown > 0) {
            --cooldown;
        }
        if (state == 1 || state == 2) {
            ++stateTicks;
            onStep();
            // Impulses are cleared only in states 1 and 2, so they act on one update there; in
            // other states a queued impulse keeps being applied.
            pendingDx = (pendingDy = 0);
        }
        if ((state == 1 || state == 2) && elapsedTicks == 0) {
            // Patterns fire only while alive and before the death count starts; frameIndex is
            // passed as a fixed aim angle, with 0 meaning aim per pattern.
            advanceFrames(posX, posY, frameIndex, frameLocks, frameTimers, frameSets);
        }
        switch (state) {
            case 1:
                // One transition per update: with maxHealth 90, state 2 begins below 30 and stage
                // 2 below 15 (integer division).
                if (health < maxHealth / 3) {
                    state = 2;
                    stage = 3;
                    if (!Spinner.paused) {
                        break;
                    }
                } else {
                    break;
                }
                // falls through while paused
            case 2:
                if (health <= 0) {
                    state = 3;
                    if (!Spinner.paused) {
                        break;
                    }
                }
                if (health >= maxHealth * 1 / 6) {
                    break;
                }
                stage = 2;
                if (!Spinner.paused) {
                    break;
                }
                // falls through while paused
            case 3:
                // Score is added exactly once, on the first dying tick, before elapsedTicks leaves
                // 0.
                if (elapsedTicks == 0) {
                    GameScene.score += scoreValue;
                }
                ++elapsedTicks;
                if (kind == 26 || kind == 27 || kind == 28) {
                    // Slows by 3 per tick only while speed is above 3, so it never reaches zero or
                    // below here.
                    if (speed > 0 && speed - 3 > 0) {
                        speed -= 3;
                    }
                }
                // effectType 0 means no follow-up effect; both the count and the speed-derived
                // value come from MathUtil.lookupSecond(speed).
                if (elapsedTicks == activeFrames && effectType != 0) {
                    Game.spawnEffect(posX, posY, effectType, MathUtil.abs(Game.randomValue * MathUtil.lookupSecond(speed) % 5 + 10), MathUtil.lookupSecond(speed));
                }
                if (elapsedTicks != lifeFrames) {
                    break;
                }
                // Kinds 1 to 3 and 25 end in state 5, which render still paints and update keeps
                // at speed 0; every other kind ends in state 4.
                if (kind == 1 || kind == 2 || kind == 3 || kind == 25) {
                    state = 5;
                    if (Spinner.paused) {
                        state = 4;
                    }
                }
                else {
                    state = 4;
                }
                if (kind != 26 && kind != 27 && kind != 28) {
                    break;
                }
                // Kinds 26 to 28 signal UltraPhoenix when their death sequence finishes.
                UltraPhoenix.ready = true;
                if (!Spinner.paused) {
                    break;
                }
                // falls through while paused
            case 5:
                speed = 0;
                break;
        }
        if (blinkEnabled) {
            Spinner.paused = !Spinner.paused;
        }
    }

    protected final void setNextState(final int newState) {
        nextState = newState;
        // -1 rather than 0 because update increments stateTicks before calling onStep, so onStep
        // first sees 0.
        stateTicks = -1;
    }

    public abstract void paint(final Graphics p0);

    public abstract void onStep();

    public void addImpulse(final int pendingDx, final int pendingDy) {
        // Non-knockable sprites ignore impulses entirely; repeated calls before the next update
        // add up.
        if (knockable) {
            this.pendingDx += pendingDx;
            this.pendingDy += pendingDy;
        }
    }

    public int[][] getHitboxes() {
        return hitboxes;
    }

    public boolean isCollidable() {
        // Kinds 29 to 32 report as not collidable.
        return kind != 29 && kind != 30 && kind != 31 && kind != 32;
    }

    public void paintShadow(final Graphics graphics, final Image image) {
        if (hasShadow) {
            // With a shadow the frame index is cooldown/3, so it changes every three ticks as
            // cooldown counts down; without one the whole image is drawn.
            Game.drawFrame(graphics, image, posX, posY, 3, 0, cooldown / 3, drawWidth, drawHeight);
            if (!Spinner.paused) {
                return;
            }
        }
        Game.drawImage(graphics, image, posX, posY, 3);
    }

    /**
     * Spawns a bullet with velocity split by angle.
     */
    protected static void fireShot(final int x, final int y, final int angle, final int speed, final int type, final int variant) {
        // x velocity comes from sin and y from cos, matching the movement in update, each scaled
        // down by 10000.
        Game.spawnBullet(x, y, speed * MathUtil.sin(angle) / 10000, speed * MathUtil.cos(angle) / 10000, type, variant, 0, 0);
    }

    protected static void fireShotAt(final int x, final int y, final int angle, final int speed, final int type, final int variant, final int extraX, final int extraY) {
        Game.spawnBullet(x, y, speed * MathUtil.sin(angle) / 10000, speed * MathUtil.cos(angle) / 10000, type, variant, extraX, extraY);
    }

    protected void resetFrameLocks() {
        // Puts every pattern back to idle, so tryLockFrame can start any of them again.
        for (int i = 0; i < frameSets.length; ++i) {
            frameLocks[i] = -1;
            if (Spinner.paused) {
                break;
            }
        }
    }

    protected int angleToPlayer() {
        return MathUtil.angleTo(posX, posY, Game.getPlayer().posX, Game.getPlayer().posY);
    }

    protected int angleToPlayerFrom(final int dx, final int dy) {
        // dx and dy offset the start point, for example a muzzle position relative to the sprite.
        return MathUtil.angleTo(posX + dx, posY + dy, Game.getPlayer().posX, Game.getPlayer().posY);
    }

    protected void drawEffects(final Graphics graphics, final int x, final int y) {
        // Particles born at tick i are age elapsedTicks - i, and each animation frame lasts 3
        // ticks, so the window of the last 29 ticks covers frame numbers 0 to 9; an entry whose
        // frame number runs past its table draws nothing. Example: elapsedTicks 10, i 4 gives
        // frameNo 2, and a type 1 entry uses flashFrames[2] at x + offsetX*100 +
        // 2*speed*sin(angle)/10000. spriteFrames must be non-null when this runs.
        for (int i = elapsedTicks - 27 - 1; i <= elapsedTicks; ++i) {
            if (i > -1 && i < spriteFrames.length) {
                final int frameNo = (elapsedTicks - i) / 3;
                for (int j = 0; j < spriteFrames[i].length; ++j) {
                    int[] frame = null;
                    if (spriteFrames[i][j][4] == 0 && frameNo < shadowFrames.length) {
                        frame = shadowFrames[frameNo];
                    }
                    if (spriteFrames[i][j][4] == 1 && frameNo < flashFrames.length) {
                        frame = flashFrames[frameNo];
                    }
                    if (spriteFrames[i][j][4] == 2 && frameNo < deathFrames.length) {
                        frame = deathFrames[frameNo];
                    }
                    if (frame != null) {
                        final int drawX = x + spriteFrames[i][j][0] * 100 + frameNo * spriteFrames[i][j][3] * MathUtil.sin(spriteFrames[i][j][2]) / 10000;
                        final int drawY = y + spriteFrames[i][j][1] * 100 + frameNo * spriteFrames[i][j][3] * MathUtil.cos(spriteFrames[i][j][2]) / 10000;
                        // Off-screen particles are skipped before the draw call.
                        if (Game.isOnScreen(drawX, drawY, frame[2], frame[3])) {
                            Game.drawRegion(graphics, Game.explosionImage, drawX, drawY, frame[0], frame[1], frame[2], frame[3]);
                        }
                    }
                    if (Spinner.paused) {
                        break;
                    }
                }
            }
            if (Spinner.paused) {
                break;
            }
        }
    }

    protected boolean tryLockFrame(final int index) {
        // Returns false if the pattern is already running, so a subclass can call this every tick
        // without restarting the pattern.
        if (frameLocks[index] != -1) {
            return false;
        }
        frameLocks[index] = 0;
        frameTimers[index] = 0;
        return true;
    }

    /**
     * Each pattern is a header row and a row of angle offsets. Header entries: 0 and 1 muzzle
     * offset, 2 angle added per volley, 3 speed, 4 type, 5 variant, 6 ticks between volleys (must
     * be nonzero), 7 volley count, 8 aim mode, and optionally 9 and 10 passed on as extra values.
     * counters is frameLocks and angles is frameTimers.
     */
    private void advanceFrames(final int x, final int y, final int aimAngle, final int[] counters, final int[] angles, final int[][][] patterns) {
        if (patterns == null) {
            return;
        }
        int extraX = 0;
        int extraY = 0;
        for (int i = 0; i < patterns.length; ++i) {
            if (counters[i] > -1) {
                ++counters[i];
                // Example with entry 6 = 4 and entry 7 = 3: volleys fire at counter 4, 8 and 12,
                // rotated by 1, 2 and 3 times entry 2, and the pattern goes idle at 12.
                if (counters[i] % patterns[i][0][6] == 0) {
                    if (patterns[i][0][8] == 1) {
                        // Aim mode 1 uses the supplied angle if nonzero, otherwise aims at the
                        // player from the muzzle once and reuses that angle for later volleys; any
                        // other mode fires at base angle 0.
                        if (aimAngle != 0) {
                            angles[i] = aimAngle;
                        }
                        if (angles[i] == 0) {
                            angles[i] = MathUtil.angleTo(x + patterns[i][0][0], y + patterns[i][0][1], Game.getPlayer().posX, Game.getPlayer().posY);
                            if (Spinner.paused) {
                                angles[i] = 0;
                            }
                        }
                    }
                    else {
                        angles[i] = 0;
                    }
                    if (patterns[i][0].length == 11) {
                        extraX = patterns[i][0][9];
                        extraY = patterns[i][0][10];
                    }
                    // One bullet per offset in the second row, all from the same muzzle point.
                    for (int j = 0; j < patterns[i][1].length; ++j) {
                        fireShotAt(x + patterns[i][0][0], y + patterns[i][0][1], angles[i] + patterns[i][1][j] + counters[i] / patterns[i][0][6] * patterns[i][0][2], patterns[i][0][3], patterns[i][0][4], patterns[i][0][5], extraX, extraY);
                        if (Spinner.paused) {
                            return;
                        }
                    }
                    if (counters[i] >= patterns[i][0][7] * patterns[i][0][6]) {
                        counters[i] = -1;
                    }
                }
            }
            if (Spinner.paused) {
                break;
            }
        }
    }

    static {
        // Rows are four-entry rectangles; drawEffects reads the death, flash and shadow tables as
        // source x, y, width and height in the explosion image, indexed by frame number.
        hitFrames = new int[][] { { 196, 55, 26, 25 }, { 0, 68, 36, 36 }, { 36, 66, 40, 38 }, { 76, 69, 38, 38 }, { 114, 68, 37, 37 }, { 150, 64, 37, 36 }, { 187, 80, 35, 33 } };
        idleFrames = new int[][] { { 0, 0, 29, 30 }, { 29, 0, 38, 34 }, { 67, 0, 39, 35 }, { 105, 0, 36, 37 }, { 141, 0, 31, 35 }, { 172, 0, 28, 31 } };
        runFrames = new int[][] { { 0, 34, 38, 34 }, { 38, 34, 33, 32 }, { 71, 36, 31, 33 }, { 102, 37, 29, 31 }, { 131, 35, 27, 30 }, { 158, 35, 26, 28 }, { 184, 31, 23, 24 }, { 200, 0, 21, 18 } };
        deathFrames = new int[][] { { 133, 49, 26, 25 }, { 0, 0, 36, 36 }, { 0, 37, 40, 38 }, { 40, 36, 38, 38 }, { 105, 0, 31, 35 }, { 136, 0, 29, 31 } };
        flashFrames = new int[][] { { 78, 44, 29, 30 }, { 78, 44, 29, 30 }, { 36, 0, 38, 36 }, { 36, 0, 38, 36 }, { 105, 0, 31, 35 }, { 105, 0, 31, 35 }, { 136, 0, 29, 31 }, { 136, 0, 29, 31 } };
        shadowFrames = new int[][] { { 74, 0, 31, 33 }, { 74, 0, 31, 33 }, { 107, 46, 26, 28 }, { 107, 46, 26, 28 }, { 135, 31, 21, 18 }, { 135, 31, 21, 18 } };
    }
}
