/*
 * Checks the pause menu on floor one. The left soft key pauses with returnScene 1 and resumes,
 * hiding the canvas also pauses, and help returns to the stage. Quitting with no exits without
 * saving. Gold is set to 777 before quitting so that a save would show in record 22, which must
 * still read 0.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseTest {
    @Test
    public void pauseMenuResumesShowsHelpAndQuitsWithoutSaving() throws Exception {
        Phone phone = Phone.start();
        phone.newGame();
        phone.goToStage(1);
        phone.calmEnemies();
        MainCanvas scenes = phone.scenes();
        phone.key(Phone.LEFT_SOFT);
        assertEquals("pause menu", 4, MainCanvas2.screenId);
        assertEquals("on floor 1", 1, MainCanvas.returnScene);
        phone.frames(1);
        phone.key(Phone.LEFT_SOFT);
        assertEquals("resume", 3, MainCanvas2.screenId);
        phone.frames(1);
        assertEquals("back on floor 1", 1, scenes.scene);

        // Called directly, as the host would when the canvas is hidden.
        phone.canvas.hideNotify();
        assertEquals("hiding the canvas pauses", 4, MainCanvas2.screenId);
        phone.action(Canvas.DOWN);
        phone.key(Phone.LEFT_SOFT);
        assertEquals("help", 7, MainCanvas2.screenId);
        phone.frames(1);
        phone.key(Phone.RIGHT_SOFT);
        assertEquals("back to the stage", 3, MainCanvas2.screenId);

        BattleScreen.gold = 777;
        phone.pauseAndQuit();
        // LEFT moves the save dialog's cursor to no before choosing.
        phone.action(Canvas.LEFT);
        phone.choose();
        assertTrue("no exits", phone.destroyed());
        assertEquals("and saves nothing", 0, ScoreStoreTest.stored(22));
    }
}
