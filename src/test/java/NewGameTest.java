/*
 * Chooses New game, checks the story scene and its scroll, then skips it with the right soft key.
 * The transition is followed through loading to the home island. There the player stands at pixel
 * 64, 48 on floor 0, and cell row 1, column 2 of the base layer holds 19.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameTellsTheStoryThenLoadsTheHomeIsland() throws Exception {
        Phone phone = Phone.start();
        phone.toMainMenu();
        phone.key(Phone.LEFT_SOFT);
        MainCanvas scenes = phone.scenes();
        assertEquals(3, MainCanvas2.screenId);
        assertEquals("the story", 9, scenes.scene);
        phone.frames(1);
        phone.hold(Canvas.DOWN, 1);
        assertEquals("the story scrolls", 20 - MainCanvas2.fontHeight, scenes.textY);
        phone.back();
        assertEquals(24, scenes.scene);
        // Up to 40 frames for the transition to move on; the assert after it reports a stall.
        for (int i = 0; i < 40 && scenes.scene == 24; i++) {
            phone.frames(1);
        }
        assertEquals("loading", 21, scenes.scene);
        phone.untilScene(0);
        assertEquals(0, MainCanvas.selectedIndex);
        assertEquals(19, TileScene.baseLayer[1][2]);
        assertEquals(64, BattleScreen.playerX);
        assertEquals(48, BattleScreen.playerY);
    }
}
