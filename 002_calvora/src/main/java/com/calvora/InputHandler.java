/*
 * Turns key events into static direction and action flags shared across the game, then routes key
 * and paint calls to UltraPhoenix.gameState while GameLoop.state is 3 and otherwise to
 * UltraPhoenix.gameLoop. MainCanvas drives it: its visibility callbacks toggle repaintEnabled,
 * which repaintCanvas checks before forcing a synchronous paint. throttle paces the loop between
 * frames.
 */
package com.calvora;

import com.calvora.sprite.AnimatedSprite;
import com.calvora.utility.AppUtil;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class InputHandler {

    public static boolean keyEnabled = true;
    public static boolean actionPressed = false;
    public static boolean leftPressed = false;
    public static boolean rightPressed = false;
    public static boolean downPressed = false;
    public static boolean firePressed = false;
    public int touchX;
    public int touchY;
    public int touchState;
    public int lastKey;
    public int lastAction;
    private boolean repaintEnabled;
    private AppUtil utility;
    /**
     * A null argument also fails the instanceof test and throws SecurityException; when
     * AnimatedSprite.blinkEnabled is set, the shared GameState.checkFlag is incremented, which
     * changes how the key switches below fall through.
     */
    public InputHandler(UltraPhoenix phoenix) throws SecurityException {
        int flag = GameState.checkFlag;
        this.touchX = 0;
        this.touchY = 0;
        this.touchState = 0;
        this.lastKey = 0;
        this.lastAction = 0;
        this.repaintEnabled = true;
        if (!(phoenix instanceof UltraPhoenix)) {
            throw new SecurityException();
        } else {
            this.utility = AppUtil.getInstance(phoenix);
            if (AnimatedSprite.blinkEnabled) {
                flag++;
                GameState.checkFlag = flag;
            }

        }
    }

    /**
     * Waits on this object's monitor only when more than 3 ms remain: target 1020 and current 1000
     * waits 20 ms, while current 1018 gives 1021, not below 1020, so it just yields. Any
     * exception, including an interrupt, is swallowed.
     */
    public final void throttle(long targetTime, long currentTime) {
        try {
            if (currentTime + 3L < targetTime) {
                synchronized(this) {
                    this.wait(targetTime - currentTime);
                }

                if (GameState.checkFlag == 0) {
                    return;
                }
            }

            Thread.currentThread();
            Thread.yield();
        } catch (Exception e) {
        }

    }

    /**
     * Called when the canvas is hidden; besides stopping repaints it hands input to the overlay
     * and drops all held keys.
     */
    public final void disableRepaint() {
        this.repaintEnabled = false;
        this.resetInput();
    }

    public final void keyPressed(int keyCode, int action) {
        int flag = GameState.checkFlag;
        // When keyEnabled, previous flags are cleared first so only the newest key counts as held.
        if (keyEnabled) {
            clearKeyState();
        }

        // With the integrity flag set, each case falls through into the next
        switch(action) {
            case 1:
                firePressed = true;
                leftPressed = false;
                if (flag == 0) {
                    break;
                }
            case 6:
                leftPressed = true;
                firePressed = false;
                if (flag == 0) {
                    break;
                }
            case 2:
                rightPressed = true;
                downPressed = false;
                if (flag == 0) {
                    break;
                }
            case 5:
                downPressed = true;
                rightPressed = false;
                if (flag == 0) {
                    break;
                }
            case 8:
                actionPressed = true;
                break;
            default:
                break;
        }

        // In state 3 the key goes to the game state, and the loop only gets it too when checkFlag
        // is nonzero; a null game state drops the key entirely.
        if (GameLoop.state == 3) {
            if (UltraPhoenix.gameState == null) {
                return;
            }

            UltraPhoenix.gameState.handleKey(keyCode, action);
            if (flag == 0) {
                return;
            }
        }

        if (UltraPhoenix.gameLoop != null) {
            UltraPhoenix.gameLoop.onKeyPressed(keyCode, action);
        }

    }

    /**
     * Clears the flag for the released action; with checkFlag 0 only that one flag changes.
     */
    public final void keyReleased(int keyCode, int action) {
        int flag = GameState.checkFlag;
        // With the integrity flag set, each case falls through into the next
        switch(action) {
            case 2:
                rightPressed = false;
                if (flag == 0) {
                    return;
                }
            case 1:
                firePressed = false;
                if (flag == 0) {
                    return;
                }
            case 5:
                downPressed = false;
                if (flag == 0) {
                    return;
                }
            case 6:
                leftPressed = false;
                if (flag == 0) {
                    return;
                }
            case 8:
                actionPressed = false;
                break;
            default:
                break;
        }

    }

    /**
     * Mirrors keyPressed routing: in state 3 the game state draws, and the loop also draws only
     * when checkFlag is nonzero.
     */
    public final void paint(Graphics graphics) {
        if (graphics == null) {
            return;
        }
        if (GameLoop.state == 3) {
            if (UltraPhoenix.gameState == null) {
                return;
            }

            UltraPhoenix.gameState.render(graphics);
            if (GameState.checkFlag == 0) {
                return;
            }
        }

        if (UltraPhoenix.gameLoop != null) {
            UltraPhoenix.gameLoop.renderFrame(graphics);
        }

    }

    /**
     * Setting handlerActive makes GameState.handleKey and render route keys and drawing to the
     * gameLoop overlay.
     */
    public final void resetInput() {
        UltraPhoenix.handlerActive = true;
        clearKeyState();
    }

    public final void repaintCanvas() {
        if (this.repaintEnabled) {
            // serviceRepaints blocks until the pending paint finishes, so the frame is drawn
            // before the caller continues.
            UltraPhoenix.canvas.repaint();
            UltraPhoenix.canvas.serviceRepaints();
        }
    }

    public final void enableRepaint() {
        this.repaintEnabled = true;
    }

    public static void clearKeyState() {
        rightPressed = false;
        firePressed = false;
        downPressed = false;
        leftPressed = false;
        actionPressed = false;
    }

    public int getScreenWidth() {
        return ((Displayable)UltraPhoenix.canvas).getWidth();
    }
}
