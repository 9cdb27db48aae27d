/*
 * Drives a turning enemy whose type id, 192 to 195, sets its starting heading and its path. Types
 * 192 and 193 start on track 9846165, where think() does not subtract the scroll offset. They
 * switch to track 981465 at full speed once their screen Y passes 160. Types 194 and 195 start on
 * 981465 with heading 90. On track 2, each think() call turns the heading by 3 degrees until a
 * per-type limit, then sets track 3, and paint() chooses one of 36 rotation frames from the
 * heading.
 */
package com.calvora.game.enemy;

import com.calvora.a.GameScene;
import com.calvora.utility.MathUtil;
import com.calvora.utility.Painter;

import javax.microedition.lcdui.Graphics;

public class Spinner2 extends GameObject {
    private int maxSpeed;
    public static int[][] frameCells;
    public static short[][][][] frames = new short[2][36][][];

    public Spinner2(int typeId, int startX, int startY, int spawnParam) {
        super(typeId, 3, startX, startY, spawnParam, 0, 0, 25, 25, 100, false, false, 0);
        // 64000 * 100 / 120 evaluates to 53333. think() uses the same value to restore speed when
        // types 192 and 193 leave track 9846165.
        this.maxSpeed = 64000 * 100 / 120;
        // Without Spinner.skipFlag, cases 192 and 193 return before health and speed are set, so
        // only 194 and 195 reach the lines after the switch. With the flag set, 192 and 193 fall
        // through and end with the 194 settings.
        switch (typeId) {
            case 192: //'\300'
                this.angle = 315;
                super.setTrack(9846165);
                if (!Spinner.skipFlag)
                    return;
                // fall through
            case 193:
                this.angle = 225;
                super.setTrack(9846165);
                if (!Spinner.skipFlag)
                    return;
                // fall through
            case 194:
            case 195:
                this.angle = 90;
                super.setTrack(981465);
                break;
            // Unknown type ids keep the values passed to the superclass constructor.
            default:
                return;
        }
        super.maxHealth = 200;
        super.health = super.maxHealth;
        super.velocity = this.maxSpeed;
    }

    public int[][] getHitBoxes() {
        return frameCells;
    }

    public void paint(Graphics g) {
        // Maps the heading to 36 sectors of 10 degrees each, centred on multiples of 10. Heading
        // 450 gives divCeil(85, 10) = 9. The +36 handles negative headings: -93 gives divCeil(-98,
        // 10) = -9, which becomes frame 27.
        int i = (MathUtil.divCeil((super.angle % 360) - 5, 10) + 36) % 36;
        // Types 192 and 193 draw from frames[0]; the other types draw from frames[1].
        if (super.typeId == 192 || super.typeId == 193) {
            Painter.drawFrame(g, GameScene.spriteSheets, frames[0][i], GameScene.toScreenX(super.posX), GameScene.toScreenY(super.posY));
            if (!Spinner.skipFlag)
                return;
        }
        Painter.drawFrame(g, GameScene.spriteSheets, frames[1][i], GameScene.toScreenX(super.posX), GameScene.toScreenY(super.posY));
    }

    public void think() {
        boolean flag = Spinner.skipFlag;
        if (super.track != 9846165)
            super.posY -= GameScene.scrollSpeed;
        switch (super.typeId) {
            case 192:
                // Type 192 leaves track 9846165 once its screen Y passes 160 and starts turning
                // when posX / 100 is above 0. It then adds 3 degrees per tick, going from 315 to
                // 450 in 45 ticks.
                if (super.track == 9846165 && GameScene.toScreenY(super.posY) > 160) {
                    super.velocity = this.maxSpeed;
                    super.setTrack(981465);
                    if (!flag)
                        return;
                }
                if (super.track == 981465 && super.posX / 100 > 0) {
                    super.setTrack(2);
                    if (!flag)
                        return;
                }
                if (super.track != 2)
                    return;
                super.angle += 3;
                if (super.angle < 450)
                    return;
                super.setTrack(3);
                if (!flag)
                    return;
                // fall through

            case 193:
                // Type 193 starts turning once posX / 100 is below GameScene.stageEnd. It
                // subtracts 3 degrees per tick, going from 225 down to 90, which also takes 45
                // ticks.
                if (super.track == 9846165 && GameScene.toScreenY(super.posY) > 160) {
                    super.velocity = this.maxSpeed;
                    super.setTrack(981465);
                    if (!flag)
                        return;
                }
                if (super.track == 981465 && super.posX / 100 < GameScene.stageEnd) {
                    super.setTrack(2);
                    if (!flag)
                        return;
                }
                if (super.track != 2)
                    return;
                super.angle -= 3;
                if (super.angle > 90)
                    return;
                super.setTrack(3);
                if (!flag)
                    return;
                // fall through

            case 194:
                // Type 194 starts turning once its screen Y passes 64. It subtracts 3 degrees per
                // tick from 90 until the heading drops below -90, ending at -93 after 61 ticks.
                if (super.track == 981465 && GameScene.toScreenY(super.posY) > 64) {
                    super.setTrack(2);
                    if (!flag)
                        return;
                }
                if (super.track != 2)
                    return;
                super.angle -= 3;
                if (super.angle >= -90)
                    return;
                super.setTrack(3);
                if (!flag)
                    return;
                // fall through
            case 195:
                // Type 195 turns the other way from 90 and ends at 273 after 61 ticks.
                if (super.track == 981465 && GameScene.toScreenY(super.posY) > 64) {
                    super.setTrack(2);
                    if (!flag)
                        return;
                }
                if (super.track == 2) {
                    super.angle += 3;
                    if (super.angle > 270)
                        super.setTrack(3);
                }
                break;
        }
    }

    protected short[][][] loadScript() {
        return null;
    }

}
