import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class TrialTest {
    @Test
    public void aResumeUsesNoLaunchAndALaunchPastTheTrialShowsNoMenu() throws Exception {
        Phone phone = Phone.start();
        Field started = NaZa_s40_cn.class.getDeclaredField("isMasTrialStarted");
        started.setAccessible(true);
        Form elsewhere = new Form("");
        phone.midlet.pauseApp();
        Display.getDisplay(phone.midlet).setCurrent(elsewhere);
        phone.midlet.startApp();
        Thread.sleep(100);
        assertSame("a resume shows the game", phone.canvas, phone.current());
        // The resume used no launch: launches 2 to 5 still show the game; the sixth does not.
        for (int launch = 2; launch <= 6; launch++) {
            started.setBoolean(null, false);
            Display.getDisplay(phone.midlet).setCurrent(elsewhere);
            phone.midlet.startApp();
            Thread.sleep(100);
            assertEquals("launch " + launch, launch <= 5, phone.current() == phone.canvas);
        }
        assertFalse(started.getBoolean(null));
    }
}
