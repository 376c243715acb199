/*
 * Starts the real MIDlet inside MicroEmulator's Headless host and takes its MainCanvas2. It stops
 * the canvas's own loop, so each test alone decides when a frame is painted and when a key goes
 * down. The helpers build in layers: raw key and paint calls, menu moves such as choose and back
 * on top of them, and game steps such as newGame, goToStage and meetObjectives above those. Game
 * state sits in static fields, which the helpers set directly, and in private fields reached
 * through field and setField. A test calls start first, and every other helper needs the canvas it
 * takes.
 */
import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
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

    /** A random source whose every roll is 99: no enemy attacks on its own, drops are rubies. */
    static final Random NO_ATTACKS = new Random() {
        public int nextInt() {
            return 99;
        }
    };

    NaZa_s40_cn midlet;
    MainCanvas2 canvas;
    Graphics g;

    static Phone start() throws Exception {
        // The host is told which MIDlet class to start. The system class loader option loads it
        // with the tests' own loader, so the static fields the tests touch are the game's.
        Headless.main(new String[] {"--usesystemclassloader", "NaZa_s40_cn"});
        Phone phone = new Phone();
        // A 176 × 208 off-screen image gives paint a Graphics; DeathTest swaps in its own.
        phone.g = Image.createImage(176, 208).getGraphics();
        phone.started();
        return phone;
    }

    /**
     * A later launch on the same record stores: the host makes a new MIDlet and starts it, with
     * the trial flag as a new start of the program finds it.
     */
    void relaunch() throws Exception {
        setField(midlet, "isMasTrialStarted", Boolean.FALSE);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        started();
    }

    /** Takes the MIDlet that the host started, and its canvas once it is shown. */
    private void started() throws Exception {
        midlet = (NaZa_s40_cn) MIDletBridge.getCurrentMIDlet();
        // Waits up to 50 × 20 ms, one second, for the canvas. If it never appears, canvas keeps
        // its earlier value, which is null on a first start.
        for (int i = 0; i < 50 && !(current() instanceof MainCanvas2); i++) {
            Thread.sleep(20);
        }
        if (current() instanceof MainCanvas2) {
            use((MainCanvas2) current());
        }
    }

    /** Takes over a canvas: its own loop ends after its current frame. */
    void use(MainCanvas2 next) throws InterruptedException {
        canvas = next;
        canvas.gameThread = null;
        // The 200 ms sleep lets the loop's last frame finish, so it does not paint alongside the
        // test.
        Thread.sleep(200);
    }

    Object current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    boolean destroyed() {
        // A null context from MIDletBridge is taken as the MIDlet having exited.
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    /** The scene controller that MainCanvas2 holds. */
    MainCanvas scenes() throws Exception {
        return (MainCanvas) field(canvas, "sceneController");
    }

    /** Reads a field of the game's objects, private ones included. */
    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void setField(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    BattleScreen battle() throws Exception {
        return (BattleScreen) field(scenes(), "gameScreen");
    }

    ShopPanel shop() throws Exception {
        return (ShopPanel) field(scenes(), "shopPanel");
    }

    /** The row and column of the first cell holding a value. */
    static int[] find(int[][] layer, int value) {
        for (int row = 0; row < layer.length; row++) {
            for (int col = 0; col < layer[row].length; col++) {
                // Rows are scanned top to bottom, so the first match is the topmost, then
                // leftmost. The result is {row, col}, the order placeOn reads.
                if (layer[row][col] == value) {
                    return new int[] {row, col};
                }
            }
        }
        throw new AssertionError("no cell holds " + value);
    }

    /** Puts the player on a cell of the current map. */
    static void placeOn(int[] cell) {
        // Cells are 16 pixels square, so row 2, column 3 puts the player at x 48, y 32.
        BattleScreen.playerX = cell[1] * 16;
        BattleScreen.playerY = cell[0] * 16;
    }

    /** Puts the player on a cell, lets the view follow and the enemy timer see the new view. */
    void standOn(int[] cell) throws InterruptedException {
        placeOn(cell);
        frames(1);
        Thread.sleep(100);
    }

    /**
     * Fills the bag and the purse with what the floor asks for, then steps on a reward spot not
     * yet taken: its drop checks the objectives.
     */
    void meetObjectives() throws Exception {
        // Needs are read in item type order, filling slots from 0. Needs of 2 and 1, for example,
        // put type 0 in slots 0 and 1 and type 1 in slot 2; other slots are left as they are.
        String[] needs = {"needGoldItems", "needMagicItems", "needFireItems", "needIceItems", "needBossItems"};
        int slot = 0;
        for (int type = 0; type < needs.length; type++) {
            for (int n = ((Integer) field(battle(), needs[type])).intValue(); n > 0; n--) {
                ShopPanel.bagItems[slot++][0] = type;
            }
        }
        BattleScreen.gold = ((Integer) field(battle(), "needGold")).intValue();
        // The first reward spot is used unless it reads row 0, column 0, in which case the second
        // is used.
        if (ShopPanel.firstRewardCol != 0 || ShopPanel.firstRewardRow != 0) {
            placeOn(new int[] {ShopPanel.firstRewardRow, ShopPanel.firstRewardCol});
        } else {
            placeOn(new int[] {ShopPanel.secondRewardRow, ShopPanel.secondRewardCol});
        }
        frames(1);
    }

    /** Leaves the stage the way its exits do, and plays until the given stage is shown. */
    void goToStage(int stage) throws Exception {
        MainCanvas.selectedIndex = stage;
        // Scene 24 is the transition the exits use; floor 0 places no wave, so no wait follows
        // there.
        scenes().scene = 24;
        untilScene(stage);
        if (stage > 0) {
            awaitWave();
        }
    }

    /** Waits for the enemy timer to place its wave. */
    void awaitWave() throws Exception {
        BattleScreen battle = battle();
        // Polls every 20 ms, at most 100 times or two seconds, until slot 0 has health, and
        // returns quietly on a timeout.
        for (int i = 0; i < 100 && battle.slots[0][battle.SLOT_HP] <= 0; i++) {
            Thread.sleep(20);
        }
    }

    /** Sends every enemy of the wave to rest in a far corner, where it never wakes. */
    void calmEnemies() throws Exception {
        BattleScreen battle = battle();
        for (int i = 0; i < battle.slots.length; i++) {
            battle.slots[i][battle.SLOT_STATE] = 36;
            battle.slots[i][battle.SLOT_DELAY] = -1;
            // 352 is cell 22 both ways, far off the player's row and column.
            battle.slots[i][battle.SLOT_X] = 352;
            battle.slots[i][battle.SLOT_Y] = 352;
        }
    }

    /** Wakes one enemy on a spot of the map, walking, facing a direction. */
    int[] enemyAt(int slot, int x, int y, int dir) throws Exception {
        BattleScreen battle = battle();
        int[] enemy = battle.slots[slot];
        // Only position, direction, state and active are set; health and timers stay as they were,
        // so tests set them themselves.
        enemy[battle.SLOT_X] = x;
        enemy[battle.SLOT_Y] = y;
        enemy[battle.SLOT_DIR] = dir;
        enemy[battle.SLOT_STATE] = 13;
        enemy[battle.SLOT_ACTIVE] = 1;
        return enemy;
    }

    /** The left soft key, then a frame: chooses in a menu or a panel. */
    void choose() {
        key(LEFT_SOFT);
        frames(1);
    }

    /** The right soft key, then a frame. */
    void back() {
        key(RIGHT_SOFT);
        frames(1);
    }

    /** Key 3 in a stage, then a frame: the battle menu. */
    void battleMenu() {
        action(javax.microedition.lcdui.Canvas.GAME_B);
        frames(1);
    }

    /** On the home island: steps up beside the keeper, which opens his panel. */
    void meetKeeper() {
        BattleScreen.playerX = 32;
        BattleScreen.playerY = 32;
        // Starts at row 2, column 2, right under the keeper at row 1, column 2.
        hold(javax.microedition.lcdui.Canvas.UP, 3);
    }

    /** Presses and releases a key given by its key code. */
    void key(int keyCode) {
        // Press and release come with no frame in between, so the next frame sees only what
        // keyPressed recorded; hold keeps a key down across frames.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    /** Presses and releases the key of a game action (Canvas.UP, Canvas.FIRE, ...). */
    void action(int gameAction) {
        // getKeyCode maps the game action to this canvas's key code.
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
            // paint runs on the test thread, so each frame's game logic has finished before frames
            // returns.
            canvas.paint(g);
        }
    }

    /** Runs the intro until the main menu is up. */
    void toMainMenu() {
        // At most 400 frames; stops once screenId is 4, the main menu.
        for (int i = 0; i < 400 && MainCanvas2.screenId != 4; i++) {
            frames(1);
        }
    }

    /** Paints frames until the scene controller shows the given scene with its area name gone. */
    void untilScene(int scene) throws Exception {
        // Also waits for introVisible to clear. It gives up after 200 frames without failing,
        // leaving the callers' asserts to catch a stall.
        for (int i = 0; i < 200 && (scenes().scene != scene || TileScene.introVisible); i++) {
            frames(1);
        }
    }

    /** In a stage: pause, choose quit, and wait on the save dialog. */
    void pauseAndQuit() {
        key(LEFT_SOFT);
        // From resume, two DOWNs pass help and reach quit.
        action(javax.microedition.lcdui.Canvas.DOWN);
        action(javax.microedition.lcdui.Canvas.DOWN);
        key(LEFT_SOFT);
        frames(1);
    }

    /** From the main menu: New game, skip the story, and play until the home island is shown. */
    void newGame() throws Exception {
        toMainMenu();
        // The left soft key on New game opens the story. One frame later the right soft key skips
        // it into the transition.
        key(LEFT_SOFT);
        frames(1);
        key(RIGHT_SOFT);
        untilScene(0);
    }
}
