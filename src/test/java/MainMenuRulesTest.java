import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuRulesTest {
    @Test
    public void mainMenuSkipsContinueOnAFirstRunAndStopsAtItsEnds() {
        MainMenu menu = new MainMenu();
        menu.mode = 20;
        ScoreStore.firstRun = true;
        menu.moveUp();
        assertEquals("new game", 1, menu.getSelection());
        menu.moveDown();
        assertEquals("help", 3, menu.getSelection());
        menu.moveUp();
        assertEquals(1, menu.getSelection());
        ScoreStore.firstRun = false;
        menu.moveDown();
        assertEquals("continue", 2, menu.getSelection());
        for (int i = 0; i < 6; i++) {
            menu.moveDown();
        }
        assertEquals("quit", 5, menu.getSelection());
    }

    @Test
    public void pauseMenuAndSaveDialogKeepTheirOwnCursors() {
        MainMenu menu = new MainMenu();
        menu.mode = 21;
        assertEquals("resume", 9, menu.getSelection());
        menu.moveDown();
        menu.moveDown();
        menu.moveDown();
        assertEquals("quit", 5, menu.getSelection());
        menu.mode = 22;
        assertEquals("yes", 7, menu.getSelection());
        menu.selectNext();
        assertEquals("no", 8, menu.getSelection());
        menu.selectPrevious();
        assertEquals(7, menu.getSelection());
        menu.mode = 21;
        assertEquals(5, menu.getSelection());
    }
}
