/*
 * Base class for a player unit on a vertically scrolling field. The unit fires pooled shots,
 * collides with enemies, explodes and re-enters from below. Positions are kept at 100 times pixel
 * scale, so pixel offsets are multiplied by 100 and divided by 100 when passed to GameScene. The
 * unit's per-frame work is split across several calls: update moves shots, runs subclass hooks and
 * then the mode machine in updateState; animate launches new shots from sequences[phase][stage];
 * damageEnemies and tryActivate test hits against an enemy box; render draws the result. Each shot
 * slot holds a state (1 free, 2 flying, 3 hit flash), its position, and a flash frame in element
 * 5.
 */
package com.calvora.game.play;

import com.calvora.a.GameScene;
import com.calvora.game.enemy.GameObject;
import com.calvora.utility.FrameSequence;
import com.calvora.utility.GameData;
import com.calvora.utility.MathUtil;
import com.calvora.utility.Painter;

import javax.microedition.lcdui.Graphics;

public abstract class Tower {
	/**
	 * Five tilt sprites shared by all towers; drawIcon picks one by aim, and updateState advances
	 * all of them each update.
	 */
	public static FrameSequence[] effects = new FrameSequence[5];
	/**
	 * Shared sequences advanced in update only while level is above -1.
	 */
	public static FrameSequence[] projectiles = new FrameSequence[10];
	private int width;
	public int x;
	public int y;
	protected int prevX;
	protected int prevY;
	private int height;
	private int decay;
	/**
	 * Steering tilt, moved by 6 per update and clamped by updateState to plus or minus 9000/scale.
	 */
	protected int aim;
	private int boostRate;
	private int drainRate;
	private int activeTicks;
	/**
	 * Ranges from 0 to 1000; raised or drained by the rates above depending on mode and stage.
	 */
	private int energy;
	public boolean armed;
	private int stage2Decay;
	private int stage3Decay;
	private int iconFrame;
	/**
	 * Per spec, the current step in that spec's fire-pattern cycle of length specs[n][6].
	 */
	private int[] frameIndex;
	public boolean alerted;
	public boolean locked;
	/**
	 * Makes mode 5 run respawn once per entry; cleared during entry and set again when the unit
	 * reaches its place.
	 */
	private boolean needsRespawn;
	/**
	 * Mode values: 1 to 3 are in play, 4 is exploding, 5 and 6 are rising into view, and 7 is set
	 * once no lives remain.
	 */
	public int mode;
	public int type;
	protected boolean dirty;
	public int lives;
	public int stage;
	private int idleTicks;
	public int level;
	public int phase;
	/**
	 * One row per shot kind, read by index: 0 and 1 give the spawn offset, 2 the frame interval, 3
	 * the slot count, 4 and 5 the per-update motion, 6 the cycle length, 7 the fire bit pattern, 8
	 * the damage, 10 the height, and 12 the shape.
	 */
	private int[][] specs;
	/**
	 * Indexed [phase][stage] and holding spec indices; stage reaches 4, so each non-null phase
	 * entry needs five stage lists.
	 */
	private int[][][] sequences;
	private int[][][] slots;
	/**
	 * Point lists in pixels; points 0 to 3 must be the topmost, bottommost, leftmost and
	 * rightmost, because damageEnemies uses them as a bounding box.
	 */
	private int[][][] shapes;
	public int charges;
	public int dragState;
	public int dragX;
	public int dragY;
	public static final int[][] hitArea;
	private static final int[][] spotOffsets;
	private static final int[][] levelCodes;
	private static final int[][][] levelStats;
	private static final int[][][] upgradeStats;
	public boolean cooling;
	/**
	 * Static flag read at the start of most methods; each constructor inverts it when
	 * GameObject.debugFlag is nonzero. The comments here describe the paths taken while it is
	 * clear.
	 */
	public static boolean guard;
	private int lastShotTime;
	/**
	 * Base side length converted by 240/176; for example, size 22 gives 30.
	 */
	private int scale;
	/**
	 * At -1 no cooldown runs; otherwise it counts down once per update.
	 */
	private int cooldownTicks;

	/**
	 * The three decay arguments map in order to stage2Decay, stage3Decay and decay. Slots start at
	 * state 0, which animate never fills, so reset must run before any shot can fire.
	 */
	protected Tower(final int id, final int size, final int boost, final int drain, final int active, final int decay1,
			final int decay2, final int decay3, final int[][] specData, final int[][][] shapeData, final int[][][] seqData) {
		final boolean guardModel = Tower.guard;
		this.locked = false;
		this.cooling = false;
		this.dragState = -1;
		// Starts at 4 because the first mode-5 entry calls respawn, which takes one, leaving 3.
		this.lives = 4;
		this.needsRespawn = true;
		this.cooldownTicks = -1;
		this.type = id;
		this.scale = size * 240 / 176;
		this.width = size;
		this.height = size;
		this.boostRate = boost;
		this.drainRate = drain;
		this.activeTicks = active;
		this.stage2Decay = decay1;
		this.stage3Decay = decay2;
		this.decay = decay3;
		this.specs = specData;
		this.shapes = shapeData;
		this.sequences = seqData;
		// Mode 5 makes the first updates place the unit through respawn and lift it into view.
		this.mode = 5;
		// Measures the 300-frame gap between elite drops in damageTarget from creation.
		this.lastShotTime = GameScene.getFrameCount();
		this.level = -1;
		this.slots = new int[this.specs.length][][];
		this.frameIndex = new int[this.specs.length];
		for (int n = 0; n < this.slots.length; ++n) {
			this.slots[n] = new int[this.specs[n][3]][6];
			if (guardModel) {
				break;
			}
		}
		if (GameObject.debugFlag != 0) {
			Tower.guard = !guardModel;
		}
	}

	protected abstract void onInit();

	/**
	 * Body collision: ignored while cooling, dragging or in cheat mode. The enemy box must reach
	 * within 1000 horizontally and 1100 vertically of the centre. Then the eight spotOffsets
	 * points are tested, each dealing 10000 through damageTarget, and the first point that hits
	 * detonates the unit.
	 */
	public void tryActivate(final GameObject enemy, final int top, final int bottom, final int left, final int right) {
		final boolean guardModel = Tower.guard;
		if (!this.cooling && this.dragState <= -1 && !GameScene.cheatMode) {
			if (bottom < this.y - 1100) {
				return;
			}
			if (left > this.x + 1000) {
				return;
			}
			if (right < this.x - 1000) {
				return;
			}
			if (top > this.y + 1100) {
				return;
			}
			for (int n = 0; n < Tower.spotOffsets.length; ++n) {
				if (this.damageTarget(this.x + Tower.spotOffsets[n][0] * 100,
						this.y + Tower.spotOffsets[n][1] * 100, enemy, 10000)) {
					this.detonate();
					if (!guardModel) {
						return;
					}
				}
				if (guardModel) {
					break;
				}
			}
		}
	}

	/**
	 * Tests every flying shot against one enemy box. A hit turns the slot into a two-update flash
	 * and stops testing that shot's points. Once the enemy's health reaches 0 the whole scan ends,
	 * so a dead enemy takes no more damage this call.
	 */
	public void damageEnemies(final GameObject enemy, final int top, final int bottom, final int left, final int right) {
		for (int n = 0; n < this.specs.length; ++n) {
			for (int i = 0; i < this.specs[n][3]; ++i) {
				if (this.slots[n][i][0] == 2) {
					final int shape = this.specs[n][12];
					final int sx = this.slots[n][i][1];
					final int sy = this.slots[n][i][2];
					// quick bounds test against the shape's extreme points before testing each point
					if (sy + this.shapes[shape][0][1] * 100 <= bottom
							&& sx + this.shapes[shape][2][0] * 100 <= right
							&& sx + this.shapes[shape][3][0] * 100 >= left
							&& sy + this.shapes[shape][1][1] * 100 >= top) {
						for (int k = 0; k < this.shapes[this.specs[n][12]].length; ++k) {
							if (this.damageTarget(sx + this.shapes[shape][k][0] * 100,
									sy + this.shapes[shape][k][1] * 100, enemy, this.specs[n][8])) {
								this.slots[n][i][0] = 3;
								this.slots[n][i][5] = 0;
								if (enemy.health <= 0) {
									return;
								}
								break;
							}
						}
					}
				}
			}
		}
	}

	public int getWidth() {
		// At stage 4 in phase 0 the size shrinks to 80 percent; for example, 30 becomes 24.
		if (this.phase == 0 && this.stage == 4) {
			return this.width * 8 / 10;
		}
		return this.width;
	}

	public int getHeight() {
		if (this.phase == 0 && this.stage == 4) {
			return this.height * 8 / 10;
		}
		return this.height;
	}

	/**
	 * Pickup handling: the item is counted when the point lies in hitArea. Items 1 to 3 raise
	 * stage or level through advancePhase and switch phase to 0, 1 or 5. Item 4 adds a charge, and
	 * any other item is only counted.
	 */
	public boolean onTouch(final int x, final int y, final int item) {
		final boolean guardModel = Tower.guard;
		if (MathUtil.isPointInPolygon(x, y, this.x, this.y, Tower.hitArea)) {
			++GameScene.itemCounts[item];
			switch (item) {
			case 1: {
				this.advancePhase();
				this.phase = 0;
				if (!guardModel) {
					break;
				}
			}
			case 2: {
				this.advancePhase();
				this.phase = 1;
				if (!guardModel) {
					break;
				}
			}
			case 3: {
				this.advancePhase();
				this.phase = 5;
				if (!guardModel) {
					break;
				}
			}
			case 4: {
				++this.charges;
				break;
			}
			}
			return true;
		}
		return false;
	}

	/**
	 * Detonates the unit when the point lies in hitArea, unless it is cooling or cheat mode is on.
	 */
	public boolean tap(final int x, final int y) {
		if (!this.cooling && !GameScene.cheatMode) {
			if (!MathUtil.isPointInPolygon(x, y, this.x, this.y, Tower.hitArea)) {
				return false;
			}
			this.detonate();
			return true;
		}
		return false;
	}

	public abstract void attack(final GameObject enemy, final int top, final int bottom, final int left, final int right);

	public boolean isActive() {
		return this.mode == 1 || this.mode == 2 || this.mode == 3;
	}

	/**
	 * The base is drawn only while dragging. Shots and flashes come before the overlay, then the
	 * tilt icon in modes 1, 2, 3, 5 and 6, or the explosion in mode 4; mode 7 adds neither.
	 */
	public final void render(final Graphics g) {
		if (this.dragState > -1) {
			this.drawBase(g);
		}
		this.drawSlots(g);
		this.drawOverlay(g);
		switch (this.mode) {
		case 1:
		case 2:
		case 3:
		case 5:
		case 6: {
			this.drawIcon(g);
			if (!Tower.guard) {
				return;
			}
		}
		case 4: {
			this.drawExplosion(g);
			break;
		}
		}
	}

	/**
	 * Frees every slot and restarts pattern cycles before the subclass reinitialises, so onInit
	 * sees empty slots.
	 */
	public final void reset() {
		this.resetSlots();
		this.onInit();
	}

	/**
	 * Records the position as of this call in prevX and prevY. Diagonal input shrinks the size by
	 * about 1/sqrt(2); for example, scale 30 gives 30*100/141 = 21. Otherwise the full scale is
	 * restored.
	 */
	public void updateScale(final boolean up, final boolean down, final boolean left, final boolean right) {
		this.prevX = this.x;
		this.prevY = this.y;
		if (up && (left || right) || down && (left || right)) {
			this.width = this.scale * 100 / 141;
			this.height = this.scale * 100 / 141;
			if (!Tower.guard) {
				return;
			}
		}
		this.width = this.scale;
		this.height = this.scale;
	}

	public void animate() {
		final boolean guardModel = Tower.guard;
		// A phase beyond sequences or with a null entry launches nothing, but onAnimate still
		// runs.
		if (this.phase < this.sequences.length && this.sequences[this.phase] != null) {
			for (int i = 0; i < this.sequences[this.phase][this.stage].length; ++i) {
				final int spec = this.sequences[this.phase][this.stage][i];
				if (guardModel) {
					return;
				}
				// Each spec fires only on frames that are multiples of specs[spec][2], and uses at
				// most one free slot per such frame.
				if (GameScene.getFrameCount() % this.specs[spec][2] == 0) {
					for (int j = 0; j < this.specs[spec][3]; ++j) {
						if (this.slots[spec][j][0] == 1) {
							// bit pattern in spec[7] decides which steps of the cycle fire
							if ((this.specs[spec][7] >> 30 - this.frameIndex[spec] & 1) != 0) {
								this.slots[spec][j][0] = 2;
								this.slots[spec][j][1] = this.x + this.specs[spec][0];
								this.slots[spec][j][2] = this.y + this.specs[spec][1];
							}
							// The step advances even on a silent step, but only when a free slot
							// exists, so a full pool pauses the pattern.
							this.frameIndex[spec] = (this.frameIndex[spec] + 1) % this.specs[spec][6];
							break;
						}
					}
				}
			}
		}
		this.onAnimate();
		this.dirty = true;
	}

	protected abstract void onAnimate();

	/**
	 * Allowed in modes 1, 2 and 5 with a charge in hand and no drag running; cheat mode refunds
	 * the charge. The drop target starts 16000 (160 pixels) above the unit.
	 */
	public void startDrag() {
		if ((this.mode == 1 || this.mode == 2 || this.mode == 5) && this.charges > 0 && this.dragState == -1) {
			--this.charges;
			if (GameScene.cheatMode) {
				++this.charges;
			}
			this.dragState = 0;
			this.dragX = this.x;
			this.dragY = this.y - 16000;
			GameData.nop();
			GameScene.playSfx(1);
		}
	}

	/**
	 * Order matters: shots move and the subclass refreshes before drag handling, and the mode
	 * machine runs last, on the positions already updated.
	 */
	public final void update(final boolean left, final boolean right) {
		final boolean guardModel = Tower.guard;
		this.dirty = false;
		refresh: {
			if (this.level > -1) {
				for (int n = 0; n < Tower.projectiles.length; ++n) {
					Tower.projectiles[n].advance();
					if (guardModel) {
						break refresh;
					}
				}
			}
			this.moveSlots();
			this.onRefresh(left, right);
		}
		// While a drag runs, bullets are cleared and onDrop is called on every update.
		if (this.dragState > -1) {
			GameScene.clearBullets();
			this.onDrop();
		}
		this.updateState(left, right);
	}

	/**
	 * Stage climbs from 0 to 4; after that each call raises level instead, stopping at 9. From
	 * level -1, ten calls reach 9, a damage bonus of 130 percent.
	 */
	public final void advancePhase() {
		if (this.stage == 4) {
			if (this.level >= 9) {
				return;
			}
			++this.level;
			if (!Tower.guard) {
				return;
			}
		}
		++this.stage;
	}

	protected abstract void onRefresh(final boolean left, final boolean right);

	protected abstract void onDrop();

	protected abstract void drawBase(final Graphics g);

	protected abstract void drawUnit(final Graphics g, final int sx, final int sy, final int frame);

	protected abstract void drawOverlay(final Graphics g);

	protected abstract void drawSlot(final Graphics g, final int sx, final int sy, final int shape);

	/**
	 * Returns whether the point lies in the target's hit boxes and, if so, applies the damage.
	 * Level scales damage by (3*(level+1)+100)/100 with integer division; for example, 100 at
	 * level 2 becomes 109. Cheat mode multiplies it by 10.
	 */
	protected boolean damageTarget(final int sx, final int sy, final GameObject target, int damage) {
		final boolean guardModel = Tower.guard;
		if (!MathUtil.isPointInPolygon(sx, sy, target.posX, target.posY, target.getHitBoxes())) {
			return false;
		}
		if (this.level > -1) {
			damage = damage * (3 * (this.level + 1) + 100) / 100;
		}
		if (GameScene.cheatMode) {
			damage *= 10;
		}
		target.health -= damage;
		if (target.health <= 0) {
			target.state = 3;
		}
		// A surviving elite triggers a drop with chance 1 in (health*50/maxHealth + 3), so 1 in 53
		// at full health and 1 in 3 near death. The drop lands at the hit x within the top third
		// of the target, so target height must be at least 3.
		if (target.health > 0 && target.elite && GameScene.nextRandom()
				% (target.health * 50 / target.maxHealth + 3) == 0) {
			// Before stage 4, and at least 300 frames after the last such drop, kind 20480 is
			// chosen 1 time in 4 and kind 24576 otherwise. All other cases give kind 0.
			if (this.stage < 4 && GameScene.getFrameCount() - this.lastShotTime > 300) {
				if (GameScene.nextRandom() % 4 == 0) {
					GameScene.addEnemy(sx / 100,
							target.posY / 100 + GameScene.getRandomSeed() % (target.height * 1 / 3), 3968, 20480);
					if (guardModel) {
						GameScene.addEnemy(sx / 100,
								target.posY / 100 + GameScene.getRandomSeed() % (target.height * 1 / 3), 3968, 24576);
					}
				} else {
					GameScene.addEnemy(sx / 100,
							target.posY / 100 + GameScene.getRandomSeed() % (target.height * 1 / 3), 3968, 24576);
				}
				this.lastShotTime = GameScene.getFrameCount();
				if (guardModel) {
					GameScene.addEnemy(sx / 100,
							target.posY / 100 + GameScene.getRandomSeed() % (target.height * 1 / 3), 3968, 0);
				}
			} else {
				GameScene.addEnemy(sx / 100,
						target.posY / 100 + GameScene.getRandomSeed() % (target.height * 1 / 3), 3968, 0);
			}
		}
		target.resetFrame();
		return true;
	}

	/**
	 * Enters mode 4 with the explosion at frame 0 and energy cleared, then emits effects 1 to 6 at
	 * the unit before the subclass reinitialises.
	 */
	private void detonate() {
		final boolean guardModel = Tower.guard;
		this.mode = 4;
		this.energy = 0;
		this.alerted = false;
		this.iconFrame = 0;
		GameScene.addEnemy(this.x / 100, this.y / 100, 3968, 0);
		for (int n = 1; n < 7; ++n) {
			GameScene.addEffect(this.x, this.y, n);
			if (guardModel) {
				return;
			}
		}
		this.onInit();
	}

	private void drawExplosion(final Graphics g) {
		final boolean guardModel = Tower.guard;
		// Frame 0 is a 13-pixel disc; the rings widen each frame up to two orange rings of 41 and
		// 43 pixels at frame 5. updateState advances the frame every third frame, so the explosion
		// lasts about 18 frames.
		switch (this.iconFrame) {
		case 0: {
			g.setColor(249, 255, 251);
			g.fillArc(GameScene.toScreenX(this.x) - 6, GameScene.toScreenY(this.y) - 6,
					13, 13, 0, 360);
			g.setColor(255, 210, 0);
			g.drawArc(GameScene.toScreenX(this.x) - 7, GameScene.toScreenY(this.y) - 7,
					15, 15, 0, 360);
			if (!guardModel) {
				return;
			}
		}
		case 1: {
			g.setColor(249, 255, 251);
			g.fillArc(GameScene.toScreenX(this.x) - 9, GameScene.toScreenY(this.y) - 9,
					19, 19, 0, 360);
			g.setColor(255, 241, 173);
			g.drawArc(GameScene.toScreenX(this.x) - 10, GameScene.toScreenY(this.y)
					- 10, 21, 21, 0, 360);
			g.setColor(255, 210, 0);
			g.drawArc(GameScene.toScreenX(this.x) - 11, GameScene.toScreenY(this.y)
					- 11, 23, 23, 0, 360);
			if (!guardModel) {
				break;
			}
		}
		case 2: {
			g.setColor(249, 255, 251);
			g.fillArc(GameScene.toScreenX(this.x) - 12, GameScene.toScreenY(this.y)
					- 12, 25, 25, 0, 360);
			g.setColor(255, 241, 173);
			g.drawArc(GameScene.toScreenX(this.x) - 13, GameScene.toScreenY(this.y)
					- 13, 27, 27, 0, 360);
			g.setColor(255, 210, 0);
			g.drawArc(GameScene.toScreenX(this.x) - 14, GameScene.toScreenY(this.y)
					- 14, 29, 29, 0, 360);
			g.drawArc(GameScene.toScreenX(this.x) - 15, GameScene.toScreenY(this.y)
					- 15, 31, 31, 0, 360);
			g.drawArc(GameScene.toScreenX(this.x) - 16, GameScene.toScreenY(this.y)
					- 16, 33, 33, 0, 360);
			if (!guardModel) {
				break;
			}
		}
		case 3: {
			g.setColor(255, 210, 0);
			g.drawArc(GameScene.toScreenX(this.x) - 17, GameScene.toScreenY(this.y)
					- 17, 35, 35, 0, 360);
			g.drawArc(GameScene.toScreenX(this.x) - 18, GameScene.toScreenY(this.y)
					- 18, 37, 37, 0, 360);
			g.drawArc(GameScene.toScreenX(this.x) - 19, GameScene.toScreenY(this.y)
					- 19, 39, 39, 0, 360);
			if (!guardModel) {
				break;
			}
		}
		case 4: {
			g.setColor(255, 210, 0);
			g.drawArc(GameScene.toScreenX(this.x) - 17, GameScene.toScreenY(this.y)
					- 17, 35, 35, 0, 360);
			g.drawArc(GameScene.toScreenX(this.x) - 18, GameScene.toScreenY(this.y)
					- 18, 37, 37, 0, 360);
			g.drawArc(GameScene.toScreenX(this.x) - 19, GameScene.toScreenY(this.y)
					- 19, 39, 39, 0, 360);
			g.setColor(255, 136, 0);
			g.drawArc(GameScene.toScreenX(this.x) - 20, GameScene.toScreenY(this.y)
					- 20, 41, 41, 0, 360);
			g.drawArc(GameScene.toScreenX(this.x) - 21, GameScene.toScreenY(this.y)
					- 21, 43, 43, 0, 360);
			if (!guardModel) {
				break;
			}
		}
		case 5: {
			g.setColor(255, 136, 0);
			g.drawArc(GameScene.toScreenX(this.x) - 20, GameScene.toScreenY(this.y)
					- 20, 41, 41, 0, 360);
			g.drawArc(GameScene.toScreenX(this.x) - 21, GameScene.toScreenY(this.y)
					- 21, 43, 43, 0, 360);
			break;
		}
		}
	}

	private void drawIcon(final Graphics g) {
		final boolean guardModel = Tower.guard;
		// blinks while entering or while cooling down
		if ((this.mode == 5 || this.cooling) && GameScene.getFrameCount() % 8 / 4 == 0) {
			return;
		}
		int id = 2;
		// The limit depends on scale; for example, scale 30 gives 300. At or past the limit the
		// fully tilted sprite 0 or 4 is drawn, smaller tilts use 1 or 3, and zero uses 2.
		if (this.aim <= -(9000 / this.scale)) {
			id = 0;
			if (!guardModel) {
				Painter.draw(g, GameScene.spriteSheets, Tower.effects[id],
						GameScene.toScreenX(this.x), GameScene.toScreenY(this.y));
				return;
			}
		}
		if (this.aim >= 9000 / this.scale) {
			id = 4;
			if (!guardModel) {
				Painter.draw(g, GameScene.spriteSheets, Tower.effects[id],
						GameScene.toScreenX(this.x), GameScene.toScreenY(this.y));
				return;
			}
		}
		if (this.aim < 0) {
			id = 1;
			if (!guardModel) {
				Painter.draw(g, GameScene.spriteSheets, Tower.effects[id],
						GameScene.toScreenX(this.x), GameScene.toScreenY(this.y));
				return;
			}
		}
		if (this.aim > 0) {
			id = 3;
		}
		Painter.draw(g, GameScene.spriteSheets, Tower.effects[id],
				GameScene.toScreenX(this.x), GameScene.toScreenY(this.y));
	}

	private void drawSlots(final Graphics g) {
		for (int n = 0; n < this.specs.length; ++n) {
			for (int i = 0; i < this.specs[n][3]; ++i) {
				if (this.slots[n][i][0] == 2) {
					// Flying shots are clipped to the screen, while hit flashes are drawn at their
					// frame regardless.
					if (GameScene.isOnScreen(this.slots[n][i][1], this.slots[n][i][2], 6, 18)) {
						this.drawSlot(g, this.slots[n][i][1], this.slots[n][i][2],
								this.specs[n][12]);
					}
					continue;
				}
				if (this.slots[n][i][0] == 3) {
					this.drawUnit(g, this.slots[n][i][1], this.slots[n][i][2],
							this.slots[n][i][5]);
				}
			}
		}
	}

	/**
	 * Uses a life and moves the unit to a fixed point relative to the camera. Tilt, stage, level
	 * and energy return to their starting values, and charges are refilled to 3.
	 */
	private void respawn() {
		--this.lives;
		this.x = GameScene.getCameraX() + 12000;
		this.y = GameScene.getCameraY() + 34200;
		this.aim = 0;
		this.armed = false;
		this.stage = 0;
		this.level = -1;
		this.energy = 0;
		this.idleTicks = 0;
		this.charges = 3;
	}

	private void resetSlots() {
		final boolean guardModel = Tower.guard;
		for (int n = 0; n < this.specs.length; ++n) {
			this.frameIndex[n] = 0;
			for (int i = 0; i < this.specs[n][3]; ++i) {
				this.slots[n][i][0] = 1;
				if (guardModel) {
					break;
				}
			}
			if (guardModel) {
				break;
			}
		}
	}

	private void updateState(final boolean left, final boolean right) {
		final boolean guardModel = Tower.guard;
		cooldown: {
			for (int n = 0; n < Tower.effects.length; ++n) {
				Tower.effects[n].advance();
				if (guardModel) {
					break cooldown;
				}
			}
			// Starting from 60, cooling clears on the 61st update, when the count passes below
			// zero.
			if (this.cooldownTicks > -1) {
				--this.cooldownTicks;
				if (this.cooldownTicks < 0) {
					this.cooling = false;
				}
			}
		}
		// Left takes precedence: if it is held, right is ignored even when left is at its limit.
		// The return toward 0 only runs with neither held.
		steer: if (this.mode == 1 || this.mode == 2 || this.mode == 3) {
			if (left) {
				if (this.aim <= -(9000 / this.scale)) {
					break steer;
				}
				this.aim -= 6;
				if (!guardModel) {
					break steer;
				}
			}
			if (right) {
				if (this.aim >= 9000 / this.scale) {
					break steer;
				}
				this.aim += 6;
				if (!guardModel) {
					break steer;
				}
			}
			// drift back to the centre when no direction is held
			if (this.aim > 0) {
				this.aim -= 6;
				if (!guardModel) {
					break steer;
				}
			}
			if (this.aim < 0) {
				this.aim += 6;
			}
		}
		switch (this.mode) {
		case 1: {
			// While armed from stage 2 up, energy rises and is capped at 1000; otherwise it drains
			// and is floored at 0.
			if (this.armed && this.stage >= 2) {
				this.energy += this.boostRate;
				if (this.energy <= 1000) {
					return;
				}
				this.energy = 1000;
				if (!guardModel) {
					return;
				}
			}
			this.energy -= this.drainRate;
			if (this.energy >= 0) {
				return;
			}
			this.energy = 0;
			if (!guardModel) {
				return;
			}
		}
		case 2: {
			// The drain rate depends on stage. When energy runs out, the unit waits in mode 3 with
			// alerted cleared.
			if (this.stage == 2) {
				this.energy -= this.stage2Decay;
				if (guardModel) {
					this.energy -= this.decay;
				}
			} else if (this.stage == 3) {
				this.energy -= this.stage3Decay;
				if (guardModel) {
					this.energy -= this.decay;
				}
			} else {
				this.energy -= this.decay;
			}
			if (this.energy >= 0) {
				return;
			}
			this.energy = 0;
			this.alerted = false;
			this.mode = 3;
			this.idleTicks = 0;
			if (!guardModel) {
				return;
			}
		}
		case 3: {
			// Returns to mode 1 after activeTicks+1 updates; for example, with 30 it takes 31.
			++this.idleTicks;
			if (this.idleTicks <= this.activeTicks) {
				return;
			}
			this.mode = 1;
			if (!guardModel) {
				return;
			}
		}
		case 4: {
			if (GameScene.getFrameCount() % 3 != 0) {
				return;
			}
			++this.iconFrame;
			if (this.iconFrame <= 5) {
				return;
			}
			// After the explosion the unit re-enters from below if lives remain; otherwise it
			// stays in mode 7.
			if (this.lives > 0) {
				this.mode = 5;
				this.y = GameScene.getCameraY() + 34200;
				if (!guardModel) {
					return;
				}
			}
			this.mode = 7;
			if (!guardModel) {
				return;
			}
		}
		case 5: {
			// Rises 100 per update until y < cameraY+29800; from the respawn height of
			// cameraY+34200 that takes 45 updates. The unit then plays with a 60-update cooling
			// blink.
			if (this.needsRespawn) {
				this.respawn();
				this.needsRespawn = false;
			}
			this.y -= 100;
			if (this.y + 2200 >= GameScene.getCameraY() + 32000) {
				return;
			}
			this.mode = 1;
			this.needsRespawn = true;
			this.cooling = true;
			this.cooldownTicks = 60;
			if (!guardModel) {
				return;
			}
		}
		case 6: {
			// Same rise as mode 5, but without respawn or cooldown.
			this.y -= 100;
			if (this.y + 2200 < GameScene.getCameraY() + 32000) {
				this.mode = 1;
				this.needsRespawn = true;
			}
			break;
		}
		}
	}

	/**
	 * Flying shots move by their spec motion less the scroll speed and are freed once they pass
	 * above the camera. The margin is half the spec height with integer division, so height 9
	 * gives 400. Hit flashes are freed after two updates.
	 */
	private void moveSlots() {
		for (int n = 0; n < this.specs.length; ++n) {
			for (int i = 0; i < this.specs[n][3]; ++i) {
				if (this.slots[n][i][0] == 2) {
					this.slots[n][i][1] += this.specs[n][4];
					this.slots[n][i][2] += this.specs[n][5] - GameScene.scrollSpeed;
					if (this.slots[n][i][2] + this.specs[n][10] / 2 * 100 < GameScene.getCameraY()) {
						this.slots[n][i][0] = 1;
					}
					continue;
				}
				if (this.slots[n][i][0] == 3) {
					++this.slots[n][i][5];
					if (this.slots[n][i][5] >= 2) {
						this.slots[n][i][0] = 1;
					}
				}
			}
		}
	}

	static {
		// Triangle with its apex at (0,-7) and base corners at (-10,9) and (10,9), used for
		// pickups and taps.
		hitArea = new int[][] { { 0, -7 }, { -10, 9 }, { 10, 9 } };
		// Eight points across the body that tryActivate scales by 100 and tests against an enemy.
		spotOffsets = new int[][] { { 0, -10 }, { -1, -3 }, { 2, 1 }, { -5, 3 }, { 7, 5 }, { -10, 8 },
				{ 10, 9 }, { 0, 9 } };
		levelCodes = new int[][] { { 0, 2, 2, 1, 1 }, { 2, 0, 4, 1, 3 }, { 2, 0, 4, 1, 3 } };
		levelStats = new int[][][] {
				{ { 45, 16, 3, 5, 4, 20 }, { 45, 16, 3, 5, 7, 21 }, { 45, 16, 3, 5, 11, 21 },
						{ 45, 16, 3, 5, 14, 20 } },
				{ { 45, 18, 3, 3, 4, 20 }, { 45, 18, 3, 3, 7, 21 }, { 45, 18, 3, 3, 11, 21 },
						{ 45, 18, 3, 3, 14, 20 } },
				{ { 45, 16, 3, 5, 5, 20 }, { 45, 16, 3, 5, 8, 21 }, { 45, 16, 3, 5, 10, 21 },
						{ 45, 16, 3, 5, 13, 20 } },
				{ { 45, 18, 3, 3, 5, 20 }, { 45, 18, 3, 3, 8, 21 }, { 45, 18, 3, 3, 10, 21 },
						{ 45, 18, 3, 3, 13, 20 } },
				{ { 45, 16, 3, 5, 6, 20 }, { 45, 16, 3, 5, 9, 21 }, { 45, 16, 3, 5, 12, 20 } },
				{ { 45, 18, 3, 3, 6, 20 }, { 45, 18, 3, 3, 9, 21 }, { 45, 18, 3, 3, 12, 20 } } };
		upgradeStats = new int[][][] { { { 45, 21, 3, 8, 4, 20 }, { 45, 21, 3, 8, 7, 21 }, { 45, 21, 3, 8, 11, 21 },
				{ 45, 21, 3, 8, 14, 20 } },
				{ { 45, 23, 3, 6, 4, 20 }, { 45, 23, 3, 6, 7, 21 }, { 45, 23, 3, 6, 11, 21 },
						{ 45, 23, 3, 6, 14, 20 } } };
	}
}
