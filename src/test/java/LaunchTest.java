/*
 * Starts the MIDlet and checks that the trial lets its menu canvas become current. It then follows
 * screenId through 10, 1, 2 and 4, painting up to 200 frames while each of the first three is
 * shown. The step < 3 condition skips the loop on 4, the main menu, which is only asserted.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LaunchTest {
    @Test
    public void launchPassesTheTrialAndPlaysSplashAndTitleIntoTheMainMenu() throws Exception {
        Phone phone = Phone.start();
        assertSame("the trial lets the first launch show the game", Phone.field(phone.midlet, "menu"), phone.current());
        int[] order = {10, 1, 2, 4};
        for (int step = 0; step < order.length; step++) {
            assertEquals(order[step], MainCanvas2.screenId);
            for (int i = 0; i < 200 && MainCanvas2.screenId == order[step] && step < 3; i++) {
                phone.frames(1);
            }
        }
    }
}
