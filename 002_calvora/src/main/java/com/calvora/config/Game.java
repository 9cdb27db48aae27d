package com.calvora.config;

import com.calvora.GameScene;
import com.calvora.InputController;
import com.calvora.UltraPhoenix;
import com.calvora.a.monster.BattleScene;
import com.calvora.a.monster.Battlefield;
import com.calvora.a.monster.Monster;
import com.calvora.a.monster.Stage;
import com.calvora.config.sprite.Boss;
import com.calvora.sprite.AnimatedSprite;
import com.calvora.sprite.Airship;
import com.calvora.sprite.Bomb;
import com.calvora.sprite.Creature;
import com.calvora.sprite.Decor;
import com.calvora.sprite.Gunship;
import com.calvora.sprite.Interceptor;
import com.calvora.sprite.Rocket;
import com.calvora.sprite.Skier;
import com.calvora.sprite.Spinner;
import com.calvora.sprite.Turret;
import com.calvora.sprite.Turret2;
import com.calvora.sprite.Walker;
import com.calvora.utility.GameResources;
import com.calvora.utility.MathUtil;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The play scene and the services that the sprites and ships call. World positions are in
 * hundredths of a pixel; x runs over Settings.scaledWidth pixels and the view, Settings.width by
 * Settings.height pixels, follows the ship sideways while it climbs 100 every tick. The drawing
 * helpers take world positions and draw them relative to the view.
 *
 * The stage is /stage.txt: one spawn a line, "distance class kind x y variant", where distance is
 * the climb in pixels at which it appears, x a world pixel and y a pixel relative to the top of the
 * view. Classes: 1 Airship, 2 Gunship, 3 Interceptor, 4 Rocket, 5 Bomb, 6 Spinner, 7 Walker,
 * 8 Turret, 9 Turret2, 10 Creature, 11 Skier, 12 Boss, 13 Decor. Kinds 26 to 28 end the stage
 * when they finish dying.
 */
public class Game extends GameScene {
    private static final int SCROLL = 100;
    private static final int HUD_HEIGHT = 20;
    private static final int MAX_LAYOUT = 4096;

    public static Image airshipImage, backgroundImage, bossImage, bossLowerImage, bossUpperImage, effectImage, explosionImage,
            flameImage, gunshipImage, interceptorImage, markerImage, minionImage, monsterImage, partsSprite, projectileImage,
            sheet, sideSheet, skiSprite, skierSprite, sparkImage, spinTurretImage, spinnerImage, spriteSheet, tileImage, tiles,
            turretFlashImage, turretGunImage, turretImage, walkerEffectImage, walkerImage;
    public static Image[] effectImages = new Image[6];
    public static Image[] trailImages = new Image[5];

    public static AnimatedSprite[] sprites = new AnimatedSprite[64];
    // 2 while playing, 4 from the loss of the last ship until the scene ends
    public static int state;
    public static int randomValue;
    public static int shakeOffset;

    private static Monster player;
    private static int tick;
    private static int viewX;
    private static int viewY;
    private static int shakeTicks;
    // per bullet: x, y, dx, dy, type (-1 free), extra dx, extra dy
    private static int[][] bullets = new int[64][7];
    // per pickup: x, y, dx, dy, item type (0 free)
    private static int[][] pickups = new int[16][5];
    private static int[] layout;
    private static int nextSpawn;
    private static int endTicks;
    private static int games;
    private static Random random = new Random();

    private final GameResources resources;

    public Game(UltraPhoenix midlet) {
        this.resources = GameResources.getInstance(midlet);
    }

    public static Monster getPlayer() {
        return player;
    }

    public static int getTick() {
        return tick;
    }

    public static int getViewX() {
        return viewX;
    }

    public static int getViewY() {
        return viewY;
    }

    /**
     * The box is centred on (x, y) with its size in pixels; true when any of it lies in the view.
     */
    public static boolean isOnScreen(int x, int y, int width, int height) {
        return x + width * 50 >= viewX && x - width * 50 <= viewX + Settings.width * 100
                && y + height * 50 >= viewY && y - height * 50 <= viewY + Settings.height * 100;
    }

    /**
     * The living sprite with this id, or null once it is dead or gone.
     */
    public static AnimatedSprite findSprite(int id) {
        for (int i = 0; i < sprites.length; i++) {
            if (isTarget(sprites[i]) && sprites[i].instanceId == id) {
                return sprites[i];
            }
        }
        return null;
    }

    /**
     * Picks a target for shot number index among the living sprites in view, or null.
     */
    public static AnimatedSprite spawnSprite(int index) {
        int count = 0;
        for (int i = 0; i < sprites.length; i++) {
            if (isTarget(sprites[i]) && isOnScreen(sprites[i].posX, sprites[i].posY, sprites[i].drawWidth, sprites[i].drawHeight)) {
                count++;
            }
        }
        for (int i = 0, k = count == 0 ? 0 : index % count; i < sprites.length && count > 0; i++) {
            if (isTarget(sprites[i]) && isOnScreen(sprites[i].posX, sprites[i].posY, sprites[i].drawWidth, sprites[i].drawHeight) && k-- == 0) {
                return sprites[i];
            }
        }
        return null;
    }

    /**
     * An enemy bullet; it moves by dx + extraX and dy + extraY every tick.
     */
    public static void spawnBullet(int x, int y, int dx, int dy, int type, int variant, int extraX, int extraY) {
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i][4] == -1) {
                bullets[i][0] = x;
                bullets[i][1] = y;
                bullets[i][2] = dx;
                bullets[i][3] = dy;
                bullets[i][4] = type;
                bullets[i][5] = extraX;
                bullets[i][6] = extraY;
                return;
            }
        }
    }

    /**
     * Drops an item of the given type (the ship's handleTouch: 1 stage, 2 charge, 3 hit) that drifts
     * at speed tenths of a pixel a tick along angle.
     */
    public static void spawnEffect(int x, int y, int type, int speed, int angle) {
        for (int i = 0; i < pickups.length; i++) {
            if (pickups[i][4] == 0) {
                pickups[i][0] = x;
                pickups[i][1] = y;
                pickups[i][2] = speed * 10 * MathUtil.sin(angle) / 10000;
                pickups[i][3] = speed * 10 * MathUtil.cos(angle) / 10000;
                pickups[i][4] = type;
                return;
            }
        }
    }

    /**
     * A picked item's score. Its figures would be drawn with the hidden font, so only the score
     * counts.
     */
    public static void showPickup(int x, int y, int value) {
        GameScene.score += value;
    }

    /**
     * The view shakes by shakeOffset pixels for this tick and the next.
     */
    public static void shakeScreen() {
        shakeTicks = 2;
    }

    public static void drawRegion(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height) {
        if (image != null) {
            g.drawRegion(image, srcX, srcY, width, height, 0, toScreenX(x), toScreenY(y), Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Draws the region with its top left corner offsetX, offsetY pixels from (x, y).
     */
    public static void drawRegion(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height, int offsetX, int offsetY) {
        if (image != null) {
            g.drawRegion(image, srcX, srcY, width, height, 0, toScreenX(x) + offsetX, toScreenY(y) + offsetY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws frame (column, row) of an image cut into width by height frames.
     */
    public static void drawFrame(Graphics g, Image image, int x, int y, int anchor, int column, int row, int width, int height) {
        if (image != null) {
            g.drawRegion(image, column * width, row * height, width, height, 0, toScreenX(x), toScreenY(y), anchor);
        }
    }

    public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
        if (image != null) {
            g.drawImage(image, toScreenX(x), toScreenY(y), anchor);
        }
    }

    public static void drawArc(Graphics g, int x, int y, int width, int height, int start, int arc) {
        g.drawArc(toScreenX(x) - width / 2, toScreenY(y) - height / 2, width, height, start, arc);
    }

    public static void fillArc(Graphics g, int x, int y, int width, int height, int start, int arc) {
        g.fillArc(toScreenX(x) - width / 2, toScreenY(y) - height / 2, width, height, start, arc);
    }

    /**
     * Unlike drawArc, the centre is a screen pixel.
     */
    public static void drawCircle(Graphics g, int x, int y, int width, int height, int start, int arc) {
        g.drawArc(x - width / 2, y - height / 2, width, height, start, arc);
    }

    public static void fillCircle(Graphics g, int x, int y, int width, int height, int start, int arc) {
        g.fillArc(x - width / 2, y - height / 2, width, height, start, arc);
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(toScreenX(x1), toScreenY(y1), toScreenX(x2), toScreenY(y2));
    }

    private static int toScreenX(int x) {
        return (x - viewX) / 100;
    }

    private static int toScreenY(int y) {
        return (y - viewY) / 100 + (shakeTicks > 0 ? shakeOffset : 0);
    }

    private static boolean isTarget(AnimatedSprite sprite) {
        return sprite != null && sprite.isCollidable() && (sprite.state == 1 || sprite.state == 2);
    }

    /**
     * Loads the images and the stage the first time, then starts a new game: the next ship in
     * turn (Battlefield, BattleScene, Stage), an empty view at the bottom of the stage and no score.
     */
    public void onEnter() {
        if (layout == null) {
            loadResources();
        }
        switch (games++ % 3) {
            case 0: player = new Battlefield(); break;
            case 1: player = new BattleScene(); break;
            default: player = new Stage(); break;
        }
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }
        for (int i = 0; i < bullets.length; i++) {
            bullets[i][4] = -1;
        }
        for (int i = 0; i < pickups.length; i++) {
            pickups[i][4] = 0;
        }
        // the score
        GameScene.score = 0;
        tick = 0;
        nextSpawn = 0;
        endTicks = 0;
        shakeTicks = 0;
        viewX = (Settings.scaledWidth - Settings.width) / 2 * 100;
        viewY = 0;
        state = 2;
    }

    /**
     * The play loop, 20 ticks a second; it ticks nothing while the pause overlay is open and ends
     * when UltraPhoenix.ready is set.
     */
    public void onResume() {
        while (!UltraPhoenix.ready) {
            long start = System.currentTimeMillis();
            if (!UltraPhoenix.running) {
                onUpdate();
            }
            UltraPhoenix.input.repaintIfVisible();
            UltraPhoenix.input.sleepUntil(start + 50, System.currentTimeMillis());
        }
    }

    /**
     * One tick: the view climbs, the ship steers, charges and fires, the stage spawns, and sprites,
     * bullets and items move and collide.
     */
    public void onUpdate() {
        ++tick;
        randomValue = random.nextInt();
        if (shakeTicks > 0) {
            --shakeTicks;
        }
        viewY -= SCROLL;
        player.posY -= SCROLL;
        steer();
        player.tick();
        spawn();
        for (int i = 0; i < sprites.length; i++) {
            AnimatedSprite sprite = sprites[i];
            if (sprite == null) {
                continue;
            }
            sprite.update();
            if (sprite.state == 4 || sprite.posY > viewY + (Settings.height + 100) * 100 || sprite.posY < viewY - 40000
                    || sprite.posX < -10000 || sprite.posX > (Settings.scaledWidth + 100) * 100) {
                sprites[i] = null;
            } else if (isTarget(sprite)) {
                int top = sprite.posY - sprite.drawHeight * 50;
                int bottom = sprite.posY + sprite.drawHeight * 50;
                int left = sprite.posX - sprite.drawWidth * 50;
                int right = sprite.posX + sprite.drawWidth * 50;
                player.checkPartCollision(sprite, top, bottom, left, right);
                player.attack(sprite, top, bottom, left, right);
                // Ground sprites (width 1) lie below the ship's flight.
                if (player.isInPlay() && sprite.width != 1) {
                    player.checkPlayerHit(sprite, top, bottom, left, right);
                }
            }
        }
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i][4] == -1) {
                continue;
            }
            bullets[i][0] += bullets[i][2] + bullets[i][5];
            bullets[i][1] += bullets[i][3] + bullets[i][6];
            if (!isOnScreen(bullets[i][0], bullets[i][1], 8, 8) || player.isInPlay() && player.handleTap(bullets[i][0], bullets[i][1])) {
                bullets[i][4] = -1;
            }
        }
        for (int i = 0; i < pickups.length; i++) {
            if (pickups[i][4] == 0) {
                continue;
            }
            pickups[i][0] += pickups[i][2];
            pickups[i][1] += pickups[i][3];
            if (pickups[i][1] > viewY + Settings.height * 100 + 1000 || player.isInPlay() && player.handleTouch(pickups[i][0], pickups[i][1], pickups[i][4])) {
                pickups[i][4] = 0;
            }
        }
        viewX = MathUtil.max(0, MathUtil.min((Settings.scaledWidth - Settings.width) * 100, player.posX - Settings.width * 50));
        // After the last ship is lost the scene runs on for three seconds.
        if (state == 2 && player.mode == 6) {
            state = 4;
        }
        if (state == 4 && ++endTicks > 60) {
            UltraPhoenix.ready = true;
        }
    }

    public void onPaint(Graphics g) {
        g.setColor(0, 0, 40);
        g.fillRect(0, 0, Settings.width, Settings.height);
        // ground sprites first, then the large and the small fliers
        for (int layer = 1; layer <= 3; layer++) {
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] != null && sprites[i].width == layer) {
                    sprites[i].render(g);
                }
            }
        }
        player.paint(g);
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i][4] != -1) {
                g.setColor(255, bullets[i][4] == 0 ? 255 : 128, 0);
                fillArc(g, bullets[i][0], bullets[i][1], 5, 5, 0, 360);
            }
        }
        for (int i = 0; i < pickups.length; i++) {
            if (pickups[i][4] != 0) {
                g.setColor(pickups[i][4] == 1 ? 0xff0000 : pickups[i][4] == 2 ? 0x00ff00 : 0x0080ff);
                fillArc(g, pickups[i][0], pickups[i][1], 9, 9, 0, 360);
            }
        }
        // The strip below the view: one square a ship left, one disc a charge, and the energy bar.
        // The score's figures come from the hidden font, so they stay absent.
        g.setColor(0, 0, 0);
        g.fillRect(0, Settings.height, Settings.width, HUD_HEIGHT);
        g.setColor(255, 255, 255);
        for (int i = 0; i < player.retries; i++) {
            g.fillRect(4 + i * 10, Settings.height + 6, 7, 7);
        }
        for (int i = 0; i < player.charges; i++) {
            g.fillArc(70 + i * 10, Settings.height + 6, 7, 7, 0, 360);
        }
        g.drawRect(Settings.width - 104, Settings.height + 6, 100, 7);
        g.fillRect(Settings.width - 104, Settings.height + 6, player.getEnergy() / 10, 7);
    }

    /**
     * The right soft key sets off a charge.
     */
    public void onKey(int keyCode, int gameAction) {
        if (keyCode == -22 && state == 2) {
            player.useCharge();
        }
    }

    /**
     * The left soft key always opens the pause overlay.
     */
    public boolean handleBack() {
        return true;
    }

    /**
     * Nothing of the scene's own stops when the phone pauses: the loop ticks nothing while the
     * pause overlay is open.
     */
    public void onPause() {
    }

    public void shutdown() {
        UltraPhoenix.ready = true;
    }

    /**
     * The arrows move the ship while it is in play. Holding fire charges; letting go with energy
     * starts the charged attack (mode 2).
     */
    private void steer() {
        boolean fire = InputController.fireHeld;
        if (player.isInPlay() && state == 2) {
            player.updateScale();
            int w = player.getWidth() * 50;
            int h = player.getHeight() * 50;
            // The held flags are permuted: rightHeld is up, upHeld down, downHeld left, leftHeld right.
            if (InputController.downHeld) {
                player.posX = MathUtil.max(viewX + w, player.posX - player.getScaleX());
            }
            if (InputController.leftHeld) {
                player.posX = MathUtil.min(viewX + Settings.width * 100 - w, player.posX + player.getScaleX());
            }
            if (InputController.rightHeld) {
                player.posY = MathUtil.max(viewY + h, player.posY - player.getScaleY());
            }
            if (InputController.upHeld) {
                player.posY = MathUtil.min(viewY + Settings.height * 100 - h, player.posY + player.getScaleY());
            }
            if (player.charging && !fire && player.mode == 1 && player.getEnergy() > 0) {
                player.mode = 2;
                player.active = true;
            }
        }
        player.charging = fire && state == 2;
    }

    /**
     * Creates the stage's sprites whose distance the view has climbed to.
     */
    private void spawn() {
        while (nextSpawn + 5 < layout.length && layout[nextSpawn] * 100 <= -viewY) {
            int x = layout[nextSpawn + 3] * 100;
            int y = viewY + layout[nextSpawn + 4] * 100;
            int kind = layout[nextSpawn + 2];
            int variant = layout[nextSpawn + 5];
            AnimatedSprite sprite = null;
            randomValue = random.nextInt();
            switch (layout[nextSpawn + 1]) {
                case 1: sprite = new Airship(kind, x, y); break;
                case 2: sprite = new Gunship(kind, x, y); break;
                case 3: sprite = new Interceptor(kind, x, y); break;
                case 4: sprite = new Rocket(kind, x, y, variant); break;
                case 5: sprite = new Bomb(kind, x, y, variant); break;
                case 6: sprite = new Spinner(kind, x, y, variant); break;
                case 7: sprite = new Walker(kind, x, y, variant); break;
                case 8: sprite = new Turret(kind, x, y, variant); break;
                case 9: sprite = new Turret2(kind, x, y); break;
                case 10: sprite = new Creature(kind, x, y); break;
                case 11: sprite = new Skier(kind, x, y); break;
                case 12: sprite = new Boss(kind, x, y); break;
                case 13: sprite = new Decor(kind, x, y); break;
            }
            for (int i = 0; i < sprites.length && sprite != null; i++) {
                if (sprites[i] == null) {
                    sprites[i] = sprite;
                    sprite = null;
                }
            }
            nextSpawn += 6;
        }
    }

    /**
     * One image a tick of the loading bar; a missing image stays null and is not drawn.
     */
    private Image load(String name) {
        resources.tick(1);
        return resources.loadImage("/" + name + ".png");
    }

    private void loadResources() {
        airshipImage = load("airship");
        backgroundImage = load("background");
        bossImage = load("ship1");
        bossLowerImage = load("boss_lower");
        bossUpperImage = load("boss_upper");
        effectImage = load("effect");
        explosionImage = load("explosion");
        flameImage = load("flame");
        gunshipImage = load("gunship");
        interceptorImage = load("interceptor");
        markerImage = load("marker");
        minionImage = load("minion");
        monsterImage = load("ship2");
        partsSprite = load("skier_parts");
        projectileImage = load("projectile");
        sheet = load("ship0");
        sideSheet = load("creature_side");
        skiSprite = load("ski");
        skierSprite = load("skier");
        sparkImage = load("spark");
        spinTurretImage = load("spin_turret");
        spinnerImage = load("spinner");
        spriteSheet = load("creature");
        tileImage = load("tile");
        tiles = load("band");
        turretFlashImage = load("turret_flash");
        turretGunImage = load("turret_gun");
        turretImage = load("turret");
        walkerEffectImage = load("walker_effect");
        walkerImage = load("walker");
        for (int i = 0; i < effectImages.length; i++) {
            effectImages[i] = load("shot" + i);
        }
        for (int i = 0; i < trailImages.length; i++) {
            trailImages[i] = load("trail" + i);
        }
        layout = parse(resources.readResource("/stage.txt", MAX_LAYOUT));
    }

    /**
     * The numbers of a text, skipping lines that start with '#'; a zero byte ends it.
     */
    private static int[] parse(byte[] text) {
        int[] numbers = new int[text.length / 2];
        int count = 0;
        for (int i = 0; i < text.length && text[i] != 0; i++) {
            if (text[i] == '#') {
                while (i + 1 < text.length && text[i + 1] != '\n' && text[i + 1] != 0) {
                    i++;
                }
            } else if (text[i] == '-' || text[i] >= '0' && text[i] <= '9') {
                int sign = text[i] == '-' ? -1 : 1;
                int value = text[i] == '-' ? 0 : text[i] - '0';
                while (i + 1 < text.length && text[i + 1] >= '0' && text[i + 1] <= '9') {
                    value = value * 10 + text[++i] - '0';
                }
                numbers[count++] = sign * value;
            }
        }
        int[] result = new int[count];
        System.arraycopy(numbers, 0, result, 0, count);
        return result;
    }
}
