/*
 * Saves a game through the quit dialog's yes, then relaunches the MIDlet on the same in-memory
 * record stores and restores it through Continue. Values are set in static fields before saving,
 * cleared before the relaunch and checked after loading, so only the store can bring them back.
 * Gold is read straight from record 22 to show the write happened before the exit.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SaveTest {
    @Test
    public void yesSavesAndExitsThenContinueRestoresTheGame() throws Exception {
        Phone phone = Phone.start();
        phone.newGame();
        BattleScreen.gold = 1234;
        BattleScreen.level = 3;
        BattleScreen.experience = 2500;
        ShopPanel.bagItems[0][0] = 2;
        ShopPanel.storedItems[3][0] = 4;
        TileScene.unlockedSlots = 2;
        phone.pauseAndQuit();
        phone.key(Phone.LEFT_SOFT);
        // Yes saves and then exits over several frames; bounded at 60.
        for (int i = 0; i < 60 && !phone.destroyed(); i++) {
            phone.frames(1);
        }
        assertTrue("yes saves, then exits", phone.destroyed());
        assertEquals(1234, ScoreStoreTest.stored(22));

        // A later launch of the MIDlet: the saved store is there, so Continue is offered and restores it.
        BattleScreen.gold = 0;
        BattleScreen.level = 1;
        BattleScreen.experience = 0;
        ShopPanel.bagItems[0][0] = -1;
        ShopPanel.storedItems[3][0] = -1;
        NaZa_s40_cn first = phone.midlet;
        phone.relaunch();
        assertNotSame(first, phone.midlet);
        assertSame("the trial lets the second launch show the game", Phone.field(phone.midlet, "menu"), phone.current());
        // Set back after the relaunch, so the 2 checked later can only come from the store.
        TileScene.unlockedSlots = 1;
        assertFalse(ScoreStore.firstRun);
        phone.toMainMenu();
        phone.action(Canvas.DOWN);
        phone.key(Phone.LEFT_SOFT);
        // Choosing Continue sets loadRequested; the values come back once the home island is
        // shown.
        assertTrue(ScoreStore.loadRequested);
        phone.untilScene(0);
        assertEquals(1234, BattleScreen.gold);
        assertEquals(3, BattleScreen.level);
        assertEquals(2500, BattleScreen.experience);
        assertEquals(2, ShopPanel.bagItems[0][0]);
        // Only the type was set before saving; the price 1000 for type 2 is filled in on load.
        assertEquals("the price comes back with the type", 1000, ShopPanel.bagItems[0][1]);
        assertEquals(4, ShopPanel.storedItems[3][0]);
        assertEquals(2, TileScene.unlockedSlots);
        // hp was never set before saving; loading gives hpTable[2], the entry for level 3.
        assertEquals("full health for the level", BattleScreen.hpTable[2], BattleScreen.hp);
    }
}
