/*
 * Drives one new game across the first sea floor and back home, checking enemy wandering, chasing,
 * strikes, defeat, drops, levelling, a one-time reward spot and the exits between floors. Every
 * step shares one Phone session and the static state of BattleScreen, MainCanvas, TileScene and
 * ShopPanel. Each assertion therefore builds on what the steps before it left behind, and the
 * steps cannot be reordered. Tiles are 16 pixels wide, so tile column c sits at x = c * 16.
 */
import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SeaFloorTest {
    @Test
    public void enemiesFightAndDropRewardsPayAndTheExitsLeadOn() throws Exception {
        Phone phone = Phone.start();
        phone.newGame();
        MainCanvas scenes = phone.scenes();
        BattleScreen battle = phone.battle();
        int[][] slots = battle.slots;
        phone.goToStage(1);
        int[] home = Phone.find(TileScene.seaLayer, 6);
        // Entry is one column right of the tile-6 exit (this exit leads home at the end of the
        // test): home column 3 gives playerX (3 + 1) * 16 = 64.
        assertEquals("entering beside the way home", (home[1] + 1) * 16, BattleScreen.playerX);

        int moved = 0;
        int[][] before = new int[20][];
        for (int i = 0; i < 20; i++) {
            // Slot i is read at row y / 16 and column i, so each of the 20 slots spawns in its own
            // column.
            assertEquals("spawned on open sea", 0, TileScene.seaCollision[slots[i][battle.SLOT_Y] / 16][i]);
            before[i] = new int[] {slots[i][battle.SLOT_X], slots[i][battle.SLOT_Y]};
        }
        phone.frames(20);
        for (int i = 0; i < 20; i++) {
            if (before[i][0] != slots[i][battle.SLOT_X] || before[i][1] != slots[i][battle.SLOT_Y]) {
                moved++;
            }
        }
        // Only one mover is required, since 20 frames of wandering may leave some enemies where
        // they were.
        assertTrue("enemies in view wander", moved > 0);

        // Chance is taken out of the fight here, and a fresh Random is restored before the floor
        // change.
        MainCanvas.random = Phone.NO_ATTACKS;
        phone.calmEnemies();
        phone.standOn(new int[] {home[0], home[1] + 1});
        int px = BattleScreen.playerX;
        int py = BattleScreen.playerY;
        // The enemy starts three tiles (48 pixels) right of the player, in chasing range.
        int[] enemy = phone.enemyAt(0, px + 48, py, 0);
        enemy[battle.SLOT_TYPE] = 0;
        enemy[battle.SLOT_HP] = 16;
        enemy[battle.SLOT_HIT] = 1;
        phone.frames(1);
        assertEquals("a chasing enemy turns to the player", 16, enemy[battle.SLOT_DIR]);
        // One frame moves it 2 pixels toward the player, from px + 48 to px + 46.
        assertEquals(px + 46, enemy[battle.SLOT_X]);

        enemy[battle.SLOT_X] = px + 16;
        // Placed one tile away in state 19, its next frame is the strike costing 8 hp.
        enemy[battle.SLOT_STATE] = 19;
        int hp = BattleScreen.hp;
        phone.frames(1);
        assertEquals("its strike hurts", hp - 8, BattleScreen.hp);

        // The facing is set so the six frames of FIRE reach the enemy on the right, leaving it in
        // state 12 and paying 48 experience.
        BattleScreen.facing = 48;
        phone.hold(Canvas.FIRE, 6);
        assertEquals("FIRE fells it", 12, enemy[battle.SLOT_STATE]);
        assertEquals(48, BattleScreen.experience);
        // Standing on the fallen enemy for one frame puts item 2 in the first bag slot and moves
        // the enemy on to state 36.
        BattleScreen.playerX = enemy[battle.SLOT_X];
        phone.frames(1);
        assertEquals("stepping on it drops a ruby", 2, ShopPanel.bagItems[0][0]);
        assertEquals(36, enemy[battle.SLOT_STATE]);

        // With 1001 experience, the second fallen enemy (state 12 set directly) pushes the player
        // to level 2: 160 hp and 80 magic.
        BattleScreen.experience = 1001;
        phone.enemyAt(1, px + 64, py, 0)[battle.SLOT_STATE] = 12;
        phone.frames(1);
        assertEquals("level up", 2, BattleScreen.level);
        assertEquals(160, BattleScreen.hp);
        assertEquals(80, BattleScreen.magicPower);

        Phone.placeOn(new int[] {ShopPanel.firstRewardRow, ShopPanel.firstRewardCol});
        phone.frames(1);
        assertEquals("a reward spot pays", 2, ShopPanel.bagItems[1][0]);
        BattleScreen.playerX += 16;
        phone.frames(1);
        BattleScreen.playerX -= 16;
        phone.frames(1);
        // Stepping off and back on leaves the third bag slot empty, so the spot pays only once.
        assertEquals("once", -1, ShopPanel.bagItems[2][0]);

        int[] forward = Phone.find(TileScene.seaLayer, 10);
        Phone.placeOn(forward);
        phone.frames(2);
        // While the objectives are unmet, standing on the tile-10 exit for two frames keeps scene
        // 1.
        assertEquals("the exit waits for the objectives", 1, scenes.scene);
        phone.meetObjectives();
        MainCanvas.random = new Random();
        Phone.placeOn(forward);
        phone.frames(1);
        assertEquals(24, scenes.scene);
        phone.untilScene(2);
        assertEquals("floor 2", 2, MainCanvas.selectedIndex);
        assertEquals("and it opens in the area menu", 2, TileScene.unlockedSlots);
        phone.awaitWave();

        int[] back = Phone.find(TileScene.seaLayer, 22);
        assertEquals((back[1] + 1) * 16, BattleScreen.playerX);
        Phone.placeOn(back);
        phone.frames(1);
        phone.untilScene(1);
        assertEquals("back on floor 1", 1, MainCanvas.selectedIndex);
        forward = Phone.find(TileScene.seaLayer, 10);
        // Arriving from ahead lands one column left of the forward exit: column 9 gives (9 - 1) *
        // 16 = 128.
        assertEquals("beside its exit forward", (forward[1] - 1) * 16, BattleScreen.playerX);
        phone.awaitWave();
        Phone.placeOn(Phone.find(TileScene.seaLayer, 6));
        phone.frames(1);
        phone.untilScene(0);
        assertEquals("home", 0, MainCanvas.selectedIndex);
    }
}
