/*
 * Uses MainMenu directly, without a phone. In mode 20 the cursor clamps at 1 at the top, and one
 * up from the bottom gives 4. Mode 21 clamps at its own bottom, one up giving 3. Switching back to
 * mode 20 shows that each mode keeps its own cursor.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuRulesTest {
    @Test
    public void eachMenuStopsAtItsEndsWithACursorOfItsOwn() {
        MainMenu menu = new MainMenu();
        ScoreStore.firstRun = false;
        menu.mode = 20;
        menu.moveUp();
        assertEquals("new game stays at the top", 1, menu.getSelection());
        for (int i = 0; i < 6; i++) {
            menu.moveDown();
        }
        menu.moveUp();
        assertEquals("one up from the bottom: about", 4, menu.getSelection());

        menu.mode = 21;
        for (int i = 0; i < 4; i++) {
            menu.moveDown();
        }
        menu.moveUp();
        assertEquals("one up from the bottom: help", 3, menu.getSelection());
        menu.mode = 20;
        assertEquals("the main menu kept its cursor", 4, menu.getSelection());
    }
}
