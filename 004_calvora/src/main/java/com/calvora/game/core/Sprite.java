/*
 * Base class for game sprites: it holds position, motion, life and a death state machine. Each
 * tick, update() moves the sprite, letting impulses queued by addVelocity replace the plain drift
 * for that tick. It then calls the subclass step(), plays any started animation tracks and moves
 * state from 1 to 2, then 3, then 4 or 5. draw() uses that state to choose between the subclass
 * paint(), fixed death images and the debris drawn by drawParts. The static
 * RotatingSprite.debugFlag and toggled are shared by every instance and change which branches run.
 */
package com.calvora.game.core;

import com.calvora.Scene;
import com.calvora.UltraPhoenix;
import com.calvora.tables.Game;
import com.calvora.utility.MathUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite {
	/**
	 * Incremented once per constructor call, so each sprite gets a distinct instanceId in creation
	 * order.
	 */
	public static int instanceCount = 0;
	public int type;
	public int cameraX;
	public int scoreBonus;
	public int posX;
	public int posY;
	protected int angle;
	protected int strength;
	public int dampingY;
	public int dampingX;
	private int mass;
	protected int endTick;
	protected int duration;
	public int lifeSpan;
	public int life;
	protected int frameSet;
	protected int frameTick;// 仅仅负责帧动画计时使用
	protected int[][] frameBounds;
	protected int[][][] animTracks;
	protected int[][][] spriteParts;
	private boolean hasShadow;
	protected boolean elevated;
	/** 初始为1，血量低于三分之一为2，血量为零为3，死亡计时结束后为4或5 */
	public int state;
	public int effectId;// 死亡后生成的效果
	protected int elapsed;// 死亡之后计时
	protected int spawnType;
	public int instanceId;
	protected int stunTimer;// 每帧递减至0，配合state==1或state==2之时使用
	protected int phase;
	/**
	 * Per-track tick counters; -1 marks a track as idle until tryStartTrack sets it to 0.
	 */
	private int[] trackTimers;
	/**
	 * Per-track value added to every part angle that advanceTracks draws.
	 */
	private int[] trackOffsets;
	/**
	 * Impulses summed by addVelocity; update() consumes them and zeroes them only while state is 1
	 * or 2.
	 */
	private int pendingDx;
	private int pendingDy;

	public Sprite(int type, int cameraX, int scoreBonus, int posX, int posY,
			int angle, int strength, int dampingY, int dampingX, int mass, int endTick, int duration,
			int lifeSpan, int[][] frameBounds, int[][][] animTracks,
			int[][][] spriteParts, boolean hasShadow, boolean elevated) {
		effectId = 0;
		elapsed = 0;
		stunTimer = 0;
		phase = 3;
		pendingDx = 0;
		pendingDy = 0;
		this.type = type;
		this.cameraX = cameraX;
		this.scoreBonus = scoreBonus;
		this.posX = posX;
		this.posY = posY;
		this.angle = angle;
		this.strength = strength;
		this.dampingY = dampingY;
		this.dampingX = dampingX;
		this.mass = mass;
		this.endTick = endTick;
		this.duration = duration;
		this.lifeSpan = lifeSpan;
		// Life starts full, so the thresholds in update() are measured against lifeSpan.
		life = lifeSpan;
		this.frameBounds = frameBounds;
		this.animTracks = animTracks;
		this.spriteParts = spriteParts;
		this.hasShadow = hasShadow;
		this.elevated = elevated;
		instanceId = instanceCount++;
		state = 1;
		// With animTracks null the timer and offset arrays stay null, so resetTracks and
		// tryStartTrack must not be called.
		if (this.animTracks != null) {
			trackOffsets = new int[this.animTracks.length];
			trackTimers = new int[this.animTracks.length];
			for (int i = 0; i < this.animTracks.length; i++) {
				trackTimers[i] = -1;
				if (RotatingSprite.debugFlag) {
					toggled = !toggled;
					break;
				}
			}
		}
	}

	public final void onIdle() {
		return;
	}

	/**
	 * State 4 matches no branch, so such a sprite draws nothing.
	 */
	public final void draw(Graphics graphics) {
		do {
			if (state == 1 || state == 2 || state == 5) {
				paint(graphics);
				if (!RotatingSprite.debugFlag) break;
			}
			// While dying, the subclass paint() runs until elapsed reaches duration. After that,
			// types 1 to 3 draw a fixed sheet region and type 25 a rotated image. Debris is drawn
			// on top in both cases.
			if (state == 3) {
				do {
					if (elapsed < duration) {
						paint(graphics);
						if (!RotatingSprite.debugFlag) break;
					}
					if (type == 1 || type == 2 || type == 3) {
						Game.drawImageRegion(graphics, Game.spriteSheet,
								posX, posY, 0, 50, 25, 24);
						if (!RotatingSprite.debugFlag) break;
					}
					if (type == 25) {
						Game.drawRotated(graphics, Game.spriteSheet, posX,
								posY, 3, 0, 1, dampingY, dampingX);
					}
				} while (false);
				if (state == 3) {
					drawParts(graphics, posX, posY);
				}
			}
		} while (false);
	}

	public final void update() {
		do {
			int i = 0;
			int i1;
			do {
				// An impulse is treated as energy. i1 is the current x speed, counted only while
				// stunned in state 1 or 2, else 0. Energy i1²·dampingX·mass/2 plus pendingDx is
				// turned back into a speed by sqrt(2E/(dampingX·mass)), keeping the sign. Example:
				// i1 0, dampingX 1, mass 2, pendingDx 9 gives i2 9, then sqrt(2·9/1/2) = sqrt(9),
				// a step of 3 if MathUtil.sqrt returns the integer root.
				if (pendingDx != 0) {
					if ((state == 1 || state == 2) && stunTimer > 0) {
						i1 = strength * MathUtil.cos(angle) / 10000;
					} else {
						i1 = 0;
					}
					int i2 = i1 * i1 * dampingX * mass / 2 + pendingDx;
					do {
						if (i2 > 0) {
							i = MathUtil.sqrt(2 * i2 / dampingX / mass);
							if (!RotatingSprite.debugFlag) break;
						}
						if (i2 < 0) {
							i = -MathUtil.sqrt(-2 * i2 / dampingX / mass);
							if (RotatingSprite.debugFlag) {
								i = 0;
							}
						} else {
							i = 0;
						}
					} while (false);
					posX += i;
					if (RotatingSprite.debugFlag) {
						posX += strength * MathUtil.cos(angle) / 10000;
					}
				} else {
					// Without an impulse the sprite drifts by strength along angle, with the cos
					// product divided by 10000.
					posX += strength * MathUtil.cos(angle) / 10000;
				}
				// Same energy conversion as for x, using dampingY and pendingDy.
				if (pendingDy != 0) {
					if ((state == 1 || state == 2) && stunTimer > 0) {
						i1 = strength * MathUtil.sin(angle) / 10000;
					} else {
						// 从静止开始
						i1 = 0;
					}
					int i3 = i1 * i1 * dampingY * mass / 2 + pendingDy;
					do {
						if (i3 > 0) {
							i = MathUtil.sqrt(2 * i3 / dampingY / mass);
							if (!RotatingSprite.debugFlag) break;
						}
						if (i3 < 0) {
							i = -MathUtil.sqrt(-2 * i3 / dampingY / mass);
							if (RotatingSprite.debugFlag) {
								i = 0;
							}
						} else {
							i = 0;
						}
					} while (false);
					posY += i;
					if (RotatingSprite.debugFlag) {
						posY += strength * MathUtil.sin(angle) / 10000;
					}
				} else {
					posY += strength * MathUtil.sin(angle) / 10000;
				}
				// Elevated sprites and types 26 to 28 also rise by 100 every tick, in every state.
				if (elevated || type == 26 || type == 27 || type == 28) {
					posY -= 100;
				}
				if (stunTimer > 0) {
					stunTimer -= 1;
				}
				// step() runs before the impulses are cleared, so it still sees them. In states 3
				// to 5 they are not cleared and keep being applied each tick.
				if (state == 1 || state == 2) {
					frameTick += 1;
					step();
					pendingDx = 0;
					pendingDy = 0;
				}
				// Tracks play only while alive and before any death tick has been counted.
				if ((state == 1 || state == 2) && elapsed == 0) {
					advanceTracks(posX, posY, spawnType, trackTimers,
							trackOffsets, animTracks);
				}
				// The cases fall through. With lifeSpan 60, state 1 turns to 2 once life drops
				// below 20 and phase becomes 3. In state 2, life 0 or less turns to state 3, and
				// life below 10 sets phase 2. With debugFlag off each transition ends the switch,
				// so the next check waits for the next tick.
				switch (state) {
					case 1 : {
						if (life < lifeSpan / 3) {
							state = 2;
							phase = 3;
							if (RotatingSprite.debugFlag) {

							} else {
								break;
							}
						} else {
							break;
						}
					}
					case 2 : {
						if (life <= 0) {
							state = 3;// 死亡状态
							if (RotatingSprite.debugFlag) {

							} else {
								break;
							}
						}
						if (life >= lifeSpan * 1 / 6) {
							break;
						}
						phase = 2;
						if (RotatingSprite.debugFlag) {

						} else {
							break;
						}
					}
					// Runs once per tick while dying. scoreBonus is added to Scene.pageState only
					// on the first death tick, while elapsed is still 0.
					case 3 : {
						if (elapsed == 0) {
							Scene.pageState += scoreBonus;
						}
						elapsed += 1;
						// Types 26 to 28 lose 3 strength per tick while more than 3 remains, so
						// their drift slows but never reaches 0.
						if ((type == 26 || type == 27 || type == 28)
								&& strength > 0 && strength - 3 > 0) {
							strength -= 3;
						}
						// The effect spawns once, on the tick elapsed equals duration. Example:
						// duration 10 spawns at tick 10, and endTick 30 ends dying at tick 30.
						if (elapsed == duration && effectId != 0) {
							Game.spawnEffect(
									posX,
									posY,
									effectId,
									MathUtil.toFixed(Game.seedBase
											* MathUtil.scaleOf(strength) % 5
											+ 10),
									MathUtil.scaleOf(strength));
						}
						if (elapsed != endTick) {
							break;
						}
						// Types 1, 2, 3 and 25 finish in state 5, which draw() still paints; other
						// types finish in state 4, which draws nothing.
						if (type == 1 || type == 2 || type == 3 || type == 25) {
							state = 5;
							if (RotatingSprite.debugFlag) {
								state = 4;
							}
						} else {
							state = 4;
						}
						if (type == 26 || type == 27 || type == 28) {
							UltraPhoenix.active = true;
							if (RotatingSprite.debugFlag) {

							} else {
								break;
							}
						} else {
							break;
						}
					}
					// Zeroing strength stops the angle drift, so a finished sprite stays put apart
					// from the elevated rise.
					case 5 : {
						strength = 0;
					}
				}
			} while (false);
			// Each update() ends by flipping the shared debugFlag whenever toggled is true.
			if (toggled) {
				RotatingSprite.debugFlag = !RotatingSprite.debugFlag;
			}
		} while (false);
	}

	/**
	 * frameTick is set to -1 because update() increments it before step(), so step() sees frame
	 * tick 0 on the first tick after the switch.
	 */
	protected final void setFrameSet(int frameSet) {
		this.frameSet = frameSet;
		frameTick = -1;
	}

	public abstract void paint(Graphics graphics);

	public abstract void step();

	/**
	 * Only elevated sprites accept impulses; for others the call does nothing.
	 */
	public void addVelocity(int x, int y) {
		if (elevated) {
			pendingDx += x;
			pendingDy += y;
		}
	}

	public int[][] getFrameBounds() {
		return frameBounds;
	}

	/**
	 * Types 29 to 32 report inactive; every other type is active.
	 */
	public boolean isActive() {
		return type != 29 && type != 30 && type != 31 && type != 32;
	}

	/**
	 * With hasShadow the image is drawn through drawRotated, passing stunTimer/3 and both damping
	 * values; otherwise it is a plain drawImage with anchor 3.
	 */
	public void drawWithImage(Graphics g, Image image) {
		if (hasShadow) {
			Game.drawRotated(g, image, posX, posY, 3, 0, stunTimer / 3, dampingY,
					dampingX);
			if (!RotatingSprite.debugFlag) {
				return;
			}
		}
		Game.drawImage(g, image, posX, posY, 3);
	}

	public static boolean toggled = false;

	/**
	 * Rows are source rectangles (x, y, width, height) in a sprite sheet. drawParts reads
	 * shadowFrames, hurtFrames and attackFrames from Game.dustSheet, chosen by part kind 0, 1 and
	 * 2.
	 */
	private static final int[][] shadowFrames = { { 74, 0, 31, 33 },
			{ 74, 0, 31, 33 }, { 107, 46, 26, 28 }, { 107, 46, 26, 28 },
			{ 135, 31, 21, 18 }, { 135, 31, 21, 18 }};

	private static final int[][] deathFrames = { { 196, 55, 26, 25 },
			{ 0, 68, 36, 36 }, { 36, 66, 40, 38 }, { 76, 69, 38, 38 },
			{ 114, 68, 37, 37 }, { 150, 64, 37, 36 }, { 187, 80, 35, 33 }};
	private static final int[][] idleFrames = { { 0, 0, 29, 30 },
			{ 29, 0, 38, 34 }, { 67, 0, 39, 35 }, { 105, 0, 36, 37 },
			{ 141, 0, 31, 35 }, { 172, 0, 28, 31 }};

	private static final int[][] walkFrames = { { 0, 34, 38, 34 },
			{ 38, 34, 33, 32 }, { 71, 36, 31, 33 }, { 102, 37, 29, 31 },
			{ 131, 35, 27, 30 }, { 158, 35, 26, 28 }, { 184, 31, 23, 24 },
			{ 200, 0, 21, 18 }};

	private static final int[][] hurtFrames = { { 78, 44, 29, 30 },
			{ 78, 44, 29, 30 }, { 36, 0, 38, 36 }, { 36, 0, 38, 36 },
			{ 105, 0, 31, 35 }, { 105, 0, 31, 35 }, { 136, 0, 29, 31 },
			{ 136, 0, 29, 31 }};

	private static final int[][] attackFrames = { { 133, 49, 26, 25 },
			{ 0, 0, 36, 36 }, { 0, 37, 40, 38 }, { 40, 36, 38, 38 },
			{ 105, 0, 31, 35 }, { 136, 0, 29, 31 }};

	/**
	 * 在指定位置按角度和距离偏移绘制一个部件
	 * 
	 * @param originX
	 *            中心坐标
	 * @param originY
	 *            中心坐标
	 * @param angle
	 *            偏移方向
	 * @param dist
	 *            偏移距离
	 * @param particleId
	 *            粒子id
	 * @param frameIndex
	 *            粒子帧索引
	 */

	protected static void drawPart(int originX, int originY, int angle,
			int dist, int particleId, int frameIndex) {
		// The offset is dist along angle, with each cos or sin product divided by 10000; the two
		// extra arguments are fixed at 0.
		Game.drawRegion(originX, originY,dist * MathUtil.cos(angle)/10000, dist * MathUtil.sin(angle)/10000, particleId, frameIndex, 0,
				0);
	}

	
	/**
	 * 在指定位置按角度和距离偏移绘制一个部件，附带两个额外参数
	 * 
	 * @param originX
	 *            中心坐标
	 * @param originY
	 *            中心坐标
	 * @param angle
	 *            偏移方向
	 * @param dist
	 *            偏移距离
	 * @param particleId
	 *            粒子id
	 * @param frameIndex
	 *            粒子帧索引
	 * @param scaleX
	 *            原样传递的附加参数
	 * @param scaleY
	 *            原样传递的附加参数
	 */
	protected static void drawPartScaled(int originX, int originY, int angle,
			int dist, int particleId, int frameIndex, int scaleX, int scaleY) {
		Game.drawRegion(originX, originY, dist * MathUtil.cos(angle)/10000, dist * MathUtil.sin(angle)/10000,
				particleId, frameIndex, scaleX, scaleY);
	}

	/**
	 * Marks every track idle so tryStartTrack can restart it. animTracks must be non-null.
	 */
	protected void resetTracks() {
		for (int i = 0; i < animTracks.length; i++) {
			trackTimers[i] = -1;
			if (RotatingSprite.debugFlag) {
				return;
			}
		}
	}

	/**
	 * Passes the position with the current world width and height through MathUtil.clampToWorld;
	 * advanceTracks uses the same call to seed track offsets.
	 */
	protected int getScreenPos() {
		return MathUtil.clampToWorld(posX, posY, Game.current().worldWidth,
				Game.current().worldHeight);
	}

	protected int getScreenPos(int dx, int dy) {
		return MathUtil.clampToWorld(posX + dx, posY + dy,
				Game.current().worldWidth, Game.current().worldHeight);
	}

	protected void drawParts(Graphics graphics, int x, int y) {
		// Each spriteParts row is keyed by the death tick it belongs to, and the loop covers rows
		// elapsed-28 through elapsed.
		for (int index = elapsed - 27 - 1; index <= elapsed; index++) {
			do {
				if (index > -1 && index < spriteParts.length) {
					// Parts advance one frame every three ticks. Example: elapsed 10, index 4
					// gives frameStep 2, so kind 0 uses shadowFrames[2]. With six shadow frames, a
					// part disappears when frameStep reaches 6, eighteen ticks after its row.
					int frameStep = (elapsed - index) / 3;
					for (int part = 0; part < spriteParts[index].length; part++) {
						int[] frame = null;
						int partType = spriteParts[index][part][4];
						// 调试标志开启时不绘制部件，并停留在当前部件上
						if (RotatingSprite.debugFlag) {
							if (partType > elapsed) {
								return;
							}
							part--;
							continue;
						}
						do {
							if (partType == 0
									&& frameStep < shadowFrames.length) {
								frame = shadowFrames[frameStep];
							}
							if (spriteParts[index][part][4] == 1
									&& frameStep < hurtFrames.length) {
								frame = hurtFrames[frameStep];
							}
							if (spriteParts[index][part][4] == 2
									&& frameStep < attackFrames.length) {
								frame = attackFrames[frameStep];
							}
							if (frame != null) {
								// Fields 0 and 1 are a base offset scaled by 100; the part then
								// moves frameStep times field 3 along angle field 2, divided by
								// 10000.
								int drawX = x
										+ spriteParts[index][part][0]
										* 100
										+ (frameStep
												* spriteParts[index][part][3] * MathUtil
												.cos(spriteParts[index][part][2]))/10000;
								int drawY = y
										+ spriteParts[index][part][1]
										* 100
										+ (frameStep
												* spriteParts[index][part][3] * MathUtil
												.sin(spriteParts[index][part][2]))/10000;
								if (Game.isOnScreen(drawX, drawY, frame[2],
										frame[3])) {
									Game.drawImageRegion(graphics,
											Game.dustSheet, drawX, drawY,
											frame[0], frame[1], frame[2], frame[3]);
								}
							}
						} while (false);
						if (RotatingSprite.debugFlag) {
							break;
						}
					}
				}
			} while (false);
			if (RotatingSprite.debugFlag) {
				break;
			}
		}
	}

	/**
	 * Fails while the track is running. Otherwise it restarts the timer and clears the offset, so
	 * the first parts draw after field 6 ticks.
	 */
	protected boolean tryStartTrack(int track) {
		if (trackTimers[track] != -1) {
			return false;
		} else {
			trackTimers[track] = 0;
			trackOffsets[track] = 0;
			return true;
		}
	}

	/**
	 * Row 0 of a track holds the origin offset [0,1], angle step per beat [2], distance [3],
	 * particle id [4], frame [5], ticks per beat [6], beat count [7], mode [8] and optional extras
	 * [9,10]. Row 1 lists base angles, one per part.
	 */
	private void advanceTracks(int x, int y, int spawn,
			int[] timers, int[] offsets, int[][][] tracks) {
		do {
			if (tracks != null) {
				do {
					int scaleX = 0;
					int scaleY = 0;
					for (int i = 0; i < tracks.length; i++) {
						do {
							if (timers[i] > -1) {
								timers[i] += 1;
								// Parts are drawn only on beat ticks. Example: with [6] 4 and [7]
								// 3 they draw at ticks 4, 8 and 12, then the timer returns to -1.
								if (timers[i] % tracks[i][0][6] == 0) {
									do {
										// In mode 1 a non-zero spawn value wins. Otherwise the
										// offset comes from clampToWorld and is kept while
										// non-zero. Other modes reset it to 0.
										if (tracks[i][0][8] == 1) {
											if (spawn != 0) {
												offsets[i] = spawn;
												if (!RotatingSprite.debugFlag) {
													break;
												}
											}
											if (offsets[i] == 0) {
												offsets[i] = MathUtil
														.clampToWorld(
																x
																		+ tracks[i][0][0],
																y
																		+ tracks[i][0][1],
																Game.current().worldWidth,
																Game.current().worldHeight);
												if (RotatingSprite.debugFlag) {
													offsets[i] = 0;
												}
											}
										} else {
											offsets[i] = 0;
										}
									} while (false);
									// scaleX and scaleY are not reset per track, so a track
									// without extras reuses the values of an earlier track in the
									// same call.
									if (tracks[i][0].length == 11) {
										scaleX = tracks[i][0][9];
										scaleY = tracks[i][0][10];
									}
									for (int j = 0; j < tracks[i][1].length; j++) {
										drawPartScaled(x + tracks[i][0][0], y
												+ tracks[i][0][1], offsets[i]
												+ tracks[i][1][j]
												+ (timers[i] / tracks[i][0][6])
												* tracks[i][0][2],
												tracks[i][0][3], tracks[i][0][4],
												tracks[i][0][5], scaleX, scaleY);
										if (RotatingSprite.debugFlag) {
											return;
										}
										if (RotatingSprite.debugFlag) {
											break;
										}
									}
									if (timers[i] >= tracks[i][0][7]
											* tracks[i][0][6]) {
										timers[i] = -1;
									}
								}
							}
						} while (false);
						if (RotatingSprite.debugFlag) {
							break;
						}
					}
				} while (false);
			}
		} while (false);
	}

}
