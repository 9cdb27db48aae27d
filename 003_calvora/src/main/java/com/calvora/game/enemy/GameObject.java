/*
 * Base class for enemies: a factory builds one subclass per type code, and the world then drives
 * each instance every frame through advance, checkCollision and render. advance moves the enemy,
 * loads its script once, then fires script events, runs think, fires emitters and steps the health
 * state machine. Script tracks are rows of shorts: column 0 is a start tick, column 1 an event
 * code or angle offset, and columns 14 and 15 hold a per-row counter and a cached aim angle.
 * Positions are kept at 100 units per screen pixel, and child objects are updated and drawn after
 * their parent.
 */
package com.calvora.game.enemy;

import com.calvora.game.GameWorld;
import com.calvora.utility.FrameSequence;
import com.calvora.utility.GameData;
import com.calvora.utility.MathUtil;
import com.calvora.utility.Painter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// enemy包的基类。
public abstract class GameObject {
    /**
     * Death-animation length per sprite index; the constructor copies one entry into frameLimit,
     * so sprite must be 0..8.
     */
    protected static final int[] frameSizes = {15, 9, 15, 27, 60, 48, 84, 81, 114};
    /**
     * Source-row lookup for the hit flash: resetFrame sets frameState to 5 and advance counts it
     * down, so rows at index 5 and 4 give image row 1 for two ticks, then row 0.
     */
    protected static final int[] frameIndexes = {0, 0, 0, 0, 1, 1};
    /**
     * One frame sequence per sprite index, read by drawAt and by the end-of-death check in
     * advance.
     */
    public static FrameSequence[] sprites = new FrameSequence[9];
    /**
     * Shared by all enemies and cleared by every constructor; while true, advance runs script
     * events on track 0 instead of calling think.
     */
    public static boolean ready = false;
    public int typeId;
    public int velocity;
    public int accel;
    public int height;
    /**
     * Heading in degrees; x moves by sin and y by cos of it, and checkCollision reads 0 and 180 as
     * exit directions.
     */
    protected int angle;
    /**
     * Death counter, incremented each tick in state 3; the explosion frame drawn is frameCount /
     * 3.
     */
    protected int frameCount;
    public int width;
    protected boolean visible;
    public int health;
    public boolean elite;
    public int posX;
    public int posY;
    public int offsetY;
    public int offsetX;
    public int group;
    /**
     * Lifecycle state: 1 and 2 are alive (2 below a third of health), 3 is dying, 4 is set on
     * leaving the screen or finishing the death sequence, and 5 holds the object still after
     * dying.
     */
    public int state;
    protected int frameState;
    /**
     * Set to 3 at creation and on entering state 2, and to 2 once health falls below a sixth.
     */
    protected int movePhase;
    /**
     * Given a random value from 5 to 24 when an object enters state 5.
     */
    protected int cooldown;
    public int serialNumber;
    public int tick;
    /**
     * Script tracks of rows, each with at least 16 columns; loaded lazily by advance.
     */
    public short[][][] script;
    /**
     * Current script track; -1 means none, which hasScript rejects.
     */
    public int track;
    /**
     * Set by script codes 600–606 (to 0–6) and 813–816 (to 13–16).
     */
    protected int hitFrame;
    protected int pendingTrack;
    public int prevTrack;
    public GameObject[] children;
    protected int frameLimit;
    /**
     * Last timer slot restarted by a script event.
     */
    protected int effectSlot;
    protected int spriteIndex;
    /**
     * Sixteen counters that start at 0 and rise by one each advance; script codes 700–715 and
     * 800–812 reset a slot to 0.
     */
    protected int[] timers;
    /**
     * When set, position is recomputed each tick as the parent's position plus offsetX and
     * offsetY.
     */
    protected GameObject parent;
    /**
     * Source of serialNumber; incremented once per construction, so the first enemy gets 0.
     */
    public static int count = 0;
    public int maxHealth;
    protected static GameData utils;
    private static Painter painter;
    /**
     * Death-drop code read in state 3, such as 4096 or 24576.
     */
    public int flags;
    private boolean showHealthBar;
    protected boolean reversing;
    /**
     * When nonzero, every constructor sets Spinner.skipFlag to the opposite of the value it read
     * on entry.
     */
    public static int skipToggleMode;

    public GameObject(int type, int groupId, int startX, int startY, int dropFlags, int direction, int speed, int w, int h, int hp, boolean healthBar, boolean boss, int sprite) {
        children = null;
        parent = null;
        movePhase = 3;
        timers = new int[16];
        flags = 0;
        boolean flag = Spinner.skipFlag;
        typeId = type;
        group = groupId;
        posX = startX;
        posY = startY;
        flags = dropFlags;
        angle = direction;
        velocity = speed;
        width = w;
        height = h;
        spriteIndex = sprite;
        // An index outside 0..8 throws ArrayIndexOutOfBoundsException here.
        frameLimit = frameSizes[sprite];
        ready = false;
        visible = true;
        frameCount = 0;
        effectSlot = -1;
        hitFrame = -1;
        track = -1;
        if (painter == null) {
            painter = Painter.getInstance();
        }
        // Type 4032 skips this switch; every other case multiplies hp by 100 and divides by 100,
        // so a start value of 300 stays 300.
        if (type != 4032) {
            switch (GameData.difficulty) {
                case 0:
                    hp = (hp * 100) / 100;
                    if (!flag) {
                        break;
                    }
                case 1:
                    hp = (hp * 100) / 100;
                    if (!flag) {
                        break;
                    }
                case 2:
                    hp = (hp * 100) / 100;
                    break;
                default:
                    break;
            }
        }
        maxHealth = hp;
        health = hp;
        elite = boss;
        showHealthBar = healthBar;
        // Post-increment: this object takes the current count and the next one gets one more.
        serialNumber = count++;
        state = 1;
        if (utils == null) {
            utils = GameData.getInstance();
        }
        // Creating a boss starts music track 3 at once.
        if (boss) {
            GameWorld.playMusic(3);
        }
        if (skipToggleMode != 0) {
            Spinner.skipFlag = !flag;
        }
    }

    /**
     * Picks the subclass from type / 64, so 640 and 641 both give 10 and build a Swinger, and 3200
     * gives 50 and builds a Walker. Spinner also gets an extra 1500 argument. Codes not listed
     * return null, so callers must check.
     */
    public static GameObject create(int x, int y, int type, int variant) {
        switch (type / 64) {
            case 2:
                return new RingShooter(type, x, y, variant);

            case 52:
                return new Shooter(type, x, y, variant);

            case 7:
                return new Rotor(type, x, y, variant);

            case 5:
                return new Spinner(type, x, y, variant, 1500);

            case 3:
                return new Spinner2(type, x, y, variant);

            case 54:
                return new Spawner(type, x, y, variant);

            case 51:
                return new Dualboss(type, x, y, variant);

            case 12:
                return new Shield(type, x, y, variant);

            case 6:
                return new Turret(type, x, y, variant);

            case 1:
            case 9:
                return new Turret2(type, x, y, variant);

            case 50:
                return new Walker(type, x, y, variant);

            case 53:
                return new Triplet(type, x, y, variant);

            case 4:
                return new Sparkle(type, x, y, variant);

            case 10:
                return new Swinger(type, x, y, variant);

            case 62:
                return new Mine(type, x, y, variant);

            case 11:
                return new Crawler(type, x, y, variant);

            case 8:
                return new Shooter2(type, x, y, variant);
        }
        return null;
    }

    public abstract int[][] getHitBoxes();

    /**
     * Checks children before the parent. The parent gets state 4 when its screen y passes 320 plus
     * half of viewOffset, or when it leaves sideways in its direction of travel. Otherwise a live
     * enemy that is on screen has its box tested against player shots, bombs and body contact.
     */
    public void checkCollision() {
        int flag = Spinner.skipFlag ? 1 : 0;
        screenCheck:
        {
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    children[i].checkCollision();
                    if (flag != 0) {
                        break screenCheck;
                    }
                }
            }
            if (GameWorld.toScreenY(posY) > 320 + (GameWorld.viewOffset / 2)) {
                state = 4;
                return;
            }
        }
        // posX / 100 is in pixels: with width 40, posX −2100 gives −21, below −20, so an object
        // heading at angle 180 is removed.
        if (posX / 100 < -width / 2 && angle == 180 || posX / 100 > GameWorld.screenWidth + width / 2 && angle == 0) {
            state = 4;
            return;
        }
        // Dead objects and objects still above the top edge take no hits and deal no contact.
        if (health <= 0 || GameWorld.toScreenY(posY) <= -height / 2) {
            return;
        }
        // The box uses world units, so height 20 gives top = posY − 1000 and bottom = posY + 1000.
        int top = posY - (height * 100) / 2;
        int bottom = posY + (height * 100) / 2;
        int left = posX - (width * 100) / 2;
        int right = posX + (width * 100) / 2;
        GameWorld.getPlayer().checkShotHit(this, top, bottom, left, right);
        GameWorld.getPlayer().checkBombHit(this, top, bottom, left, right);
        // Contact damage is skipped while the world is invincible, for group 1, for elites, and
        // while the player is not vulnerable.
        if (!GameWorld.invincible && group != 1 && !elite && GameWorld.getPlayer().isVulnerable()) {
            GameWorld.getPlayer().checkContact(this, top, bottom, left, right);
        }
    }

    /**
     * Starts the flash only when no flash is running, so repeated hits do not extend it.
     */
    public final void resetFrame() {
        if (frameState == 0) {
            frameState = frameIndexes.length - 1;
        }
    }

    public abstract void paint(Graphics g);

    /**
     * Alive and frozen objects use the subclass paint. A dying object keeps its own look for
     * frameLimit ticks, with the explosion frame drawn over it. The health bar and then the
     * children follow, so children are drawn on top.
     */
    public final void render(Graphics g) {
        int flag = Spinner.skipFlag ? 1 : 0;
        body:
        {
            if (state == 1 || state == 2 || state == 5) {
                paint(g);
                if (flag == 0) {
                    break body;
                }
            }
            if (state == 3) {
                // Once frameCount reaches frameLimit only the explosion remains on screen.
                if (frameCount < frameLimit) {
                    paint(g);
                }
                drawAt(g, posX, posY);
            }
        }
        if ((showHealthBar || elite) && (state == 1 || state == 2)) {
            // The bar is 80% of the width: width 50 gives 40 pixels, and half health fills 20 of
            // them.
            int i = ((width * 8) / 10);
            int j = GameWorld.toScreenX(posX) - (i / 2);
            // Placed 5 pixels above the top of the sprite; elites are clamped to y 2 so a boss
            // near the top still shows its bar.
            int k = (GameWorld.toScreenY(posY) - (height / 2)) - 5;
            if (elite && k < 2) {
                k = 2;
            }
            g.setColor(0, 0, 0);
            g.fillRect(j, k, i, 3);
            g.setColor(255, 0, 0);
            g.fillRect(j, k, (health * i) / maxHealth, 3);
            g.setColor(255, 255, 255);
            g.drawRect(j - 1, k - 1, i + 1, 4);
        }
        if (children != null) {
            int l = 0;
            do {
                if (l >= children.length) {
                    break;
                }
                children[l].render(g);
                l++;
                if (flag != 0) {
                    break;
                }
            } while (true);
        }
    }

    /**
     * Order matters: movement first, then script and behaviour while alive, then the timers and
     * the health state machine, then children last, so they read this object's updated position.
     */
    public final void advance() {
        boolean flag = Spinner.skipFlag;
        if (parent != null) {
            posX = parent.posX + offsetX;
            posY = parent.posY + offsetY;
            if (flag) {
                posX += ((velocity * MathUtil.sin(angle)) / 10000) / 100;
                posY += ((velocity * MathUtil.cos(angle)) / 10000) / 100;
                velocity += accel;
            }
        } else {
            // Free objects move by velocity times sin or cos divided by 10000 and then by 100, and
            // accel is added afterwards, so the change takes effect on the next tick.
            posX += ((velocity * MathUtil.sin(angle)) / 10000) / 100;
            posY += ((velocity * MathUtil.cos(angle)) / 10000) / 100;
            velocity += accel;
        }
        if (frameState > 0) {
            frameState--;
        }
        if (state == 1 || state == 2) {
            // These four Walker types move with the scroll and sway; each tick moves screenWidth /
            // 10 units, and the turn points are half the screen width plus or minus a twentieth of
            // it in pixels. With width 240 that is 0.24 pixels a step between x 108 and 132.
            if (typeId == 3200 || typeId == 3328 || typeId == 3392 || typeId == 3456) {
                posY -= GameWorld.scrollSpeed;
                if (track != 981465 && visible) {
                    // 在屏幕中线附近左右摆动
                    if (reversing) {
                        posX += GameWorld.screenWidth / 10;
                        if (posX / 100 > GameWorld.screenWidth / 2 + GameWorld.screenWidth / 20) {
                            reversing = false;
                            if (flag) {
                                posX -= GameWorld.screenWidth / 10;
                                if (posX / 100 < GameWorld.screenWidth / 2 - (GameWorld.screenWidth / 20)) {
                                    reversing = true;
                                }
                            }
                        }
                    } else {
                        posX -= GameWorld.screenWidth / 10;
                        if (posX / 100 < GameWorld.screenWidth / 2 - (GameWorld.screenWidth / 20)) {
                            reversing = true;
                        }
                    }
                }
            }
            int currentTick;
            scriptLoaded:
            {
                // The script is loaded once. Column 14 of every row is set to -1 so no emitter is
                // running until an event starts it.
                if (script == null) {
                    script = loadScript();
                    if (script != null) {
                        for (int trackIndex = 0; trackIndex < script.length; trackIndex++) {
                            if (flag) {
                                currentTick = 0;
                                break scriptLoaded;
                            }
                            for (int i = 0; i < script[trackIndex].length; i++) {
                                script[trackIndex][i][14] = -1;
                            }
                        }
                    }
                }
                currentTick = tick;
            }
            scriptEvents:
            {
                // Tick 0 of a track, including the tick after setTrack, clears each row's counter
                // and cached aim so the track replays from a fresh state.
                if (currentTick == 0 && hasScript() && script[track] != null) {
                    for (int i2 = 0; i2 < script[track].length; i2++) {
                        script[track][i2][14] = -1;
                        script[track][i2][15] = -1;
                        if (flag) {
                            break scriptEvents;
                        }
                    }
                }
                // Code 789 inside track 0 restarts that track, which makes it loop.
                if (ready && track == 0 && runScriptEvents()) {
                    setTrack(0);
                }
            }
            if (!ready) {
                think();
            }
            // Emitters fire only before the death counter starts.
            if (frameCount == 0) {
                updateEmitters();
            }
            tick++;
        }
        // When Spinner.skipFlag is false, the switch checks the current state against health and a
        // third of maxHealth.
        int value = health;
        int limit = maxHealth / 3;
        int phase = state;
        for (int j2 = 0; j2 < timers.length; j2++) {
            if (flag) {
                value = timers[j2];
                limit = -1;
                phase = 1;
                break;
            }
            if (timers[j2] > -1) {
                timers[j2]++;
            }
        }

        // With maxHealth 90, a state-1 object below 30 health moves to state 2. In state 2, health
        // at or below 0 starts dying, and health under 15 sets movePhase 2. An object reaching 0
        // from state 1 therefore takes one more tick to reach state 3.
        switch (phase) {
            case 1:
                if (value >= limit) {
                    break;
                }
                state = 2;
                movePhase = 3;
                if (!flag) {
                    break;
                }

            case 2:
                if (health <= 0) {
                    state = 3;
                    if (!flag) {
                        break;
                    }
                }
                if (health >= (maxHealth * 1) / 6) {
                    break;
                }
                movePhase = 2;
                if (!flag) {
                    break;
                }

            case 3: {
                int checkedValue = typeId;
                int expectedValue = 320;
                deathStart:
                {
                    // Runs once, on the first dying tick. It stops acceleration, fires bursts for
                    // types 640 and 641 when they are above screen y 256, drops items by flags,
                    // awards score, plays sound and kills live children.
                    if (frameCount == 0) {
                        accel = 0;
                        if (GameWorld.toScreenY(posY) < 256) {
                            // Type 640 fires on the diagonals and type 641 along the axes, each
                            // four shots at speed 600 through the difficulty gate of spawnEffect.
                            if (typeId == 640) {
                                spawnEffect(posX, posY, 45, 600, 0, 1);
                                spawnEffect(posX, posY, 135, 600, 0, 1);
                                spawnEffect(posX, posY, 225, 600, 0, 1);
                                spawnEffect(posX, posY, 315, 600, 0, 1);
                            }
                            if (typeId == 641) {
                                spawnEffect(posX, posY, 90, 600, 0, 1);
                                spawnEffect(posX, posY, 180, 600, 0, 1);
                                spawnEffect(posX, posY, 270, 600, 0, 1);
                                spawnEffect(posX, posY, 360, 600, 0, 1);
                            }
                        }
                        if (flags != 0) {
                            switch (flags) {
                                case 4096:
                                    GameWorld.dropItem(posX, posY, 5);
                                    if (!flag) {
                                        break;
                                    }
                                case 8192:
                                    GameWorld.dropItem(posX, posY, 6);
                                    if (!flag) {
                                        break;
                                    }
                                case 12288:
                                    GameWorld.dropItem(posX, posY, 7);
                                    if (!flag) {
                                        break;
                                    }
                                case 16384:
                                    GameWorld.dropItem(posX, posY, 5);
                                    GameWorld.dropItem(posX, posY, 6);
                                    GameWorld.dropItem(posX, posY, 7);
                                    if (!flag) {
                                        break;
                                    }
                                case 20480:
                                    GameWorld.dropItem(posX, posY, 4);
                                    if (!flag) {
                                        break;
                                    }
                                case 24576:
                                    // Code 24576 drops one of items 1 to 3, chosen by the next
                                    // random value modulo 3.
                                    switch (GameWorld.nextRandom() % 3) {
                                        case 0:
                                            GameWorld.dropItem(posX, posY, 1);
                                            if (!flag) {
                                                break;
                                            }
                                        case 1:
                                            GameWorld.dropItem(posX, posY, 2);
                                            if (!flag) {
                                                break;
                                            }
                                        case 2:
                                            GameWorld.dropItem(posX, posY, 3);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Score is maxHealth scaled 80%, 100% or 120% by difficulty: maxHealth 200
                        // gives 160, 200 or 240.
                        switch (GameData.difficulty) {
                            case 0:
                                GameWorld.addScorePopup(posX, posY, ((maxHealth * 100 / 100) * 80) / 100);
                                if (!flag) {
                                    break;
                                }
                            case 1:
                                GameWorld.addScorePopup(posX, posY, ((maxHealth * 100 / 100) * 100) / 100);
                                if (!flag) {
                                    break;
                                }
                            case 2:
                                GameWorld.addScorePopup(posX, posY, ((maxHealth * 100 / 100) * 120) / 100);
                                break;
                            default:
                                break;
                        }
                        sound:
                        {
                            if (showHealthBar) {
                                GameWorld.playSfx(2);
                                if (!flag) {
                                    break sound;
                                }
                            }
                            if (elite) {
                                GameWorld.playSfx(3);
                            }
                        }
                        // A dying elite clears the bullets on screen.
                        if (elite) {
                            GameWorld.clearBullets();
                        }
                        if (children != null) {
                            for (int j = 0; j < children.length; j++) {
                                if (flag) {
                                    checkedValue = children[j].state;
                                    expectedValue = 1;
                                    break deathStart;
                                }
                                if (children[j].state == 1 || children[j].state == 2) {
                                    children[j].state = 3;
                                }
                            }
                        }
                    }
                    // Enemies with bars move with the scroll while exploding, so the explosion
                    // stays put on screen.
                    if (elite || showHealthBar) {
                        posY -= GameWorld.scrollSpeed;
                    }
                    frameCount++;
                }
                // Type 320, types 448–511 and 704–767, and type 768 freeze in state 5 after
                // frameLimit ticks instead of finishing the sequence.
                if ((checkedValue == expectedValue || typeId / 64 == 7 || typeId / 64 == 11 || typeId == 768) && frameCount == frameLimit) {
                    state = 5;
                    cooldown = (GameWorld.nextRandom() % 20) + 5;
                }
                // Other objects are removed once frameCount / 3 reaches the sprite's frame count,
                // so with 9 frames that is at frameCount 27. An elite finishing here calls
                // enterStage.
                if (frameCount / 3 != sprites[spriteIndex].getFrameCount() || state == 5) {
                    break;
                }
                state = 4;
                if (!elite) {
                    break;
                }
                GameWorld.enterStage();
                if (!flag) {
                    break;
                }
            }

            case 5:
                velocity = 0;
                break;

            default:
                break;
        }
        // Type 3264 advances its children only while it is dying.
        if (children != null && (typeId != 3264 || state == 3)) {
            for (int k = 0; k < children.length; k++) {
                children[k].advance();
                if (flag) {
                    break;
                }
            }

        }
    }

    /**
     * Fires one bullet only if a random check passes: getRandomSeed() % 100 must be at most 40, 60
     * or 80 for difficulty 0, 1 or 2, and any other difficulty always fires. Speed is scaled by
     * 320/220, so 600 becomes 872, then split into x and y parts by sin and cos divided by 10000.
     */
    protected static void spawnEffect(int x, int y, int direction, int speed, int bulletType, int bulletKind) {
        switch (GameData.difficulty) {
            case 0:
                if (GameWorld.getRandomSeed() % 100 > 40) {
                    return;
                }
                break;

            case 1:
                if (GameWorld.getRandomSeed() % 100 > 60) {
                    return;
                }
                break;

            case 2:
                if (GameWorld.getRandomSeed() % 100 > 80) {
                    return;
                }
                break;

            default:
                break;
        }
        speed = (speed * 320) / 220;
        GameWorld.addBullet(x, y, speed * MathUtil.sin(direction) / 10000, speed * MathUtil.cos(direction) / 10000, bulletType, bulletKind, 0, 0);
    }

    /**
     * Same speed scaling and split as spawnEffect, with no random check, and it passes style and
     * behavior to the bullet.
     */
    protected static void spawnEffectScaled(int x, int y, int direction, int speed, int bulletType, int bulletKind, int style, int behavior) {
        speed = (speed * 320) / 220;
        GameWorld.addBullet(x, y, speed * MathUtil.sin(direction) / 10000, speed * MathUtil.cos(direction) / 10000, bulletType, bulletKind, style, behavior);
    }

    /**
     * tick becomes -1 so that the tick++ at the end of advance leaves it at 0, and the next
     * advance resets the new track's rows.
     */
    protected final void setTrack(int newTrack) {
        prevTrack = track;
        track = newTrack;
        tick = -1;
        pendingTrack = -1;
    }

    /**
     * Direction from this object's centre to the player, in the same degree form as angle.
     */
    protected int getAngleToPlayer() {
        return MathUtil.angleBetween(posX, posY, GameWorld.getPlayer().x, GameWorld.getPlayer().y);
    }

    public abstract void think();

    protected abstract short[][][] loadScript();

    /**
     * Each explosion frame is held for three ticks; the x and y passed in are world units.
     */
    protected void drawAt(Graphics g, int x, int y) {
        Painter current = painter;
        Painter.drawFrame(g, GameWorld.spriteSheets, sprites[spriteIndex], GameWorld.toScreenX(x), GameWorld.toScreenY(y), frameCount / 3);
    }

    /**
     * Sprites are stored as a left half. The second call uses transform 2 (MIDP's mirror) to place
     * the same half right of centre. An image twice the object's height holds a second row, chosen
     * by the hit flash.
     */
    public void drawImage(Graphics g, Image image) {
        if (image.getHeight() == height * 2) {
            Painter.drawRegion(g, image, 0, frameIndexes[frameState] * height, width / 2, height, 0, GameWorld.toScreenX(posX) - width / 2, GameWorld.toScreenY(posY) - height / 2);
            Painter.drawRegion(g, image, 0, frameIndexes[frameState] * height, width / 2, height, 2, GameWorld.toScreenX(posX), GameWorld.toScreenY(posY) - height / 2);
            if (!Spinner.skipFlag) {
                return;
            }
        }
        Painter.drawRegion(g, image, 0, 0, width / 2, height, 0, GameWorld.toScreenX(posX) - width / 2, GameWorld.toScreenY(posY) - height / 2);
        Painter.drawRegion(g, image, 0, 0, width / 2, height, 2, GameWorld.toScreenX(posX), GameWorld.toScreenY(posY) - height / 2);
    }

    /**
     * Fires every row of the current track whose column 0 equals tick, and sets column 14 to 0 so
     * that row's emitter starts. Column 1 holds the event code. 789 returns true at once and skips
     * later rows, 900 moves by columns 2 and 3 in world units, and 901 and 902 show or hide. The
     * ranges restart a timer slot or set hitFrame.
     */
    protected boolean runScriptEvents() {
        int flag = Spinner.skipFlag ? 1 : 0;
        if (!hasScript()) {
            return false;
        }
        int i = 0;
        do {
            if (i >= script[track].length) {
                break;
            }
            short startTick = script[track][i][0];
            if (flag != 0) {
                return (startTick & 1) != 0;
            }
            if (startTick == tick) {
                script[track][i][14] = 0;
                if (script[track][i][1] == 789) {
                    return true;
                }
                if (script[track][i][1] >= 800 && script[track][i][1] <= 812) {
                    effectSlot = script[track][i][1] - 800;
                    timers[effectSlot] = 0;
                }
                if (script[track][i][1] >= 813 && script[track][i][1] <= 816) {
                    hitFrame = script[track][i][1] - 800;
                }
                if (script[track][i][1] == 900) {
                    posX += script[track][i][2];
                    posY += script[track][i][3];
                }
                if (script[track][i][1] == 901) {
                    visible = true;
                }
                if (script[track][i][1] == 902) {
                    visible = false;
                }
                if (script[track][i][1] >= 700 && script[track][i][1] <= 715) {
                    effectSlot = script[track][i][1] - 700;
                    timers[effectSlot] = 0;
                }
                if (script[track][i][1] >= 600 && script[track][i][1] <= 606) {
                    hitFrame = script[track][i][1] - 600;
                }
            }
            i++;
        } while (true);
        return false;
    }

    /**
     * True only for a track index inside the loaded script whose row array exists.
     */
    private boolean hasScript() {
        return track >= 0 && script != null && track < script.length && script[track] != null;
    }

    // 按当前轨道的脚本条目周期性发射子弹
    private void updateEmitters() {
        int flag = Spinner.skipFlag ? 1 : 0;
        if (!hasScript()) {
            return;
        }
        int i = 0;
        int j = 0;
        for (int index = 0; index < script[track].length; index++) {
            // The counter rises each tick, and a shot fires whenever it is a multiple of the
            // period. With period 10 and 3 shots, shots fire at 10, 20 and 30, and the row stops
            // at 30.
            if (script[track][index][14] > -1 && script[track][index] != null) {
                script[track][index][14]++;
                if (script[track][index][9] != 0 && script[track][index][14] % script[track][index][9] == 0) {
                    // An aimed row (column 11 is 1) takes the player's angle once per activation
                    // and caches it in column 15 until the track resets it; unaimed rows add the
                    // -1 left there.
                    if (script[track][index][11] == 1 && script[track][index][15] == -1) {
                        script[track][index][15] = (short) MathUtil.angleBetween(posX + script[track][index][2] * 100, posY + script[track][index][3] * 100, GameWorld.getPlayer().x, GameWorld.getPlayer().y);
                    }
                    short style = script[track][index][12];
                    short behavior = script[track][index][13];
                    // Direction is the cached aim plus column 1, plus a linear sweep from column 4
                    // and a quadratic one from column 5, both scaled by 176/240. With period 10,
                    // column 4 at 30 and counter 20, the sweep is 60 × 176 / 240 = 44. The origin
                    // is offset by columns 2 and 3 in pixels, and speed is column 6 times 100.
                    spawnEffectScaled(posX + script[track][index][2] * 100, posY + script[track][index][3] * 100, script[track][index][15] + script[track][index][1] + ((script[track][index][14] * script[track][index][4]) / script[track][index][9] * 176) / 240 + ((((script[track][index][14] * script[track][index][14] * script[track][index][5]) / script[track][index][9]) / script[track][index][9]) / 2 * 176) / 240, script[track][index][6] * 100, script[track][index][7], script[track][index][8], style, behavior);
                    if (script[track][index][14] >= script[track][index][10] * script[track][index][9]) {
                        script[track][index][14] = -1;
                    }
                }
            }
            if (flag != 0) {
                break;
            }
        }
    }
}
