/*
 * Builds, holds and draws three tile maps on a 128x128 screen: an 8x8 base map, an 8x8 dragon map
 * and a 24x24 sea map that scrolls with the player position read from BattleScreen. The load*Tiles
 * methods cut 16x16 tiles from one sheet into static arrays. loadStage reads a map's bytes through
 * loadMapData and derives a collision grid from its tile codes. The draw methods then use those
 * codes as indices into the tile arrays, so a map's tile set must be loaded before the map is
 * drawn. The class also draws the area-name banner, the area slot menu and a four-action panel,
 * and turns their cursor positions into codes.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileScene {
   /**
    * Size of the sea map. loadMapData allocates the sea grids with these, and drawSeaLayer's
    * scroll limit of 256 equals (24 - 8) * 16, so it assumes 24.
    */
   private final int gridCols  = 24;
   private final int gridRows  = 24;
   /**
    * spriteX moves by swayStep between 0 and 96. It starts at 0 with a step of -2, so the first
    * call flips the step to +2; as both ends are multiples of 2 the edges are hit exactly.
    */
   private int       spriteX  = 0;
   private int       spriteY  = 5;
   private int       swayStep = -2; // 摇摆步进值
   /**
    * Cursor in the action panel, kept in 0..3 by selectPrevAction and selectNextAction.
    */
   private int       actionIndex = 0;
   private int       slotIndex   = 0; // 区域菜单中选中的项
   /**
    * The tile sheet is loaded lazily and dropped after each tile set is cut, so every
    * load*Tiles(true) call reads it again.
    */
   private Image     sceneImage;
   /**
    * Horizontal strip of 16-pixel-wide frames used by drawObjectAt and drawSwayObject; only
    * loadTerrainTiles(true) loads it.
    */
   private Image     objectImage;
   private static Image[]     terrainTiles;
   private static Image[]     seaTiles;
   private static Image[]     dragonTiles;
   private MainCanvas         context;

   /**
    * Layers hold one tile code per cell, indexed [row][col], and the draw methods use each code
    * directly as a tile-array index. Collision grids have the same shape and are filled by
    * loadStage.
    */
   public  static int         baseLayer[][];
   public  static int         baseCollision[][];
   public  static int         dragonLayer[][];
   public  static int         dragonCollision[][];
   public  static int         seaLayer[][];
   public  static int         seaCollision[][];

   /**
    * Pixel offsets of the sea map, from 0 down to -256, set by drawSeaLayer and reset to 0 by
    * loadStage.
    */
   public  static int         scrollX; 
   public  static int         scrollY; 
   public  int                playerCol;
   public  int                playerRow;
   public  static int         loadPending    = 0;
   public  static boolean     hintVisible    = true;
   public  static boolean     introVisible   = true;
   /**
    * Highest slot-menu row drawn in white and reachable by the cursor; starting at 1 opens rows 0
    * and 1.
    */
   public  static int         unlockedSlots  = 1;

   private UiImages           uiPanel; 
   private int                textTick = 0;
   /**
    * Sign flips on every shaking frame, so the offset alternates -4, +4, -4.
    */
   private int                swayOffset = 4;

   /**
    * Each new instance resets the static unlockedSlots and loadPending, shared by all instances.
    */
   public TileScene(MainCanvas canvas) {
      context = canvas;
      uiPanel = new UiImages();
      unlockedSlots = 1;
      loadPending   = 0;
   }

   /**
    * With true, cuts 23 sea tiles: eight from sheet row y=48 (0..7), eight from y=64 (8..15) and
    * seven from y=80 (16..22). With false, the tiles are released.
    */
   public void loadSeaTiles(boolean flag) {
      seaTiles = new Image[23];
      if (flag) {
         try {
            if (sceneImage == null) {
               sceneImage = Image.createImage("/scene.png");
            }
         } catch (Exception e) {}
         
         for (int i = 0; i < 8; i++) {
            seaTiles[i] = Image.createImage(16, 16);
            seaTiles[i + 8] = Image.createImage(16, 16);
            Graphics g1 = seaTiles[i].getGraphics();
            Graphics g2 = seaTiles[i + 8].getGraphics();
            // -i << 4 is -16 * i, so drawing the sheet at that offset into a 16x16 image copies
            // column i; for i=3 the sheet is shifted left 48 pixels.
            g1.drawImage(sceneImage, -i << 4, -48, 20);
            g2.drawImage(sceneImage, -i << 4, -64, 20);
         }
         for (int i = 16; i < 23; i++) {
            seaTiles[i] = Image.createImage(16, 16);
            Graphics g = seaTiles[i].getGraphics();
            g.drawImage(sceneImage, -(i - 16) << 4, -80, 20);
         }
         // Dropping the sheet after cutting keeps only the small tiles in memory.
         sceneImage = null;
         System.gc();
      } else {
         for (int i = 0; i < 23; i++) {
            seaTiles[i] = null;
            System.gc();
         }
      }
   }

   /**
    * With true, loads the object strip and cuts 21 terrain tiles from sheet rows y=0, y=16 and
    * five from y=32. With false, it also releases the object strip.
    */
   public void loadTerrainTiles(boolean flag) {
      terrainTiles = new Image[21];
      if (flag) {
         try { objectImage = Image.createImage("/obj.png"); } catch (Exception e) {}
         try {
            if (sceneImage == null) {
               sceneImage = Image.createImage("/scene.png");
            }
         } catch (Exception e) {}
         
         for (int i = 0; i < 8; i++) {
            terrainTiles[i] = Image.createImage(16, 16);
            terrainTiles[i + 8] = Image.createImage(16, 16);
            Graphics g1 = terrainTiles[i].getGraphics();
            Graphics g2 = terrainTiles[i + 8].getGraphics();
            g1.drawImage(sceneImage, -i << 4, 0, 20);
            g2.drawImage(sceneImage, -i << 4, -16, 20);
         }
         for (int i = 16; i < 21; i++) {
            terrainTiles[i] = Image.createImage(16, 16);
            Graphics g = terrainTiles[i].getGraphics();
            g.drawImage(sceneImage, -(i - 16) << 4, -32, 20);
         }
         sceneImage = null;
         System.gc();
      } else {
         for (int i = 0; i < 21; i++) {
            terrainTiles[i] = null;
            System.gc();
         }
         objectImage = null;
         System.gc();
      }
   }

   /**
    * With true, cuts 16 dragon tiles from sheet rows y=96 (0..7) and y=112 (8..15).
    */
   public void loadDragonTiles(boolean flag) {
      dragonTiles = new Image[16];
      if (flag) {
         try {
            if (sceneImage == null) {
               sceneImage = Image.createImage("/scene.png");
            }
         } catch (Exception e) {}
         
         for (int i = 0; i < 8; i++) {
            dragonTiles[i] = Image.createImage(16, 16);
            dragonTiles[i + 8] = Image.createImage(16, 16);
            Graphics g1 = dragonTiles[i].getGraphics();
            Graphics g2 = dragonTiles[i + 8].getGraphics();
            g1.drawImage(sceneImage, -i << 4, -96, 20);
            g2.drawImage(sceneImage, -i << 4, -112, 20);
         }
         sceneImage = null;
         System.gc();
      } else {
         for (int i = 0; i < 16; i++) {
            dragonTiles[i] = null;
            System.gc();
         }
      }
   }

   /**
    * stageId 0 loads the base map, 4 the dragon map and any other value a sea map (1, 2, else the
    * third pair of files). Each branch reads the map, builds its collision grid and sets the start
    * position. flag is used only for sea maps: true places the player one column right of tile 6,
    * 17 or 22, false one column left of tile 10.
    */
   public void loadStage(int stageId, boolean flag) {
      if (stageId == 0) {
         loadMapData("/dreamland.dat", stageId);
         for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
               // Base collision codes: listed tile codes give -1, 19 gives 6, 2 and 12 give 2, any
               // other gives 0. Only the 8x8 base grid is scanned.
               if ((baseLayer[i][j] != 0 && baseLayer[i][j] != 1
                     && baseLayer[i][j] != 6 && baseLayer[i][j] != 7
                     && baseLayer[i][j] != 10 && baseLayer[i][j] != 11
                     && baseLayer[i][j] != 16 && baseLayer[i][j] != 17
                     && baseLayer[i][j] != 18 && baseLayer[i][j] != 20)) {
                  if (baseLayer[i][j] == 19) {
                     baseCollision[i][j] = 6;
                  } else if (baseLayer[i][j] == 2
                        || baseLayer[i][j] == 12) {
                     baseCollision[i][j] = 2;
                  } else {
                     baseCollision[i][j] = 0;
                  }
               } else {
                  baseCollision[i][j] = -1;
               }
            }
         }
         playerCol = 4;
         playerRow = 3;
         scrollX = 0;
         scrollY = 0;
      } else if (stageId == 4) {
         loadMapData("/dragonplace.dat", stageId);
         for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
               // Only dragon tile code 0 gives collision 0; every other code gives -1.
               if (dragonLayer[i][j] == 0) {
                  dragonCollision[i][j] = 0;
               } else {
                  dragonCollision[i][j] = -1;
               }
            }
         }
         playerCol = 5;
         playerRow = 6;
         scrollX = 0;
         scrollY = 0;
      } else {
         // nextInt() % 10 lies in -9..9 and abs makes it 0..9, so values 0..4 pick the first file.
         // For example nextInt() = -23 gives -3, then 3, and the first file.
         int rand = Math.abs(MainCanvas.random.nextInt() % 10);
         if (stageId == 1) {
            if (rand < 5) {
               loadMapData("/seaworld11.dat", stageId);
            } else {
               loadMapData("/seaworld12.dat", stageId);
            }
         } else if (stageId == 2) {
            if (rand < 5) {
               loadMapData("/seaworld21.dat", stageId);
            } else {
               loadMapData("/seaworld22.dat", stageId);
            }
         } else {
            if (rand < 5) {
               loadMapData("/seaworld31.dat", stageId);
            } else {
               loadMapData("/seaworld32.dat", stageId);
            }
         }
         // Every cell is scanned row by row, so if a code appears more than once, the last match
         // overwrites the exit coordinates and player position.
         for (int i = 0; i < gridRows; i++) {
            for (int j = 0; j < gridCols; j++) {
               if (seaLayer[i][j] == 8 || seaLayer[i][j] == 11) {
                  seaCollision[i][j] = 0;
               } else if (seaLayer[i][j] == 19) {
                  seaCollision[i][j] = 7;
                  // A reward spot counts as empty while both of its values are zero. The first
                  // tile 19 fills the first spot and the second fills the second; later ones are
                  // ignored. The spots are not cleared in this method.
                  if (ShopPanel.firstRewardCol == 0 && ShopPanel.firstRewardRow == 0) {
                     ShopPanel.firstRewardCol = j;
                     ShopPanel.firstRewardRow = i;
                  } else if (ShopPanel.secondRewardCol == 0
                        && ShopPanel.secondRewardRow == 0) {
                     ShopPanel.secondRewardCol = j;
                     ShopPanel.secondRewardRow = i;
                  }
               } else if (seaLayer[i][j] == 10) {
                  seaCollision[i][j] = 3;
                  // The exit is stored in pixels: cell (row 5, col 12) gives (192, 80).
                  BattleScreen.exitX = j * 16;
                  BattleScreen.exitY = i * 16;
                  if (!flag) {
                     this.playerCol = j - 1;
                     this.playerRow = i;
                  }
               } else if (seaLayer[i][j] == 6
                     || seaLayer[i][j] == 17) {
                  seaCollision[i][j] = 1;
                  if (flag) {
                     this.playerCol = j + 1;
                     this.playerRow = i;
                  }
               } else if (seaLayer[i][j] == 22) {
                  seaCollision[i][j] = 5;
                  if (flag) {
                     this.playerCol = j + 1;
                     this.playerRow = i;
                  }
               } else if (seaLayer[i][j] == 7
                     || seaLayer[i][j] == 18) {
                  seaCollision[i][j] = 4;
               } else {
                  seaCollision[i][j] = -1;
               }
            }
         }
         scrollX = 0;
         scrollY = 0;
      }
      loadPending = 0;
   }

   /**
    * Centres the name on the 128-pixel screen, box width being characters times charWidth;
    * nameIndex must be 0..4. textTick counts calls, and on the sixth call it passes 5, resets and
    * hides the intro, so the banner shows for six frames.
    */
   public void drawAreaName(int nameIndex, Graphics g) {
      String[] names = { "蓬莱仙岛", "海底一层", "海底二层",
            "海底三层", "水晶宫" };
      int charW = MainCanvas2.charWidth;
      int charH = MainCanvas2.fontHeight;
      int boxW = names[nameIndex].length() * charW;
      int boxX = (128 - boxW) / 2;
      int boxY = (128 - charH) / 2;
      uiPanel.drawBox(boxX, boxY, boxW, charH, g);
      g.setColor(16776960);
      g.setFont(MainCanvas2.font);
      g.drawString(names[nameIndex], boxX, boxY, 20);
      textTick++;
      if (textTick > 5) {
         textTick = 0;
         introVisible = false;
      }
   }

   /**
    * The box is sized from the first name and four rows high, and the selected row is filled with
    * a new random colour each frame. The loop stops at names.length - 1, so only the first four
    * names are drawn.
    */
   public void drawSlotMenu(Graphics g) {
      String[] names = { "蓬莱仙岛", "海底一层", "海底二层",
            "海底三层", "水晶宫" };
      int charW = MainCanvas2.charWidth;
      int charH = MainCanvas2.fontHeight;
      int boxW = names[0].length() * charW;
      int boxX = (128 - boxW) / 2;
      int boxY = (128 - charH * 4) / 2;
      uiPanel.drawBox(boxX, boxY, boxW, charH * 4, g);
      // >>> 1 makes the value non-negative, and % 255 then gives a channel in 0..254.
      g.setColor((MainCanvas.random.nextInt() >>> 1) % 255,
            (MainCanvas.random.nextInt() >>> 1) % 255,
            (MainCanvas.random.nextInt() >>> 1) % 255);
      g.fillRect(boxX - 1, boxY - 1 + charH * slotIndex, charW
            * names[slotIndex].length(), charH);
      g.setFont(MainCanvas2.font);
      for (int i = 0; i < names.length - 1; i++) {
         if (i <= unlockedSlots) {
            g.setColor(0xFFFFFF);
         } else {
            g.setColor(0x808080);
         }
         g.drawString(names[i], boxX, boxY + charH * i, 20);
      }
   }

   /**
    * At either edge the step is reversed before moving. The 32x16 clip, with the strip shifted
    * left 64 pixels, shows the strip from x 64 to 95 at spriteX; the clip is then reset to the
    * full screen.
    */
   public void drawSwayObject(Graphics g) {
      if (spriteX == 96) {
         swayStep = -swayStep;
      } else if (spriteX == 0) {
         swayStep = -swayStep;
      }
      spriteX += swayStep;
      g.setClip(spriteX, spriteY, 32, 16);
      g.drawImage(objectImage, spriteX - 64, spriteY, 20);
      g.setClip(0, 0, 128, 128);
   }

   /**
    * Draws the fixed 8x8 base grid with no scrolling, cell (i, j) at (j*16, i*16).
    */
   public void drawTerrainLayer(Graphics g) {
      for (int i = 0; i < 8; i++) {
         for (int j = 0; j < 8; j++) {
            g.drawImage(terrainTiles[baseLayer[i][j]], j << 4, i << 4, 20);
         }
      }
   }

   /**
    * While the shake condition holds, the whole grid moves 4 pixels left or right on alternate
    * frames.
    */
   public void drawDragonLayer(Graphics g) {
      int drawX = 0, drawY = 0;

      if (BattleScreen.selectedSkill == 5 && BattleScreen.playerState == 31) {
         swayOffset = -swayOffset;
         drawX += swayOffset;
      }

      int startX = drawX;
      for (int i = 0; i < 8; i++) {
         for (int j = 0; j < 8; j++) {
            g.drawImage(dragonTiles[dragonLayer[i][j]], drawX, drawY, 20);
            drawX += 16;
         }
         drawX = startX;
         drawY += 16;
      }
   }

   /**
    * Shifting the strip left by objIndex*16 under a 16x16 clip shows only frame objIndex; for
    * objIndex 2 at x=40 the strip starts at x=8, so its pixels 32..47 fill the clip.
    */
   public void drawObjectAt(int objIndex, int x, int y, Graphics g) {
      g.setClip(x, y, 16, 16);
      g.drawImage(objectImage, x - objIndex * 16, y, 20);
      g.setClip(0, 0, 128, 128);
   }

   /**
    * Draws a 92x48 black panel framed by border pieces 4..7 along the edges and 0..3 at the
    * corners, then four icons 20 pixels apart, a cursor box and the label of the selected action.
    */
   public void drawActionPanel(int startX, int startY, Graphics g) {
      g.setColor(0);
      g.fillRect(startX, startY, 92, 48);
      for (int i = 0; i < 9; i++) {
         uiPanel.drawBorderPiece(4, startX + 16 + i * 8, startY, g);
      }
      for (int i = 0; i < 9; i++) {
         uiPanel.drawBorderPiece(5, startX + 16 + i * 8,
               startY + 48 - 4, g);
      }
      for (int i = 0; i < 4; i++) {
         uiPanel.drawBorderPiece(6, startX, startY + 8 + i * 8, g);
      }
      for (int i = 0; i < 4; i++) {
         uiPanel.drawBorderPiece(7, startX + 92 - 4, startY + 8
               + i * 8, g);
      }
      uiPanel.drawBorderPiece(0, startX, startY, g);
      uiPanel.drawBorderPiece(1, startX + 76, startY, g);
      uiPanel.drawBorderPiece(2, startX, startY + 24 + 16, g);
      uiPanel.drawBorderPiece(3, startX + 76, startY + 24 + 16, g);

      drawObjectAt(0, startX + 8, startY + 8, g);
      drawObjectAt(1, startX + 28, startY + 8, g);
      drawObjectAt(2, startX + 48, startY + 8, g);
      drawObjectAt(3, startX + 68, startY + 8, g);

      g.setColor(0xFFFF00);
      g.setFont(MainCanvas2.font);
      // Icons start at startX + 8 + 20*k, so this 17-pixel square sits one pixel outside the
      // 16-pixel icon at actionIndex.
      g.drawRect(startX + 7 + actionIndex * 20, startY + 7, 17, 17);

      if (actionIndex == 0) {
         g.setColor(0xFFFFFF);
         g.drawString("买卖", startX + 34, startY + 28, 20);
      } else if (actionIndex == 1) {
         g.setColor(0xFFFFFF);
         g.drawString("存放", startX + 34, startY + 28, 20);
      } else if (actionIndex == 2) {
         g.setColor(0xFFFFFF);
         g.drawString("对话", startX + 34, startY + 28, 20);
      } else {
         g.setColor(0xFFFFFF);
         g.drawString("离开", startX + 34, startY + 28, 20);
      }
   }

   public void selectPrevAction() {
      if (actionIndex > 0) {
         actionIndex--;
      }
   }

   public void selectNextAction() {
      if (actionIndex < 3) {
         actionIndex++;
      }
   }

   public void selectPrevSlot() {
      if (slotIndex > 0) {
         slotIndex--;
      }
   }

   public void selectNextSlot() {
      // The cursor is bounded by both 3 and unlockedSlots; with unlockedSlots 1 it stops at row 1.
      if (slotIndex < 3 && slotIndex < unlockedSlots) {
         slotIndex++;
      }
   }

   /**
    * Maps the panel cursor to a code: buy/sell 13, store 11, talk 12, leave 0.
    */
   public int getActionCode() {
      if (actionIndex == 0) {
         return 13;
      } else if (actionIndex == 1) {
         return 11;
      } else if (actionIndex == 2) {
         return 12;
      } else {
         return 0;
      }
   }

   /**
    * slotIndex stays in 0..3, so the result always equals slotIndex.
    */
   public int getSlotCode() {
      if (slotIndex == 0) {
         return 0;
      } else if (slotIndex == 1) {
         return 1;
      } else if (slotIndex == 2) {
         return 2;
      } else {
         return 3;
      }
   }

   /**
    * Allocates fresh layer and collision grids for the map type (0 base, 4 dragon, else sea)
    * before reading, then fills the layer with one byte per cell, row by row. If the resource is
    * missing, getResourceAsStream returns null, the read throws, the exception is swallowed and
    * the new grids stay all zero.
    */
   public void loadMapData(String path, int mapType) {
      try {
         InputStream is = getClass().getResourceAsStream(path);
         int mapSize;
         int[][] targetLayer;
         if (mapType == 0) {
            baseLayer = new int[8][8];
            baseCollision = new int[8][8];
            mapSize = 8;
            targetLayer = baseLayer;
         } else if (mapType == 4) {
            dragonLayer = new int[8][8];
            dragonCollision = new int[8][8];
            mapSize = 8;
            targetLayer = dragonLayer;
         } else {
            seaLayer = new int[gridRows][gridCols];
            seaCollision = new int[gridRows][gridCols];
            mapSize = 24;
            targetLayer = seaLayer;
         }
         for (int i = 0; i < mapSize; i++) {
            for (int j = 0; j < mapSize; j++) {
               targetLayer[i][j] = is.read();
            }
         }
         is.close();
      } catch (Exception e) {}
   }

   /**
    * Keeps the grids of the given map type and releases the other two map types.
    */
   public void unloadMap(int mapType) {
      if (mapType == 0) {
         seaLayer = null;
         seaCollision = null;
         dragonLayer = null;
         dragonCollision = null;
      } else if (mapType == 4) {
         baseLayer = null;
         baseCollision = null;
         seaLayer = null;
         seaCollision = null;
      } else {
         baseLayer = null;
         baseCollision = null;
         dragonLayer = null;
         dragonCollision = null;
      }
      System.gc();
   }

   /**
    * Picks the visible sea cells from the player's pixel position. Up to 48 it shows columns 0..7
    * unscrolled, from 304 up columns 16..23 at scroll -256, and in between it draws nine columns
    * with a negative sub-tile offset. For example playerX=100 gives scrollX=-52, first column 3,
    * last column 11 and offsetX=-4 (Java's % keeps the sign), so column 3 starts at x=-4. At
    * playerX=303 the window ends at column 23, within the 24-column map. Rows work the same way.
    */
   public void drawSeaLayer(Graphics g) {
      int startCol = 0, startRow = 0;
      int offsetX = 0, offsetY = 0;
      
      int playerX = BattleScreen.playerX;
      int playerY = BattleScreen.playerY;

      int startX, startY;

      if (playerX <= 48) {
         scrollX = 0;
         startX = startCol;
         startCol += 8;
         offsetX = 0;
      } else if (playerX > 48 && playerX < 304) {
         scrollX = -(playerX - 48);
         startX = -(scrollX / 16);
         startCol = startX + 9;
         offsetX = scrollX % 16;
      } else {
         scrollX = -256;
         startX = 16;
         startCol = startX + 8;
         offsetX = 0;
      }

      if (playerY <= 48) {
         scrollY = 0;
         startY = startRow;
         startRow += 8;
         offsetY = 0;
      } else if (playerY > 48 && playerY < 304) {
         scrollY = -(playerY - 48);
         startY = -(scrollY / 16);
         startRow = startY + 9;
         offsetY = scrollY % 16;
      } else {
         scrollY = -256;
         startY = 16;
         startRow = startY + 8;
         offsetY = 0;
      }

      // 技能 5 且状态 31 时画面左右抖动
      if (BattleScreen.selectedSkill == 5 && BattleScreen.playerState == 31) {
         swayOffset = -swayOffset;
         offsetX += swayOffset;
      }

      int startOffsetX = offsetX;
      int startOffsetY = offsetY;

      // Each row restarts at the saved x offset and moves down 16 pixels.
      for (int i = startY; i < startRow; i++) {
         for (int j = startX; j < startCol; j++) {
            g.drawImage(seaTiles[seaLayer[i][j]], offsetX, offsetY, 20);
            offsetX += 16;
         }
         offsetX = startOffsetX;
         offsetY += 16;
      }
   }
}
