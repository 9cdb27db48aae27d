/*
 * Steps sprites by hand while the game is paused to check their life cycle. A Rocket's state
 * follows its health, goes to 4 after dying, and adds 100 to GameScene.score once. A sideways
 * impulse leaves the vertical motion as it is. A Turret of kind 1 ends in state 5 and adds 500. A
 * Boss of kind 26 at zero health reaches state 4 and sets UltraPhoenix.ready.
 */
package com.calvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.config.Game;
import com.calvora.config.sprite.Boss;
import com.calvora.host.Phone;
import com.calvora.sprite.AnimatedSprite;
import com.calvora.sprite.Rocket;
import com.calvora.sprite.Turret;

import org.junit.Test;

public class SpriteTest {
    @Test
    public void hitPointsDamageThenDeathScoresOnceAndALastBossEndsTheScene() throws Exception {
        Phone phone = Run.start();
        assertTrue(Run.waitFor(() -> GameCore.state == 3 && Game.getPlayer().isInPlay(), 8000));
        // the pause overlay holds the scene still
        phone.press(Run.LEFT_SOFT);
        assertTrue(Run.waitFor(() -> UltraPhoenix.running, 1000));
        Thread.sleep(100);
        // A Rocket's first argument becomes its starting health, as the check for 10 shows.
        Rocket rocket = new Rocket(10, Game.getViewX() + 12000, Game.getViewY() + 5000, 1);
        assertEquals(10, rocket.health);
        rocket.health = 3;
        rocket.update();
        assertEquals(1, rocket.state);
        rocket.health = 2;
        // Health 3 gives state 1, health 2 gives state 2, and health 0 gives state 3 once update
        // runs.
        rocket.update();
        assertEquals(2, rocket.state);
        int score = GameScene.score;
        rocket.health = 0;
        rocket.update();
        assertEquals(3, rocket.state);
        // dieOut runs 40 updates, and the score check after it shows the 100 was added once rather
        // than on each update.
        assertEquals(4, dieOut(rocket));
        assertEquals(score + 100, GameScene.score);
        // a sideways push leaves the upward push as it is
        Rocket pushed = new Rocket(10, Game.getViewX() + 12000, Game.getViewY() + 5000, 1);
        Rocket straight = new Rocket(10, Game.getViewX() + 12000, Game.getViewY() + 5000, 1);
        pushed.addImpulse(5000, -5000);
        straight.addImpulse(0, -5000);
        pushed.update();
        straight.update();
        // Both rockets get the same upward push of -5000 and one update, so equal posY shows the
        // 5000 sideways push does not change the vertical position.
        assertEquals(straight.posY, pushed.posY);
        // ground kinds 1 to 3 leave their wreck
        Turret turret = new Turret(1, Game.getViewX() + 12000, Game.getViewY() + 5000, 0);
        turret.health = 0;
        assertEquals(5, dieOut(turret));
        // 600 above the starting score is the rocket's 100 plus 500 for the turret.
        assertEquals(score + 600, GameScene.score);
        // a last boss that finishes dying ends the scene
        Boss boss = new Boss(26, Game.getViewX() + 12000, Game.getViewY() + 5000);
        boss.health = 0;
        // The boss gets 120 updates, three times the 40 that dieOut gives other sprites.
        for (int i = 0; i < 120; i++) {
            boss.update();
        }
        assertEquals(4, boss.state);
        assertTrue(UltraPhoenix.ready);
    }

    private static int dieOut(AnimatedSprite sprite) {
        for (int i = 0; i < 40; i++) {
            sprite.update();
        }
        return sprite.state;
    }
}
