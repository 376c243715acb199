/*
 * Checks the launch-counted trial through the MIDlet. A pause and resume brings back the game
 * screen without spending a launch. Each startApp with the trial flag cleared counts as a launch,
 * and only five launches show the game.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class TrialTest {
    @Test
    public void aResumeUsesNoLaunchAndALaunchPastTheTrialShowsNoMenu() throws Exception {
        Phone phone = Phone.start();
        Form elsewhere = new Form("");
        phone.midlet.pauseApp();
        Display.getDisplay(phone.midlet).setCurrent(elsewhere);
        phone.midlet.startApp();
        // The wait lets the display change settle before the current screen is read.
        Thread.sleep(100);
        assertSame("a resume shows the game", phone.canvas, phone.current());
        // The resume used no launch: launches 2 to 5 still show the game; the sixth does not.
        for (int launch = 2; launch <= 6; launch++) {
            // Clearing the flag by reflection makes startApp treat the call as a new launch rather
            // than a resume.
            Phone.setField(phone.midlet, "isMasTrialStarted", Boolean.FALSE);
            Display.getDisplay(phone.midlet).setCurrent(elsewhere);
            phone.midlet.startApp();
            Thread.sleep(100);
            assertEquals("launch " + launch, launch <= 5, phone.current() == phone.canvas);
        }
        // A refused launch leaves the flag cleared.
        assertEquals(Boolean.FALSE, Phone.field(phone.midlet, "isMasTrialStarted"));
    }
}
