import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas2 extends FullCanvas
    implements Runnable
{


    public MainCanvas2(NaZa_s40_cn naza_s40_cn)
    {
        frameCount = 0;
        titleX = 26;
        titleY = -39;
        subtitleX = 26;
        subtitleY = 128;
        clipX = 64;
        clipY = 64;
        introDone = false;
        gameThread = null;
        renderThread = null;
        midlet = naza_s40_cn;
        _sceneController = new MainMenu();
        menuScreen = new MainCanvas();
        screenId = 10;
        try
        {
            splashImage = Image.createImage("/yidong.png");
            titleImage = Image.createImage("/title.png");
            logoImage = Image.createImage("/logo.png");
        }
        catch(Exception exception) { }
        font = Font.getFont(0, 0, 8);
        charWidth = font.charWidth('\u6211');
        fontHeight = font.getHeight();
        offsetX = (getWidth() - 128) / 2;
        offsetY = (getHeight() - 128) / 2;
        ScoreStore.openStore();
        // The thread is started last so that run sees every field already set.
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
            // The loop runs only while this thread is still the current gameThread, so calling
            // start() again or clearing gameThread ends the old loop after its current frame.
            while(renderThread == gameThread)
            {
                long l = System.currentTimeMillis();
                repaint();
                serviceRepaints();
                long l1;
                // Frames are paced to about 50 ms: a fast paint waits out the rest, while a paint
                // of 50 ms or more only yields before the next frame.
                if((l1 = System.currentTimeMillis() - l) < 50L)
                    synchronized(this)
                    {
                        wait(50L - l1);
                        continue;
                    }
                Thread.yield();
            }
        }
        catch(InterruptedException interruptedexception) { }
    }

    // Grows the clip area outward from the centre, then holds it for the given number of frames.
    public boolean revealSplash(int i, Graphics graphics)
    {
        // The clip starts as an empty box at the centre (64,64) of the 128x128 area and grows 2 px
        // per side each frame. For example, clipX 40 gives a clip of (40,40,48,48); full size is
        // reached after 32 frames.
        if(clipX > 0)
            clipX -= 2;
        if(clipY > 0)
            clipY -= 2;
        else
        {
            // Once the clip is full, the full view is held for i more frames and returned true on
            // frame i+1. Then the clip values are reset so the effect can run again.
            frameCount++;
            if(frameCount > i)
            {
                frameCount = 0;
                clipX = 64;
                clipY = 64;
                // On this frame setClip is skipped, so the caller draws without this effect's
                // clip.
                return true;
            }
        }
        graphics.setClip(clipX, clipY, (64 - clipX) * 2, (64 - clipY) * 2);
        return false;
    }

    public void paint(Graphics graphics)
    {
        switch(screenId)
        {

        case 10:
            // revealSplash must run before drawImage because the clip it sets is what limits the
            // splash drawing.
            if(revealSplash(30, graphics))
                screenId = 1;
            graphics.drawImage(splashImage, (128 - splashImage.getWidth()) / 2, (128 - splashImage.getHeight()) / 2, 20);
            break;

        case 1:
            // The title slides down from -39 to 29 (68 frames) while the subtitle slides up from
            // 128 to 58 (70 frames). The white fills erase the rows they left behind.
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
            // The subtitle is stored below the title in the same image, so the image is drawn 29
            // px higher and only its 21-px strip shows inside the clip.
            graphics.drawImage(titleImage, subtitleX, subtitleY - 29, 20);
            graphics.setClip(0, 0, 128, 128);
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
            // This reverses the slide-in. When subtitleY is back at 128 (70 frames), the main menu
            // is opened, but the rest of this frame is still drawn.
            if(titleY > -39)
                titleY--;
            if(subtitleY < 128)
                subtitleY++;
            else
            {
                introDone = true;
                _sceneController.mode = 20;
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
            menuScreen.render(graphics);
            break;

        case 4:
            if(_sceneController.mode == 20)
            {
                _sceneController.drawMainMenu(graphics);
                break;
            }
            if(_sceneController.mode == 21)
            {
                _sceneController.drawPauseMenu(graphics);
                UiImages.drawArrow(0, 2, 114, graphics);
            } else
            {
                _sceneController.drawSaveDialog(graphics);
                UiImages.drawArrow(0, 2, 114, graphics);
            }
            break;

        case 7:
            menuScreen.drawCredits(0, graphics);
            break;

        case 8:
            menuScreen.drawCredits(1, graphics);
            break;

        case 9:
            // Exiting is done from paint, so setting screenId to 9 only takes effect on the next
            // frame.
            ScoreStore.closeStore();
            midlet.quit();
            break;
        }
    }

    public void hideNotify()
    {
        // If the canvas is hidden while scenes 0 to 4 are shown, the pause menu (mode 21) is
        // opened and the scene is paused.
        if(menuScreen.scene == 0 || menuScreen.scene == 1 || menuScreen.scene == 2 || menuScreen.scene == 3 || menuScreen.scene == 4)
        {
            _sceneController.mode = 21;
            screenId = 4;
            menuScreen.pause();
        }
    }

    public void selectMenuItem()
    {
        if(_sceneController.getSelection() == 1)
        {
            // The intro images are dropped before a scene is entered, to free memory.
            logoImage = null;
            titleImage = null;
            System.gc();
            menuScreen.scene = 9;
            screenId = 3;
        } else
        if(_sceneController.getSelection() == 2)
        {
            logoImage = null;
            titleImage = null;
            System.gc();
            ScoreStore.loadRequested = true;
            menuScreen.scene = 24;
            MainCanvas.selectedIndex = 0;
            screenId = 3;
        } else
        if(_sceneController.getSelection() == 3)
            screenId = 7;
        else
        if(_sceneController.getSelection() == 4)
            screenId = 8;
        else
        if(_sceneController.getSelection() == 9)
            screenId = 3;
        else
        if(_sceneController.getSelection() == 10)
            screenId = 3;
        else
        if(_sceneController.getSelection() == 7)
        {
            ScoreStore.saveRequested = true;
            menuScreen.scene = 24;
            screenId = 3;
        } else
        if(_sceneController.getSelection() == 8)
            screenId = 9;
        else
        if(_sceneController.getSelection() == 5)
            if(_sceneController.mode == 20)
                screenId = 9;
            else
            {
                _sceneController.mode = 22;
                screenId = 4;
            }
    }

    public void keyPressed(int i)
    {
        // -6 and -7 are the Nokia left and right soft keys, and 48 is the '0' key. This switch and
        // the game-action switch below both run for every key.
        switch(i)
        {
        case -6:
            if(screenId == 2)
            {
                if(introDone)
                {
                    _sceneController.mode = 20;
                    screenId = 4;
                }
            } else
            if(screenId == 4)
                selectMenuItem();
            else
            if(screenId == 3 && !TileScene.introVisible && !BattleScreen.storyPlaying && (menuScreen.scene == 0 || menuScreen.scene == 1 || menuScreen.scene == 2 || menuScreen.scene == 3 || menuScreen.scene == 4))
            {
                _sceneController.mode = 21;
                screenId = 4;
                MainCanvas.returnScene = menuScreen.scene;
            }
            // okPressed is set on every left soft key press, whatever the screen.
            menuScreen.okPressed = true;
            break;

        case -7:
            if(screenId == 7)
            {
                menuScreen.textY = 20;
                // From text screen 7 the key returns to the intro screen only when the main menu
                // was in use. Otherwise it returns to the running scene.
                if(_sceneController.mode == 20)
                    screenId = 2;
                else
                    screenId = 3;
            } else
            if(screenId == 8)
            {
                menuScreen.textY = 20;
                screenId = 2;
            } else
            {
                menuScreen.cancelPressed = true;
            }
            break;

        case 48:
            menuScreen.stageRequested = true;
            break;
        }
        switch(getGameAction(i))
        {
        case 1:
            menuScreen.upHeld = true;
            if(screenId == 4)
                _sceneController.moveUp();
            else
            if(screenId == 7)
            {
                if(menuScreen.textY < 20)
                    menuScreen.textY += fontHeight;
            } else
            if(screenId == 8 && menuScreen.textY < 20)
                menuScreen.textY += fontHeight;
            break;

        case 6:
            menuScreen.downHeld = true;
            if(screenId == 4)
                _sceneController.moveDown();
            else
            if(screenId == 7)
            {
                // Scrolling stops once the text top passes 128 minus the line count times
                // fontHeight. For example, with fontHeight 12 the limit is 44 on screen 7 (7
                // lines) and -88 on screen 8 (18 lines).
                if(menuScreen.textY > -7 * fontHeight + 128)
                    menuScreen.textY -= fontHeight;
            } else
            if(screenId == 8 && menuScreen.textY > -18 * fontHeight + 128)
                menuScreen.textY -= fontHeight;
            break;

        case 8:
            menuScreen.helpKey = true;
            break;

        case 10:
            menuScreen.menuRequested = true;
            break;

        case 9:
            menuScreen.transitionNeeded = true;
            break;

        case 2:
            menuScreen.fireKey = true;
            if(screenId == 4)
                _sceneController.selectNext();
            break;

        case 5:
            menuScreen.skillKey = true;
            if(screenId == 4)
                _sceneController.selectPrevious();
            break;
        }
    }

    public void keyReleased(int i)
    {
        // Only held-key flags are cleared on release, so menuRequested, transitionNeeded and
        // stageRequested stay set until something else clears them.
        switch(getGameAction(i))
        {
        case 1:
            menuScreen.upHeld = false;
            break;

        case 6:
            menuScreen.downHeld = false;
            break;

        case 8:
            menuScreen.helpKey = false;
            break;

        case 2:
            menuScreen.fireKey = false;
            break;

        case 5:
            menuScreen.skillKey = false;
            break;
        }
    }

    public static int screenId = 0;
    private NaZa_s40_cn midlet;
    private MainMenu _sceneController;
    private MainCanvas menuScreen;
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
    private int clipX;
    private int clipY;
    private boolean introDone;
    public Thread gameThread;
    public Thread renderThread;

}
