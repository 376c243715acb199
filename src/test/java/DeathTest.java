/*
 * Plays a death in battle on floor one and checks both the fall animation and the reset that game
 * over makes. The player is given a level, gold, a bag item and open floors, then left with 8
 * health beside an enemy in state 19. The harness's Graphics is swapped for a J2SE one that
 * records which row of the player's sheet is drawn in the death column. Once the falling state 35
 * ends, frames run to game over and home, where every value set up front must be back at its
 * new-game value.
 */
import static org.junit.Assert.*;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

public class DeathTest {
    @Test
    public void fallingInBattleEndsTheGameAndRestartsAtHome() throws Exception {
        Phone phone = Phone.start();
        phone.newGame();
        phone.goToStage(1);
        phone.calmEnemies();
        MainCanvas scenes = phone.scenes();
        BattleScreen.level = 3;
        BattleScreen.gold = 500;
        ShopPanel.bagItems[4][0] = 2;
        TileScene.unlockedSlots = 3;
        BattleScreen.hp = 8;
        phone.standOn(Phone.find(TileScene.seaLayer, 8));
        BattleScreen.playerState = 18;
        int[] enemy = phone.enemyAt(0, BattleScreen.playerX + 16, BattleScreen.playerY, 16);
        enemy[phone.battle().SLOT_STATE] = 19;
        // The rows of the player's sheet drawn in its death column while he falls.
        final List<Integer> rows = new ArrayList<Integer>();
        final Image sheet = phone.battle().nazaImage;
        // An off-screen 176 × 208 image with a full clip gives the recording Graphics a surface to
        // draw on.
        J2SEMutableImage screen = new J2SEMutableImage(176, 208);
        Graphics2D awt = ((BufferedImage) screen.getImage()).createGraphics();
        awt.setClip(0, 0, 176, 208);
        phone.g = new J2SEDisplayGraphics(awt, screen) {
            public void drawImage(Image image, int x, int y, int anchor) {
                // Clip origin minus draw origin is the cell's place in the sheet: an x offset of
                // 96 picks the death column, and a y offset of 32 divided by 16 gives row 2.
                if (image == sheet && getClipX() - x == 96) {
                    rows.add((getClipY() - y) / 16);
                }
                // Drawing still goes through, so the frame paints exactly as it would without the
                // recorder.
                super.drawImage(image, x, y, anchor);
            }
        };
        phone.frames(1);
        assertEquals(0, BattleScreen.hp);
        assertEquals("falling", 35, BattleScreen.playerState);
        while (BattleScreen.playerState == 35) {
            phone.frames(1);
        }
        assertEquals("the falling rows in turn, then lying", Arrays.asList(0, 1, 2, 2), rows);
        // Bounded at 30 frames, so a missing game over fails on the assert instead of hanging.
        for (int i = 0; i < 30 && scenes.scene != 24; i++) {
            phone.frames(1);
        }
        assertEquals("game over", 24, scenes.scene);
        // The reset is checked only after home is reached, once untilScene has let the transition
        // finish.
        phone.untilScene(0);
        assertEquals(0, MainCanvas.selectedIndex);
        assertEquals(1, BattleScreen.level);
        assertEquals(0, BattleScreen.gold);
        assertEquals(128, BattleScreen.hp);
        assertEquals(-1, ShopPanel.bagItems[4][0]);
        assertEquals(1, TileScene.unlockedSlots);
    }
}
