/*
 * Runs the intro to the main menu on a first run and exercises help, about with its scrolling
 * credits, and quit. Because firstRun is set, one DOWN from New game lands on help. Help's right
 * soft key returns to screen 2, from which the left soft key reaches the menu again. Choosing quit
 * only sets up the exit, which the next painted frame carries out.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void menuMovesOpensHelpAndAboutAndQuits() throws Exception {
        Phone phone = Phone.start();
        phone.toMainMenu();
        assertTrue(ScoreStore.firstRun);
        phone.action(Canvas.DOWN);
        phone.key(Phone.LEFT_SOFT);
        assertEquals("continue is skipped on a first run: help", 7, MainCanvas2.screenId);
        phone.key(Phone.RIGHT_SOFT);
        assertEquals("back to the last intro screen", 2, MainCanvas2.screenId);
        phone.key(Phone.LEFT_SOFT);
        assertEquals("the left soft key skips it", 4, MainCanvas2.screenId);
        phone.action(Canvas.DOWN);
        phone.key(Phone.LEFT_SOFT);
        assertEquals("about", 8, MainCanvas2.screenId);
        MainCanvas scenes = phone.scenes();
        phone.action(Canvas.DOWN);
        // One DOWN moves the credits up by one font height from 20, and UP moves them back.
        assertEquals("the credits scroll", 20 - MainCanvas2.fontHeight, scenes.textY);
        phone.action(Canvas.UP);
        assertEquals(20, scenes.textY);
        phone.frames(1);
        phone.key(Phone.RIGHT_SOFT);
        phone.toMainMenu();
        phone.action(Canvas.DOWN);
        phone.key(Phone.LEFT_SOFT);
        assertFalse(phone.destroyed());
        phone.frames(1);
        assertTrue("quit exits", phone.destroyed());
    }
}
