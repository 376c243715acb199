/*
 * MIDlet entry point that runs a launch-count trial check on first start and then shows the
 * MainCanvas2 menu; quit ends the MIDlet.
 */
import com.fourthpass.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class NaZa_s40_cn extends MIDlet {
    
	private static boolean isMasTrialStarted = false;
    
    // The MIDP display object.
	private Display display;


	// Our menu.
	private MainCanvas2 menu;

	public boolean enabled = true;

    public NaZa_s40_cn() {
        display = Display.getDisplay(this);
        menu = new MainCanvas2(this);



    }

    protected void startApp() throws MIDletStateChangeException {
		 
		// The static flag limits the trial check to once per process, so a later startApp goes
		// straight to the menu; if the check reports expiry, startApp returns without showing
		// anything.
		if(!isMasTrialStarted) {
			
			if(TrialOnLaunches.expirationOnLaunches(this)) {
				return;
			}
			isMasTrialStarted = true;
			TrialOnLaunches.setIsCheckedExpiration();
		}		
		mas_startAppMenu();		
	}

    public void pauseApp() {
	}
     

	public void destroyApp(boolean unconditional) {
	}

	public void quit() {
		destroyApp(true);
		this.notifyDestroyed();
	}

	public void mas_startAppMenu() {
        display.setCurrent(menu);
    }
	
	
	

}
