/*
 * Holds the cursor state for the main menu, the pause menu and a yes/no save prompt, and draws
 * each one as a bordered box centred on a 128-pixel-wide screen. The mode field decides which
 * cursor moveUp, moveDown and getSelection act on. Mode 20 is the main menu and 21 the pause menu.
 * In any other mode, getSelection reports the yes/no choice in yesNoCursor, which selectNext and
 * selectPrevious toggle. Layout uses the character width and font height from MainCanvas2, and
 * border art comes from a UiImages instance. The highlight colour is drawn again from
 * MainCanvas.random on every repaint.
 */
import javax.microedition.lcdui.Graphics;

public class MainMenu {
    // Cursor position for the main menu.
    private int mainCursor = 0;

    // Cursor position for the pause menu (mode 21).
    private int pauseCursor = 0;

    // Cursor position moved by moveUp / moveDown in the remaining modes.
    private int dialogCursor = 0;

    // Cursor position for yes / no dialog.
    private int yesNoCursor = 0;

    // Number of rows in the main menu.
    // New game, continue, help, about, quit.
    private int menuRows = 5;

    // Number of rows in the pause menu (mode 21).
    // Continue, help, quit.
    private int pauseRows = 3;

    // Number of rows in the remaining modes.
    private int dialogRows = 2;

    // The image resources.
    private UiImages images;

    // Current menu mode.
    public int mode;

    /**
     * Creating the UiImages loads the shared dialog and back images if no earlier instance has
     * loaded them.
     */
    public MainMenu() {
        images = new UiImages();
    }

    public void drawMainMenu(Graphics g) {
        String menu0 = "新游戏";
        String menu1 = "继续游戏";
		String menu2 = "游戏帮助";
        String menu3 = "关于我们";
        String menu4 = "退出";
        String[] menuEntries = { menu0, menu1, menu2, menu3, menu4 };
        int width = MainCanvas2.charWidth;
        int height = MainCanvas2.fontHeight;
        int rows = menuEntries.length;
        // The box is sized by the third entry, the four-character help label; with a charWidth of
        // 12 that is 48 pixels, giving xCoord = (128 - 48) / 2 = 40.
        int menuWidth = menuEntries[2].length() * width;
        int menuHeight = rows * height;
        int xCoord = (128 - menuWidth) / 2;
        int yCoord = 50;

        // Draw the background box.
        g.setColor(0);
        // The black fill extends 16 pixels left and right and 8 above and below the text, so the
        // border pieces drawn next land on it.
        g.fillRect(xCoord - 16, yCoord - 8, menuWidth + 32, menuHeight + 16);

        // Draw the border.
        for (int i = 0; i < (((width * 4) / 8) + 1); i++) {
            // Top.
            images.drawBorderPiece(4, xCoord + i * 8, yCoord - 8, g);
            // Bottom.
            images.drawBorderPiece(5, xCoord + i * 8, yCoord + height * rows + 4, g);
        }
        // One side piece per 8 pixels of list height plus one; five rows at a fontHeight of 12
        // give 60 / 8 + 1 = 8 pieces per side.
        for (int j = 0; j < (((height * rows) / 8) + 1); j++) {
            // Left.
            images.drawBorderPiece(6, xCoord - 16, yCoord + j * 8, g);
            // Right.
            images.drawBorderPiece(7, xCoord + width * 4 + 12, yCoord + j * 8, g);
        }
        // Corners are drawn after the edge runs so they sit on top where the two overlap.
        images.drawBorderPiece(0, xCoord - 16, yCoord - 8, g); // TL.
        images.drawBorderPiece(1, xCoord + menuWidth, yCoord - 8, g); // TR.
        images.drawBorderPiece(2, xCoord - 16, yCoord + menuHeight, g); // BL.
        images.drawBorderPiece(3, xCoord + menuWidth, yCoord + menuHeight, g); // BR.

        // Selection box. 

        g.setColor((MainCanvas.random.nextInt() >>> 1) % 255, (MainCanvas.random.nextInt() >>> 1) % 255, (MainCanvas.random.nextInt() >>> 1) % 255);
        // Each colour component is a random value in 0..254, re-picked every repaint, so the bar
        // flickers; the unsigned shift makes nextInt non-negative before the modulo. The bar
        // starts one pixel above row mainCursor.
        g.fillRect(xCoord - 1, yCoord + height * mainCursor - 1, width * 4 + 1, height + 1);

        // Draw each menu entry.
        g.setFont(MainCanvas2.font);
        for (int i = 0; i < rows; i++) {
      
            // The continue row is greyed on a first run, matching moveUp and moveDown, which step
            // over row 1 while ScoreStore.firstRun is set.
            if ((i == 1) && (ScoreStore.firstRun)) {
                g.setColor(0x808080);
            } else {
                g.setColor(0xffffff);
            }
            int menuEntryWidth = width * menuEntries[i].length();
            // xCoord is reused to centre each entry on its own length, e.g. the two-character quit
            // entry at charWidth 12 starts at (128 - 24) / 2 = 52, while the box keeps its earlier
            // position.
            xCoord = (128 - menuEntryWidth) / 2;
            g.drawString(menuEntries[i], xCoord, yCoord + i * height, Graphics.TOP|Graphics.LEFT);
        }

    }

    /**
     * Draws the three-entry pause menu like drawMainMenu but also centred vertically and with no
     * greyed rows; the highlight follows pauseCursor.
     */
    public void drawPauseMenu(Graphics g) {
        String menu0 = "继续游戏";
        String menu3 = "游戏帮助";
        String menu5 = "退出";
        String[] menuEntries = { menu0, menu3, menu5 };
        int width = MainCanvas2.charWidth;
        int height = MainCanvas2.fontHeight;
        int rows = menuEntries.length;
        int menuWidth = menuEntries[0].length() * width;
        int menuHeight = rows * height;
        int xCoord = (128 - menuWidth) / 2;
        // With a fontHeight of 12 the three rows take 36 pixels, so the list starts at y = (128 -
        // 36) / 2 = 46.
        int yCoord = (128 - menuHeight) / 2;

        // Draw the background box.
        g.setColor(0);
        g.fillRect(xCoord - 16, yCoord - 8, menuWidth + 32, menuHeight + 16);

        // Draw the border.
        for (int i = 0; i < (((width * 4) / 8) + 1); i++) {
            // Top.
            images.drawBorderPiece(4, xCoord + i * 8, yCoord - 8, g);
            // Bottom.
            images.drawBorderPiece(5, xCoord + i * 8, yCoord + height * rows + 4, g);
        }
        for (int j = 0; j < (((height * rows) / 8) + 1); j++) {
            // Left.
            images.drawBorderPiece(6, xCoord - 16, yCoord + j * 8, g);
            // Right.
            images.drawBorderPiece(7, xCoord + width * 4 + 12, yCoord + j * 8, g);
        }
        images.drawBorderPiece(0, xCoord - 16, yCoord - 8, g); // TL.
        images.drawBorderPiece(1, xCoord + menuWidth, yCoord - 8, g); // TR.
        images.drawBorderPiece(2, xCoord - 16, yCoord + menuHeight, g); // BL.
        images.drawBorderPiece(3, xCoord + menuWidth, yCoord + menuHeight, g); // BR.

        // Selection box.

        g.setColor((MainCanvas.random.nextInt() >>> 1) % 255, (MainCanvas.random.nextInt() >>> 1) % 255, (MainCanvas.random.nextInt() >>> 1) % 255);
        g.fillRect(xCoord - 1, yCoord + height * pauseCursor - 1, width * 4 + 1, height + 1);

        // Draw each menu entry.
        g.setFont(MainCanvas2.font);
        for (int i = 0; i < rows; i++) {
            g.setColor(0xffffff);
            int menuEntryWidth = width * menuEntries[i].length();
            xCoord = (128 - menuEntryWidth) / 2;
            g.drawString(menuEntries[i], xCoord, yCoord + i * height, Graphics.TOP|Graphics.LEFT);
        }

    }

    /**
     * Draws the save prompt: the question in yellow on the first row, then yes and no on the
     * second row at one and four character widths in, with the choice in yesNoCursor outlined.
     */
    public void drawSaveDialog(Graphics g) {
        String message = "是否保存游戏?";
        int width = MainCanvas2.charWidth;
        int height = MainCanvas2.fontHeight;
        int rows = 2;
        // The box is as wide as the seven-character question; at charWidth 12 that is 84 pixels,
        // so xCoord = (128 - 84) / 2 = 22.
        int menuWidth = message.length() * width;
        int menuHeight = rows * height;
        int xCoord = (128 - menuWidth) / 2;
        int yCoord = (128 - menuHeight) / 2;

        // Draw the background box.
        g.setColor(0);
        g.fillRect(xCoord - 16, yCoord - 8, menuWidth + 32, menuHeight + 16);

        // Draw the border.
        for (int i = 0; i < (((width * message.length()) / 8) + 1); i++) {
            // Top.
            images.drawBorderPiece(4, xCoord + i * 8, yCoord - 8, g);
            // Bottom.
            images.drawBorderPiece(5, xCoord + i * 8, yCoord + height * rows + 4, g);
        }
        for (int j = 0; j < (((height * rows) / 8) + 1); j++) {
            // Left.
            images.drawBorderPiece(6, xCoord - 16, yCoord + j * 8, g);
            // Right.
            images.drawBorderPiece(7, (xCoord + menuWidth) + 12, yCoord + j * 8, g);
        }
        images.drawBorderPiece(0, xCoord - 16, yCoord - 8, g); // TL.
        images.drawBorderPiece(1, xCoord + menuWidth, yCoord - 8, g); // TR.
        images.drawBorderPiece(2, xCoord - 16, yCoord + menuHeight, g); // BL.
        images.drawBorderPiece(3, xCoord + menuWidth, yCoord + menuHeight, g); // BR.

        g.setColor(0xffff00);
        g.setFont(MainCanvas2.font);
        g.drawString(message, xCoord, yCoord, Graphics.TOP|Graphics.LEFT);

        g.setColor(0xffffff);
        g.drawString("是", xCoord + width, yCoord + height, Graphics.TOP|Graphics.LEFT);
        g.drawString("否", xCoord + width * 4, yCoord + height, Graphics.TOP|Graphics.LEFT);

        // Selection boxes.
        g.setColor((MainCanvas.random.nextInt() >>> 1) % 255, (MainCanvas.random.nextInt() >>> 1) % 255, (MainCanvas.random.nextInt() >>> 1) % 255);
        // The outline starts one pixel up and left of the chosen character so it frames the glyph
        // instead of covering it.
        if (yesNoCursor == 0) {
            g.drawRect(xCoord + width - 1, yCoord + height - 1, width, height);
        } else {
            g.drawRect(xCoord + width * 4 - 1, yCoord + height - 1, width, height);
        }

    }

    /**
     * With two choices, selectNext and selectPrevious both flip yesNoCursor between 0 and 1, so
     * the choice wraps either way.
     */
    public void selectNext() {
        if (yesNoCursor == 0) {
            yesNoCursor = 1;
        } else {
            yesNoCursor = 0;
        }
    }

    public void selectPrevious() {
        if (yesNoCursor == 1) {
            yesNoCursor = 0;
        } else {
            yesNoCursor = 1;
        }
    }

    /**
     * Moves the current mode's cursor up one row and stops at row 0 instead of wrapping.
     */
    public void moveUp() {
        if (mode == 20) {
            // Main menu.
            if (mainCursor > 0) {
                // Special case: continue is not available
                // when it is the first run.
                if ((mainCursor == 2) && (ScoreStore.firstRun)) {
                    // Jumping from row 2 straight to row 0 steps over the disabled continue row.
                    mainCursor = 0;
                } else {
                    mainCursor--;
                }
            }
        } else if (mode == 21) {
            // Pause menu.
            if (pauseCursor > 0) {
                pauseCursor--;
            }
        } else {
            // Remaining modes.
            if (dialogCursor > 0) {
                // Any mode other than 20 or 21 moves dialogCursor, bounded by dialogRows.
                dialogCursor--;
            }
        }
    }

    /**
     * Mirrors moveUp, stopping at the last row: menuRows - 1 = 4 in the main menu and pauseRows -
     * 1 = 2 in the pause menu.
     */
    public void moveDown() {
        if (mode == 20) {
            // Main menu.
            if (mainCursor < (menuRows - 1)) {
                // Special case: continue is not available
                // when it is the first run.
                if ((mainCursor == 0) && (ScoreStore.firstRun)) {
                    // From row 0 on a first run the cursor lands on row 2, so continue is never
                    // highlighted.
                    mainCursor = 2;
                } else {
                    mainCursor++;
                }
            }
        } else if (mode == 21) {
            // Pause menu.
            if (pauseCursor < (pauseRows - 1)) {
                pauseCursor++;
            }
        } else {
            // Remaining modes.
            if (dialogCursor < (dialogRows - 1)) {
                dialogCursor++;
            }
        }
    }

    /**
     * Turns the active cursor into an action code. The main menu yields 1 to 5 by row. The pause
     * menu returns 9 for resume and reuses the main menu's 3 for help and 5 for quit. Any other
     * mode returns 7 or 8 from yesNoCursor.
     */
    public int getSelection() {
        if (mode == 20) {
            // Main menu.
            if (mainCursor == 0) {
                return 1; // New game.
            } else if (mainCursor == 1) {
                return 2; // Continue.
            } else if (mainCursor == 2) {
                return 3; // Help.
            } else if (mainCursor == 3) {
                return 4; // About.
            } else {
                // Any main cursor of 4 or more falls through to quit.
                return 5; // Quit.
            }
        } else if (mode == 21) {
            // Pause menu.
            if (pauseCursor == 0) {
                return 9; // Resume.
            } else if (pauseCursor == 1) {
                return 3; // Help
            } else {
                return 5; // Quit.
            }
        } else {
            // Yes / no dialog.
            if (yesNoCursor == 0) {
                return 7; // Yes.
            } else {
                return 8; // No.
            }
        }
    }

}
