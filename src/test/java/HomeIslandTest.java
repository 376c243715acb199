/*
 * Walks the home island: the shore limit, the keeper's panel and each of its four choices, the
 * key-0 unlock, and the portal's area menu. The first three panel choices leave the panel. After
 * each one the test goes back, walks to the keeper again and moves the cursor right once to reach
 * the next choice.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HomeIslandTest {
    @Test
    public void walkMeetTheKeeperAndUseThePortal() throws Exception {
        Phone phone = Phone.start();
        phone.newGame();
        MainCanvas scenes = phone.scenes();
        // Starting from x 64, twenty frames of LEFT would carry the player past the shore, but x
        // stops at 16.
        phone.hold(Canvas.LEFT, 20);
        assertEquals("the shore stops the walk", 16, BattleScreen.playerX);
        assertEquals(48, BattleScreen.playerY);

        // The keeper stands at column 2, row 1: step up beside him.
        BattleScreen.playerX = 32;
        phone.hold(Canvas.UP, 8);
        assertEquals("the keeper's panel", 5, scenes.scene);
        int[] actions = {13, 11, 12, 0};
        for (int i = 0; i < actions.length; i++) {
            phone.choose();
            assertEquals(actions[i], scenes.scene);
            if (i < 3) {
                phone.back();
                assertEquals(0, scenes.scene);
                phone.meetKeeper();
                assertEquals(5, scenes.scene);
                phone.hold(Canvas.RIGHT, 1);
            }
        }

        phone.key(Phone.KEY_0);
        phone.frames(1);
        assertEquals("key 0 opens every floor", 3, TileScene.unlockedSlots);
        // Set back to one open floor, so the area menu below is checked with the other floors
        // locked.
        TileScene.unlockedSlots = 1;

        // The portal lies at column 6, row 5.
        BattleScreen.playerX = 92;
        BattleScreen.playerY = 64;
        phone.hold(Canvas.DOWN, 3);
        assertEquals("the area menu", 10, scenes.scene);
        // Three DOWNs still leave only floor 1 chosen, which then starts transition scene 24.
        phone.hold(Canvas.DOWN, 3);
        phone.choose();
        assertEquals("only the first floor is open", 1, MainCanvas.selectedIndex);
        assertEquals(24, scenes.scene);
    }
}
