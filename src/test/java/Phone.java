import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in this JVM the way MicroEmulator's Headless host does (in-memory RMS), stops
 * the canvas's own loop and then drives it frame by frame: keys go to MainCanvas2.keyPressed and
 * keyReleased, frames to MainCanvas2.paint on an image.
 */
class Phone {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int KEY_0 = 48;

    NaZa_s40_cn midlet;
    MainCanvas2 canvas;
    Graphics g;

    static Phone start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "NaZa_s40_cn"});
        Phone phone = new Phone();
        phone.midlet = (NaZa_s40_cn) MIDletBridge.getCurrentMIDlet();
        phone.g = Image.createImage(176, 208).getGraphics();
        for (int i = 0; i < 50 && !(phone.current() instanceof MainCanvas2); i++) {
            Thread.sleep(20);
        }
        if (phone.current() instanceof MainCanvas2) {
            phone.use((MainCanvas2) phone.current());
        }
        return phone;
    }

    /** Takes over a canvas: its own loop ends after its current frame. */
    void use(MainCanvas2 next) throws InterruptedException {
        canvas = next;
        canvas.gameThread = null;
        Thread.sleep(200);
    }

    Object current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    boolean destroyed() {
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    /** The scene controller that MainCanvas2 holds. */
    MainCanvas scenes() throws Exception {
        Field field = MainCanvas2.class.getDeclaredField("menuScreen");
        field.setAccessible(true);
        return (MainCanvas) field.get(canvas);
    }

    /** Presses and releases a key given by its key code. */
    void key(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    /** Presses and releases the key of a game action (Canvas.UP, Canvas.FIRE, ...). */
    void action(int gameAction) {
        key(canvas.getKeyCode(gameAction));
    }

    /** Holds the key of a game action down for a number of frames. */
    void hold(int gameAction, int count) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
        frames(count);
        canvas.keyReleased(canvas.getKeyCode(gameAction));
    }

    /** Paints frames; the one-second pauses after messages are skipped. */
    void frames(int count) {
        for (int i = 0; i < count; i++) {
            UiImages.sleepPending = false;
            canvas.paint(g);
        }
    }

    /** Runs the intro until the main menu is up. */
    void toMainMenu() {
        for (int i = 0; i < 400 && MainCanvas2.screenId != 4; i++) {
            frames(1);
        }
    }

    /** Paints frames until the scene controller shows the given scene with its area name gone. */
    void untilScene(int scene) throws Exception {
        for (int i = 0; i < 200 && (scenes().scene != scene || TileScene.introVisible); i++) {
            frames(1);
        }
    }

    /** In a stage: pause, choose quit, and wait on the save dialog. */
    void pauseAndQuit() {
        key(LEFT_SOFT);
        action(javax.microedition.lcdui.Canvas.DOWN);
        action(javax.microedition.lcdui.Canvas.DOWN);
        key(LEFT_SOFT);
        frames(1);
    }

    /** From the main menu: New game, skip the story, and play until the home island is shown. */
    void newGame() throws Exception {
        toMainMenu();
        key(LEFT_SOFT);
        frames(1);
        key(RIGHT_SOFT);
        untilScene(0);
    }
}
