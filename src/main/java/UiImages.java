/*
 * Loads shared UI images lazily into static fields and draws bordered boxes, frames, arrows and
 * health/magic bars on a 128 by 128 screen. Every border is cut from the dialog sheet by
 * drawBorderPiece, which clips to a small window, shifts the sheet so one piece shows through,
 * then restores the full-screen clip. sleepPending and waitIfPending give a one-shot one-second
 * pause.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Get arrow and border images.
 */
public class UiImages {
    
    private int pad = 0;
    
    public static boolean sleepPending;
    
    public static Image dialogImage, backImage, powerPanelImage;

    /**
     * loadPowerPanel(true) still has to run before drawPowerBars uses powerPanelImage.
     */
    public UiImages() {
        loadDialog(true);
        loadBack(true);
    }

    /**
     * True loads the image once into the static field shared by all instances, and a load failure
     * is swallowed, leaving it null; false drops the reference and requests garbage collection.
     */
    public void loadBack(boolean yes) {
        if (yes) {
            try {
                if (backImage == null) {
                    backImage = Image.createImage("/back.png");//加载背景图片
                }
            } catch (Exception e) {
            }
        } else {
            backImage = null;
            System.gc();
        }
    }

    /**
     * Same pattern for the dialog sheet that every border piece is cut from.
     */
    public void loadDialog(boolean yes) {
        if (yes) {
            try {
                if (dialogImage == null) {
                    dialogImage = Image.createImage("/dialog.png");//加载对话框图片
                }
            } catch (Exception e) {
            }
        } else {
            dialogImage = null;
            System.gc();
        }
    }

    public void loadPowerPanel(boolean yes) {
        if (yes) {
            try {
                if (powerPanelImage == null) {
                    powerPanelImage = Image.createImage("/powerpanel.png");//加载面板图片
                }
            } catch (Exception e) {
            }
        } else {
            powerPanelImage = null;
            System.gc();
        }
    }

    public void fillScreen(int color, Graphics g) {
        g.setColor(color);
        g.fillRect(0, 0, 128, 128);
    }

    /**
     * Left 0 shows the first 11-pixel cell of the back image; any other value shifts the image 11
     * pixels left so the clip shows the second cell.
     */
    public static void drawArrow(int left, int xCoord, int yCoord, Graphics g) {
        g.setClip(xCoord, yCoord, 11, 11);
        if (left == 0) {
            g.drawImage(backImage, xCoord, yCoord, Graphics.TOP|Graphics.LEFT);
        } else {
            g.drawImage(backImage, xCoord - 11, yCoord, Graphics.TOP|Graphics.LEFT);
        }
        g.setClip(0, 0, 128, 128);
    }

    /**
     * Corners are the 16 by 8 sheet cells at (0,0), (16,0), (0,8) and (16,8); top and bottom edges
     * are 8 by 4 at (32,8) and (32,12); left and right edges are 4 by 8 at (32,0) and (36,0). An
     * unknown quad draws nothing.
     */
    public void drawBorderPiece(int quad, int xCoord, int yCoord, Graphics g) {
        switch (quad) {
        case 0: // TL piece of corner.
            g.setClip(xCoord, yCoord, 16, 8);
            g.drawImage(dialogImage, xCoord, yCoord, Graphics.TOP|Graphics.LEFT);
            break;
        case 1: // TR piece of corner.
            g.setClip(xCoord, yCoord, 16, 8);
            g.drawImage(dialogImage, xCoord - 16, yCoord, Graphics.TOP|Graphics.LEFT);
            break;
        case 2: // BL piece of corner.
            g.setClip(xCoord, yCoord, 16, 8);
            g.drawImage(dialogImage, xCoord, yCoord - 8, Graphics.TOP|Graphics.LEFT);
            break;
        case 3: // BR piece of corner.
            g.setClip(xCoord, yCoord, 16, 8);
            g.drawImage(dialogImage, xCoord - 16, yCoord - 8, Graphics.TOP|Graphics.LEFT);
            break;
        case 4: // Top middle.
            g.setClip(xCoord, yCoord, 8, 4);
            g.drawImage(dialogImage, xCoord - 32, yCoord - 8, Graphics.TOP|Graphics.LEFT);
            break;
        case 5: // Bottom middle.
            g.setClip(xCoord, yCoord, 8, 4);
            g.drawImage(dialogImage, xCoord - 32, yCoord - 12, Graphics.TOP|Graphics.LEFT);
            break;
        case 6: // Left middle.
            g.setClip(xCoord, yCoord, 4, 8);
            g.drawImage(dialogImage, xCoord - 32, yCoord, Graphics.TOP|Graphics.LEFT);
            break;
        case 7: // Right middle.
            g.setClip(xCoord, yCoord, 4, 8);
            g.drawImage(dialogImage, xCoord - 36, yCoord, Graphics.TOP|Graphics.LEFT);
            break;
        }
        // Resetting the clip keeps later drawing from being cut to this piece's window.
        g.setClip(0, 0, 128, 128);
    }

    /**
     * Bars stack upward one line each from y = 128, each worth 8 + 2 * (level - 1) hit points or 3
     * + 2 * (level - 1) magic points; at level 1, hp 40 gives 5 red lines and magic 9 gives 3
     * blue.
     */
    public void drawPowerBars(Graphics g) {
        // Get the number of health bars to draw.
        int hpBars = (BattleScreen.hp / (8 + ((BattleScreen.level - 1) * 2)));
        int mpBars = BattleScreen.magicPower / (3 + ((BattleScreen.level - 1) * 2));

        // Health.
        g.setColor(0xff0000);
        for (int j = 0; j < hpBars; j++) {
            g.drawLine(55, 128 - j, 63, 128 - j);
        }
        // Magic Power.
        g.setColor(0x0000ff);
        for (int j = 0; j < mpBars; j++) {
            g.drawLine(64, 128 - j, 72, 128 - j);
        }
        g.drawImage(powerPanelImage, 0, 112, Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Centres one line in a bordered box, e.g. five characters at charWidth 12 start at x = (128 -
     * 60) / 2 = 34.
     */
    public void drawMessage(String msg, Graphics g) {
        int width = MainCanvas2.charWidth;
        int height = MainCanvas2.fontHeight;
        int rows = 1;
        int menuWidth = msg.length() * width;
        int menuHeight = rows * height;
        int xCoord = (128 - menuWidth) / 2;
        int yCoord = (128 - menuHeight) / 2;

        // Draw the background box.
        g.setColor(0);
        g.fillRect(xCoord - 16, yCoord - 8, menuWidth + 32, menuHeight + 16);

        drawBox(xCoord, yCoord, menuWidth, menuHeight, g);

        // Draw the text.
        g.setColor(0xffffff);
        g.setFont(MainCanvas2.font);
        g.drawString(msg, xCoord, yCoord, Graphics.TOP|Graphics.LEFT);

    }

    /**
     * Twelve edge pieces at x = 16..104 and fourteen at y = 8..112 fill the gaps between corners
     * placed at 0 and 112.
     */
    public void drawFrame(Graphics g) {
        // Fill the back.
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 128);
        // Draw a battle screen frame.
        // Top.
        for (int j = 0; j < 12; j++) {
            drawBorderPiece(4, 16 + j * 8, 0, g);
        }
        for (int j = 0; j < 12; j++) {
            drawBorderPiece(5, 16 + j * 8, 124, g);
        }
        for (int j = 0; j < 14; j++) {
            drawBorderPiece(6, 0, 8 + j * 8, g);
        }
        for (int j = 0; j < 14; j++) {
            drawBorderPiece(7, 124, 8 + j * 8, g);
        }
        drawBorderPiece(0, 0, 0, g); // Top left.
        drawBorderPiece(1, 112, 0, g); // Top right.
        drawBorderPiece(2, 0, 120, g); // Bottom left.
        drawBorderPiece(3, 112, 120, g); // Bottom right.
    }

    /**
     * Two stacked boxes span y 0 to 56 and 56 to 112, leaving the bottom rows for the power panel.
     */
    public void drawMenuFrame(Graphics g) {
        // Fill the back.
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 112); // Not the power panel.

        // Draw a layered battle menu frame.
        for (int j = 16; j < 112; j += 8) {
            drawBorderPiece(4, j, 0, g); // Top, upper.
            drawBorderPiece(5, j, 52, g); // Bottom, upper.
            drawBorderPiece(4, j, 56, g); // Top, lower.
            drawBorderPiece(5, j, 108, g); // Bottom, lower.
        }
        // Upper level left and right sides.
        for (int j = 8; j < 48; j += 8) {
            drawBorderPiece(6, 0, j, g); // Left.
            drawBorderPiece(7, 124, j, g); // Right.
        }
        // Lower level left and right sides.
        for (int j = 64; j < 104; j += 8) {
            drawBorderPiece(6, 0, j, g); // Left.
            drawBorderPiece(7, 124, j, g); // Right.
        }
        // Top left and right.
        drawBorderPiece(0, 0, 0, g); // Upper, top left.
        drawBorderPiece(1, 112, 0, g); // Upper, top right.
        drawBorderPiece(2, 0, 48, g); // Upper, bottom left.
        drawBorderPiece(3, 112, 48, g); // Upper, bottom right.
        // Bottom left and right.
        drawBorderPiece(0, 0, 56, g); // Lower, top left.
        drawBorderPiece(1, 112, 56, g); // Lower, top right.
        drawBorderPiece(2, 0, 104, g); // Lower, bottom left.
        drawBorderPiece(3, 112, 104, g); // Lower, bottom right.
    }

    /**
     * Edge pieces go every 8 pixels, e.g. width 60 places top pieces at 0 to 56, the last reaching
     * 64, and the corner drawn afterwards at 60 covers the overlap.
     */
    public void drawBox(int xCoord, int yCoord, int width, int height, Graphics g) {
        // Draw the background box.
        g.setColor(0);
        g.fillRect(xCoord - 16, yCoord - 8, width + 32, height + 16);

        // Draw the border.
        for (int i = 0; i < width; i += 8) {
            // Top.
            drawBorderPiece(4, xCoord + i, yCoord - 8, g);
            // Bottom.
            drawBorderPiece(5, xCoord + i, (yCoord + height) + 4, g);
        }
        for (int j = 0; j < height; j += 8) {
            // Left.
            drawBorderPiece(6, xCoord - 16, yCoord + j, g);
            // Right.
            drawBorderPiece(7, (xCoord + width) + 12, yCoord + j, g);
        }
        drawBorderPiece(0, xCoord - 16, yCoord - 8, g); // TL.
        drawBorderPiece(1, xCoord + width, yCoord - 8, g); // TR.
        drawBorderPiece(2, xCoord - 16, yCoord + height, g); // BL.
        drawBorderPiece(3, xCoord + width, yCoord + height, g); // BR.
    }

    /**
     * Sleeps only while sleepPending is set, then clears it so the next call returns at once; an
     * interrupted sleep still clears the flag.
     */
    public static void waitIfPending() {
        if (sleepPending) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            sleepPending = false;
        }
    }

   

}
