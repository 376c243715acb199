/*
 * Drives a 128 by 128 pixel game display from a background thread that repaints about every 50 ms,
 * with paint choosing what to draw from the static screenId. The intro runs through screens 10, 1
 * and 2: a clip rectangle that grows from the centre over a splash image, a title that slides in,
 * then a title that slides out over a logo. After that come the menu (screen 4), the help and
 * about pages (7 and 8) and the scene drawn by the MainCanvas instance (3). Key handlers change
 * screenId, move the menu and set flag fields on that MainCanvas object. Screen 9 closes the score
 * store and quits from inside paint.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas2 extends FullCanvas
    implements Runnable
{


    public MainCanvas2(NaZa_s40_cn owner)
    {
        frameCount = 0;
        // The title starts above the top edge and the subtitle at y 128, just below the 128-pixel
        // area. The clip starts at the centre point 64,64, so the reveal begins empty. Any image
        // load exception is swallowed.
        titleX = 26;
        titleY = -39;
        subtitleX = 26;
        subtitleY = 128;
        clipX = 64;
        clipY = 64;
        introDone = false;
        gameThread = null;
        renderThread = null;
        midlet = owner;
        mainMenu = new MainMenu();
        sceneController = new MainCanvas();
        screenId = 10;
        try
        {
            splashImage = Image.createImage("/yidong.png");
            titleImage = Image.createImage("/title.png");
            logoImage = Image.createImage("/logo.png");
        }
        catch(Exception exception) { }
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        charWidth = font.charWidth('\u6211');
        fontHeight = font.getHeight();
        // Insets that centre a 128-pixel area on the real screen; a 176x208 display gives 24 and
        // 40.
        offsetX = (getWidth() - 128) / 2;
        offsetY = (getHeight() - 128) / 2;
        ScoreStore.openStore();
        // Called last, so every field is set before the first frame is painted.
        start();
    }

    public void start()
    {
        gameThread = new Thread(this);
        gameThread.start();
    }

    public void run()
    {
        renderThread = Thread.currentThread();
        try
        {
            // The loop runs only while gameThread still refers to this thread, so replacing or
            // clearing gameThread ends it.
            while(renderThread == gameThread)
            {
                long frameStart = System.currentTimeMillis();
                repaint();
                // serviceRepaints blocks until paint finishes, so elapsed includes drawing. A 12
                // ms frame then waits 38 ms, while a frame over 50 ms only yields.
                serviceRepaints();
                long elapsed;
                if((elapsed = System.currentTimeMillis() - frameStart) < 50L)
                    synchronized(this)
                    {
                        wait(50L - elapsed);
                        continue;
                    }
                Thread.yield();
            }
        }
        catch(InterruptedException e) { }
    }

    // Grows the clip area outward from the centre, then holds it for the given number of frames.
    public boolean revealSplash(int holdFrames, Graphics graphics)
    {
        if(clipX > 0)
            clipX -= 2;
        if(clipY > 0)
            clipY -= 2;
        else
        {
            // Once the clip is full, the full view is held for holdFrames more frames and returned
            // true on frame holdFrames+1. Then the clip values are reset so the effect can run
            // again.
            frameCount++;
            if(frameCount > holdFrames)
            {
                frameCount = 0;
                clipX = 64;
                clipY = 64;
                return true;
            }
        }
        // The rectangle stays centred on 64. At clipX 40 it spans x 40 to 88, and it widens by 4
        // pixels per frame. It fills the area after 32 calls, so with holdFrames 30 the method
        // returns true on call 63.
        graphics.setClip(clipX, clipY, (64 - clipX) * 2, (64 - clipY) * 2);
        return false;
    }

    public void paint(Graphics graphics)
    {
        switch(screenId)
        {

        case 10:
            // The splash is still drawn on the frame that switches to screen 1. Anchor 20 is
            // TOP|LEFT.
            if(revealSplash(30, graphics))
                screenId = 1;
            graphics.drawImage(splashImage, (128 - splashImage.getWidth()) / 2, (128 - splashImage.getHeight()) / 2, 20);
            break;

        case 1:
            // One pixel per frame: the title moves from -39 to 29 in 68 frames and the subtitle
            // from 128 to 58 in 70. Both come from titleImage. The subtitle is drawn 29 pixels
            // higher, so its 21-pixel clip shows the image rows below the title.
            if(titleY < 29)
                titleY++;
            if(subtitleY > 58)
                subtitleY--;
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, 128, titleY + 29);
            graphics.setClip(titleX, titleY, 75, 29);
            graphics.drawImage(titleImage, titleX, titleY, 20);
            graphics.setClip(0, 0, 128, 128);
            graphics.fillRect(0, subtitleY, 128, 60);
            graphics.setClip(subtitleX, subtitleY, 75, 21);
            graphics.drawImage(titleImage, subtitleX, subtitleY - 29, 20);
            graphics.setClip(0, 0, 128, 128);
            // frameCount is reset to 0 at each handoff, so the splash hold and this 101-frame
            // timer can share it.
            frameCount++;
            if(frameCount > 100)
            {
                frameCount = 0;
                splashImage = null;
                System.gc();
                screenId = 2;
            }
            break;

        case 2:
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, 128, 128);
            graphics.drawImage(logoImage, 2, 10, 20);
            UiImages.drawArrow(0, 2, 114, graphics);
            // This reverses the slide-in. Once subtitleY is back at 128 the else branch runs on
            // every later visit, so returning to screen 2 passes straight on to the menu after one
            // frame.
            if(titleY > -39)
                titleY--;
            if(subtitleY < 128)
                subtitleY++;
            else
            {
                introDone = true;
                mainMenu.mode = 20;
                screenId = 4;
            }
            graphics.fillRect(0, 0, 128, titleY + 29);
            graphics.setClip(titleX, titleY, 75, 29);
            graphics.drawImage(titleImage, titleX, titleY, 20);
            graphics.setClip(0, 0, 128, 128);
            graphics.fillRect(0, subtitleY, 128, 70);
            graphics.setClip(subtitleX, subtitleY, 75, 21);
            graphics.drawImage(titleImage, subtitleX, subtitleY - 29, 20);
            graphics.setClip(0, 0, 128, 128);
            break;

        case 3:
            sceneController.render(graphics);
            break;

        case 4:
            // Mode 20 is the main menu and 21 the pause menu. Any other mode, such as 22 set by
            // selectMenuItem, draws the save dialog.
            if(mainMenu.mode == 20)
            {
                mainMenu.drawMainMenu(graphics);
                break;
            }
            if(mainMenu.mode == 21)
            {
                mainMenu.drawPauseMenu(graphics);
                UiImages.drawArrow(0, 2, 114, graphics);
            } else
            {
                mainMenu.drawSaveDialog(graphics);
                UiImages.drawArrow(0, 2, 114, graphics);
            }
            break;

        case 7:
            sceneController.drawHelpOrAbout(0, graphics);
            break;

        case 8:
            sceneController.drawHelpOrAbout(1, graphics);
            break;

        case 9:
            ScoreStore.closeStore();
            midlet.quit();
            break;
        }
    }

    public void hideNotify()
    {
        // When the canvas is hidden while the scene is 0 to 4, the game is paused and the pause
        // menu opens.
        if(sceneController.scene == 0 || sceneController.scene == 1 || sceneController.scene == 2 || sceneController.scene == 3 || sceneController.scene == 4)
        {
            mainMenu.mode = 21;
            screenId = 4;
            sceneController.pause();
        }
    }

    public void selectMenuItem()
    {
        // Selections 1 and 2 drop the intro images before entering the scene. Selection 5 quits
        // from the main menu but opens the mode 22 dialog otherwise. Selections 9 and 10 only
        // return to the scene.
        if(mainMenu.getSelection() == 1)
        {
            logoImage = null;
            titleImage = null;
            System.gc();
            sceneController.scene = 9;
            screenId = 3;
        } else
        if(mainMenu.getSelection() == 2)
        {
            logoImage = null;
            titleImage = null;
            System.gc();
            ScoreStore.loadRequested = true;
            sceneController.scene = 24;
            MainCanvas.selectedIndex = 0;
            screenId = 3;
        } else
        if(mainMenu.getSelection() == 3)
            screenId = 7;
        else
        if(mainMenu.getSelection() == 4)
            screenId = 8;
        else
        if(mainMenu.getSelection() == 9)
            screenId = 3;
        else
        if(mainMenu.getSelection() == 10)
            screenId = 3;
        else
        if(mainMenu.getSelection() == 7)
        {
            ScoreStore.saveRequested = true;
            sceneController.scene = 24;
            screenId = 3;
        } else
        if(mainMenu.getSelection() == 8)
            screenId = 9;
        else
        if(mainMenu.getSelection() == 5)
            if(mainMenu.mode == 20)
                screenId = 9;
            else
            {
                mainMenu.mode = 22;
                screenId = 4;
            }
    }

    public void keyPressed(int keyCode)
    {
        // -6 and -7 are the Nokia left and right soft keys. This switch and the game-action switch
        // below both run for every key.
        switch(keyCode)
        {
        case -6:
            // introDone is false during the first slide-out, so the soft key does nothing until
            // the menu has appeared once.
            if(screenId == 2)
            {
                if(introDone)
                {
                    mainMenu.mode = 20;
                    screenId = 4;
                }
            } else
            if(screenId == 4)
                selectMenuItem();
            else
            if(screenId == 3 && !TileScene.introVisible && !BattleScreen.storyPlaying && (sceneController.scene == 0 || sceneController.scene == 1 || sceneController.scene == 2 || sceneController.scene == 3 || sceneController.scene == 4))
            {
                // The scene number is stored in returnScene before the pause menu opens.
                mainMenu.mode = 21;
                screenId = 4;
                MainCanvas.returnScene = sceneController.scene;
            }
            // okPressed is set on every left soft key press, whatever the screen.
            sceneController.okPressed = true;
            break;

        case -7:
            // Leaving a text page resets the scroll to 20. Help returns to screen 2, which then
            // moves on to the menu, when the main menu was active, and to the game otherwise.
            if(screenId == 7)
            {
                sceneController.textY = 20;
                if(mainMenu.mode == 20)
                    screenId = 2;
                else
                    screenId = 3;
            } else
            if(screenId == 8)
            {
                sceneController.textY = 20;
                screenId = 2;
            } else
            {
                sceneController.cancelPressed = true;
            }
            break;

        case Canvas.KEY_NUM0:
            sceneController.unlockRequested = true;
            break;
        }
        switch(getGameAction(keyCode))
        {
        case Canvas.UP:
            sceneController.upHeld = true;
            if(screenId == 4)
                mainMenu.moveUp();
            else
            if(screenId == 7)
            {
                // textY never scrolls above 20.
                if(sceneController.textY < 20)
                    sceneController.textY += fontHeight;
            } else
            if(screenId == 8 && sceneController.textY < 20)
                sceneController.textY += fontHeight;
            break;

        case Canvas.DOWN:
            sceneController.downHeld = true;
            if(screenId == 4)
                mainMenu.moveDown();
            else
            if(screenId == 7)
            {
                // The help page scrolls down to 128 - 7 lines. With fontHeight 13 it stops once
                // textY is at or below 37. The about page goes to 128 - 18 lines, which is -106.
                if(sceneController.textY > -7 * fontHeight + 128)
                    sceneController.textY -= fontHeight;
            } else
            if(screenId == 8 && sceneController.textY > -18 * fontHeight + 128)
                sceneController.textY -= fontHeight;
            break;

        case Canvas.FIRE:
            sceneController.fireHeld = true;
            break;

        case Canvas.GAME_B:
            sceneController.menuRequested = true;
            break;

        case Canvas.GAME_A:
            sceneController.magicRequested = true;
            break;

        case Canvas.LEFT:
            sceneController.leftHeld = true;
            // As the code stands, LEFT calls selectNext and RIGHT calls selectPrevious.
            if(screenId == 4)
                mainMenu.selectNext();
            break;

        case Canvas.RIGHT:
            sceneController.rightHeld = true;
            if(screenId == 4)
                mainMenu.selectPrevious();
            break;
        }
    }

    public void keyReleased(int keyCode)
    {
        // Only held-key flags are cleared on release, so menuRequested, magicRequested and
        // unlockRequested stay set until something else clears them.
        switch(getGameAction(keyCode))
        {
        case Canvas.UP:
            sceneController.upHeld = false;
            break;

        case Canvas.DOWN:
            sceneController.downHeld = false;
            break;

        case Canvas.FIRE:
            sceneController.fireHeld = false;
            break;

        case Canvas.LEFT:
            sceneController.leftHeld = false;
            break;

        case Canvas.RIGHT:
            sceneController.rightHeld = false;
            break;
        }
    }

    /**
     * Screen values are 10 splash, 1 title in, 2 title out, 3 scene, 4 menu, 7 help, 8 about and 9
     * quit. The field is static, so other classes can read and change it.
     */
    public static int screenId = 0;
    private NaZa_s40_cn midlet;
    private MainMenu mainMenu;
    private MainCanvas sceneController;
    private Image splashImage;
    private Image titleImage;
    private Image logoImage;
    private int offsetX;
    private int offsetY;
    public static Font font = null;
    public static int charWidth = 0;
    public static int fontHeight = 0;
    private int frameCount;
    private int titleX;
    private int titleY;
    private int subtitleX;
    private int subtitleY;
    /**
     * The clip's distance in from each edge of the 128-pixel area, counting down from 64 to 0 in
     * steps of 2.
     */
    private int clipX;
    private int clipY;
    /**
     * Set once the first slide-out ends. It lets the left soft key reach the menu from screen 2.
     */
    private boolean introDone;
    /**
     * run compares renderThread with gameThread to decide whether to keep looping.
     */
    public Thread gameThread;
    public Thread renderThread;

}
