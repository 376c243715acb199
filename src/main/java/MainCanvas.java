/*
 * Runs a fixed 128x128 game screen as a state machine keyed by the scene field. Each render call
 * first applies at most one pending key flag through processPendingKey, then draws and advances
 * the current scene. Battle scenes 0-4 hand drawing and updating to the battle screen and tile
 * scene and take the next scene from the battle update. Menu scenes 5-18 draw panels with corner
 * arrows, and scenes 17 and 21-24 run the white wipe, save, load and stage start. State is shared
 * with other classes through static fields such as selectedIndex, returnScene and the player
 * position.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class MainCanvas {
    /**
     * render switches on this each frame. The constructor sets 21, which shows the loading
     * message, then moves to 17, which starts stage selectedIndex and sets scene to that stage
     * number.
     */
    public int scene; // 场景ID
    private int scrollOffset = 0;
    /**
     * Set to the battle scene when the menu key opens scene 16, and used to leave scenes 6, 7, 8
     * and 18 back to where they were opened.
     */
    public static int returnScene; // 返回场景ID
    /**
     * Stage to load, 0 to 4. 0 loads the terrain tiles and the shop, 1-3 load the sea tiles and 4
     * loads the dragon tiles. Scene 17 copies it into scene.
     */
    public static int selectedIndex; // 选中索引
    /**
     * Starts at 20 and moves by one font height per scroll step, so scrolling back up always lands
     * on exactly 20. Closing either intro text resets it to 20.
     */
    public int textY = 20; // 文本Y坐标
    /**
     * Height of the top white band of the wipe, kept between 0 and 64 in steps of 2 by
     * playTransition.
     */
    private int transitionHeight = 0; // 过渡动画高度
    /**
     * Top edge of the bottom white band, kept between 64 and 128. When this is 64 and
     * transitionHeight is 64, the two bands cover the whole screen.
     */
    private int transitionY = 128; // 过渡动画Y坐标
    private boolean stageCleared; // 舞台清除标志
    public boolean okPressed = false; // 确定键按下
    public boolean cancelPressed = false; // 取消键按下
    /**
     * In battle scenes the direction flags stay set and repeat the move every frame. In menus each
     * press acts once and its flag is cleared.
     */
    public boolean leftHeld = false;
    public boolean rightHeld = false;
    public boolean upHeld = false; // 上移键按住
    public boolean downHeld = false; // 下移键按住
    public boolean fireHeld = false;
    public boolean magicRequested = false;
    public boolean menuRequested = false; // 请求菜单
    public boolean unlockRequested = false;
    public boolean paused = false;
    private UiImages dialogBox; // 对话框UI
    private BattleScreen gameScreen; // 游戏界面
    private TileScene stageView; // 舞台视图
    private ShopPanel shopPanel;
    public static Random random = new Random(); // 随机数生成器
    
    /**
     * Passes this canvas to the battle screen, tile scene and shop panel. It starts at scene 21,
     * so the first frame shows the loading message before stage 0 is started on the next frame.
     */
    public MainCanvas() {
        // 初始化UI组件
        this.dialogBox = new UiImages();
        this.gameScreen = new BattleScreen(this);
        this.stageView = new TileScene(this);
        this.shopPanel = new ShopPanel(this);
        this.scene = 21; // 设置初始场景
        selectedIndex = 0;
    }
    
    /**
     * Called when stage 0 starts.
     */
    public void loadUiArt() {
        dialogBox.loadPowerPanel(true);
        shopPanel.loadArt(true);
        gameScreen.loadHudImages(true);
    }
    
    /**
     * Keys are not applied while the player state is 12 or 32 or a story is playing, so flags wait
     * until those end. Scenes 17, 21, 22 and 24 do their work and switch scene, so one stage load
     * spans several frames.
     */
    public void render(Graphics g) {
        if (BattleScreen.playerState != 12 && BattleScreen.playerState != 32 && !BattleScreen.storyPlaying) {
            processPendingKey(g);
        }
        
        switch (scene) {
            case 0:
                stageView.drawTerrainLayer(g);
                // The stage is drawn and updated only once playTransition(1) reports the wipe
                // fully withdrawn. Until then only the terrain and the moving bands show.
                if (playTransition(1, g)) {
                    // While the stage intro is up, only the area name is drawn and the battle does
                    // not advance.
                    if (TileScene.introVisible) {
                        stageView.drawAreaName(selectedIndex, g);
                    } else {
                        // The battle update returns the next scene, so a battle can move to a menu
                        // or another stage from here.
                        scene = gameScreen.updateBattle(TileScene.baseCollision, g);
                        stageView.drawSwayObject(g);
                    }
                    dialogBox.drawPowerBars(g);
                }
                break;
            // Sea scenes 1-3 use the same drawing path. What differs between them is the tiles and
            // enemy images loaded by startSelectedStage.
            case 1:
                UiImages.waitIfPending();
                stageView.drawSeaLayer(g);
                if (playTransition(1, g)) {
                    if (TileScene.introVisible) {
                        stageView.drawAreaName(selectedIndex, g);
                    } else {
                        gameScreen.drawSlots(TileScene.seaCollision, g);
                        scene = gameScreen.updateBattle(TileScene.seaCollision, g);
                    }
                    dialogBox.drawPowerBars(g);
                }
                break;
            case 2:
                UiImages.waitIfPending();
                stageView.drawSeaLayer(g);
                if (playTransition(1, g)) {
                    if (TileScene.introVisible) {
                        stageView.drawAreaName(selectedIndex, g);
                    } else {
                        gameScreen.drawSlots(TileScene.seaCollision, g);
                        scene = gameScreen.updateBattle(TileScene.seaCollision, g);
                    }
                    dialogBox.drawPowerBars(g);
                }
                break;
            case 3:
                UiImages.waitIfPending();
                stageView.drawSeaLayer(g);
                if (playTransition(1, g)) {
                    if (TileScene.introVisible) {
                        stageView.drawAreaName(selectedIndex, g);
                    } else {
                        gameScreen.drawSlots(TileScene.seaCollision, g);
                        scene = gameScreen.updateBattle(TileScene.seaCollision, g);
                    }
                    dialogBox.drawPowerBars(g);
                }
                break;
            case 4:
                UiImages.waitIfPending();
                stageView.drawDragonLayer(g);
                if (playTransition(1, g)) {
                    if (TileScene.introVisible) {
                        stageView.drawAreaName(selectedIndex, g);
                    } else {
                        gameScreen.drawSlots(TileScene.dragonCollision, g);
                        // Only the dragon scene draws the boss sequence, between the slots and the
                        // battle update.
                        gameScreen.drawBossSequence(g);
                        scene = gameScreen.updateBattle(TileScene.dragonCollision, g);
                    }
                    dialogBox.drawPowerBars(g);
                }
                break;
            case 5:
                // Menu scenes draw their panel and then corner arrows: kind 0 at the bottom-left
                // (2,114) and kind 1 at the bottom-right (114,114).
                stageView.drawActionPanel(20, 20, g);
                UiImages.drawArrow(0, 2, 114, g);
                break;
            case 6:
                gameScreen.drawStats(g);
                UiImages.drawArrow(1, 114, 114, g);
                break;
            case 7:
                shopPanel.drawItemInfo(g);
                shopPanel.drawBagPanel(0, g);
                UiImages.drawArrow(0, 2, 114, g);
                UiImages.drawArrow(1, 114, 114, g);
                break;
            case 8:
                gameScreen.drawSkillMenu(g);
                UiImages.drawArrow(1, 114, 114, g);
                break;
            case 9:
                drawIntroText(0, g);
                UiImages.drawArrow(1, 114, 114, g);
                break;
            case 10:
                stageView.drawSlotMenu(g);
                UiImages.drawArrow(0, 2, 114, g);
                break;
            case 11:
                shopPanel.drawShopPanel(1, g);
                shopPanel.drawBagPanel(1, g);
                UiImages.drawArrow(1, 114, 114, g);
                break;
            case 12:
                drawIntroText(1, g);
                UiImages.drawArrow(1, 114, 114, g);
                break;
            case 13:
                shopPanel.drawShopPanel(0, g);
                shopPanel.drawBagPanel(0, g);
                UiImages.drawArrow(1, 114, 114, g);
                break;
            case 14:
                shopPanel.drawChoiceMenu(0, g);
                break;
            case 15:
                shopPanel.drawChoiceMenu(1, g);
                break;
            case 16:
                gameScreen.drawTaskMenu(g);
                UiImages.drawArrow(0, 2, 114, g);
                break;
            case 17:
                // Loads everything for the selected stage in this frame, then enters the scene
                // whose number equals selectedIndex.
                startSelectedStage();
                scene = selectedIndex;
                break;
            case 18:
                gameScreen.drawObjectives(g);
                UiImages.drawArrow(1, 114, 114, g);
                break;
            case 21:
                // The message is drawn for one frame before scene 17 does the loading work on the
                // next frame.
                dialogBox.drawMessage("正在读取数据", g);
                scene = 17;
                break;
            case 22:
                // Reloads bag and stored item types, level, experience, gold and unlocked slots.
                // Bag prices are then recomputed because only item types are saved. Going back to
                // 21 then reloads the current stage.
                ScoreStore.loadScores();
                priceBagItems();
                gameScreen.reloadStageStats();
                scene = 21;
                break;
            case 23:
                // Writes every saved value and sets MainCanvas2.screenId to 9. scene stays 23.
                ScoreStore.saveAll();
                MainCanvas2.screenId = 9;
                break;
            case 24:
                // Closes the wipe first. Once the bands meet, a pending load request leads to
                // scene 22 and a pending save request to 23. With neither pending, scene 21
                // reloads the stage in selectedIndex. Each request flag is cleared so it runs only
                // once.
                if (playTransition(0, g)) {
                    if (ScoreStore.loadRequested) {
                        // 16777215 is 0xFFFFFF, white, the same colour as the wipe bands.
                        dialogBox.fillScreen(16777215, g);
                        dialogBox.drawMessage("正在读取记录", g);
                        ScoreStore.loadRequested = false;
                        scene = 22;
                    } else if (ScoreStore.saveRequested) {
                        dialogBox.fillScreen(16777215, g);
                        dialogBox.drawMessage("正在储存记录", g);
                        ScoreStore.saveRequested = false;
                        scene = 23;
                    } else {
                        scene = 21;
                    }
                }
                break;
        }
    }
    
    public void pause() {
        this.paused = true;
    }
    
    /**
     * Clears the held direction and fire flags, which stops any movement that the battle scenes
     * repeat each frame.
     */
    public void clearFlags() {
        this.leftHeld = false;
        this.rightHeld = false;
        this.upHeld = false;
        this.downHeld = false;
        this.fireHeld = false;
    }
    
    // 核心方法：处理待处理的按键事件
    public void processPendingKey(Graphics g) {
        // Only one kind of key is handled per call, in this priority: OK, cancel, left, right, up,
        // down, fire, magic, menu, unlock. A lower-priority flag waits while a higher one stays
        // set.
        if (okPressed) {
            if (scene == 16) {
                // The task menu decides which scene its chosen entry leads to.
                scene = gameScreen.getTaskMenuScene();
            } else if (scene == 8) {
                // Applies the chosen skill, then returns to the scene that opened the skill menu.
                gameScreen.selectSkill();
                scene = returnScene;
            } else if (scene == 6) {
                scene = returnScene;
            } else if (scene == 7) {
                // In the bag (7) and storage (11), OK acts on the selected item and the scene does
                // not change.
                shopPanel.useBagItem(g);
            } else if (scene == 11) {
                shopPanel.transferItem(g);
            } else if (scene == 5) {
                // The action panel maps the chosen action to a scene code. The shop index is reset
                // to 0 so the next panel starts at its first item.
                scene = stageView.getActionCode();
                shopPanel.index = 0;
            } else if (scene == 13 || scene == 14 || scene == 15) {
                // The shop and choice menus return the next scene. bordersDrawn is reset here, as
                // it is on cancel, whenever the shop changes scene.
                scene = shopPanel.handleAction(g);
                shopPanel.bordersDrawn = false;
            } else if (scene == 10) {
                // The slot code is a stage number. Code 0 returns to stage 0 at (75,50) facing 0
                // without a reload. Codes 1-3 store the stage in selectedIndex and go to scene 24,
                // which runs the wipe and reloads through scene 21. Any other code is kept as the
                // new scene.
                scene = stageView.getSlotCode();
                if (scene == 0) {
                    BattleScreen.playerX = 75;
                    BattleScreen.playerY = 50;
                    BattleScreen.facing = 0;
                } else if (scene == 1) {
                    selectedIndex = 1;
                    scene = 24;
                } else if (scene == 2) {
                    selectedIndex = 2;
                    scene = 24;
                } else if (scene == 3) {
                    selectedIndex = 3;
                    scene = 24;
                }
            }
            
            // Cleared even when the scene matched no branch, so an OK press never carries over to
            // a later scene.
            okPressed = false;
        } else if (cancelPressed) {
            // Leaving the shop or storage returns to stage 0 with the shop cursor at (16,5) and
            // index 10.
            if (scene == 13 || scene == 11) {
                shopPanel.cursorY = 5;
                shopPanel.cursorX = 16;
                shopPanel.index = 10;
                scene = 0;
                shopPanel.bordersDrawn = false;
            } else if (scene == 7) {
                // Leaving the bag resets its cursor to (16,61) and returns to the scene that
                // opened it.
                shopPanel.cursorX = 16;
                shopPanel.cursorY = 61;
                shopPanel.index = 10;
                scene = returnScene;
                shopPanel.bordersDrawn = false;
            } else if (scene == 6 || scene == 8 || scene == 18) {
                scene = returnScene;
            } else if (scene == 9) {
                // Closing intro text 0 resets the scroll and sets selectedIndex to 0. Scene 24
                // then wipes and, unless a load or save is pending, reloads stage 0.
                selectedIndex = 0;
                textY = 20;
                scene = 24;
            } else if (scene == 12) {
                // Closing intro text 1 resets the scroll and goes straight back to stage 0 without
                // a reload.
                textY = 20;
                scene = 0;
            }
            
            cancelPressed = false;
        } else if (leftHeld) {
            if (scene == 11) {
                shopPanel.stepStorageLeft();
                leftHeld = false;
            } else if (scene == 8) {
                gameScreen.moveSkillCursorUp();
                leftHeld = false;
            } else if (scene == 13 || scene == 7) {
                shopPanel.stepLeft();
                leftHeld = false;
            } else if (scene == 0 || scene == 1 || scene == 2 || scene == 3 || scene == 4) {
                // In battle scenes 0-4 the direction and attack flags are not cleared here. They
                // stay set, so setPlayerAction is called again every frame until the flag is reset
                // elsewhere (for example by clearFlags).
                gameScreen.setPlayerAction(14);
            } else if (scene == 5) {
                stageView.selectPrevAction();
                leftHeld = false;
            }
        } else if (rightHeld) {
            if (scene == 11) {
                shopPanel.stepStorageRight();
                rightHeld = false;
            } else if (scene == 8) {
                gameScreen.moveSkillCursorDown();
                rightHeld = false;
            } else if (scene == 0 || scene == 1 || scene == 2 || scene == 3 || scene == 4) {
                gameScreen.setPlayerAction(15);
            } else if (scene == 5) {
                stageView.selectNextAction();
                rightHeld = false;
            } else if (scene == 13 || scene == 7) {
                shopPanel.stepRight();
                rightHeld = false;
            }
        } else if (upHeld) {
            if (scene == 11) {
                shopPanel.stepStorageUp();
                upHeld = false;
            } else if (scene == 0 || scene == 1 || scene == 2 || scene == 3 || scene == 4) {
                gameScreen.setPlayerAction(16);
            } else if (scene == 10) {
                stageView.selectPrevSlot();
                upHeld = false;
            } else if (scene == 13 || scene == 7) {
                shopPanel.stepUp();
                upHeld = false;
            } else if (scene == 14 || scene == 15) {
                shopPanel.selectNext();
                upHeld = false;
            } else if (scene == 16) {
                gameScreen.moveMenuCursorBack();
                upHeld = false;
            } else if (scene == 9) {
                // Scrolls the text down one font height at a time and stops once textY is back at
                // 20.
                if (textY < 20) {
                    textY += MainCanvas2.fontHeight;
                    downHeld = false;
                }
            } else if (scene == 12) {
                if (textY < 20) {
                    textY += MainCanvas2.fontHeight;
                    downHeld = false;
                }
            }
        } else if (downHeld) {
            if (scene == 11) {
                shopPanel.stepStorageDown();
                downHeld = false;
            } else if (scene == 0 || scene == 1 || scene == 2 || scene == 3 || scene == 4) {
                gameScreen.setPlayerAction(17);
            } else if (scene == 10) {
                stageView.selectNextSlot();
                downHeld = false;
            } else if (scene == 13 || scene == 7) {
                shopPanel.stepDown();
                downHeld = false;
            } else if (scene == 14 || scene == 15) {
                shopPanel.selectPrevious();
                downHeld = false;
            } else if (scene == 16) {
                gameScreen.moveMenuCursorForward();
                downHeld = false;
            } else if (scene == 9) {
                // Scrolling stops at 128 minus 11 font heights. With a 12-pixel font the limit is
                // -4, so textY steps 20, 8, -4 and no further.
                if (textY > -MainCanvas2.fontHeight * 11 + 128) {
                    textY -= MainCanvas2.fontHeight;
                    upHeld = false;
                }
            } else if (scene == 12) {
                // Same limit rule as scene 9, but with 15 font heights.
                if (textY > -MainCanvas2.fontHeight * 15 + 128) {
                    textY -= MainCanvas2.fontHeight;
                    upHeld = false;
                }
            }
        } else if (fireHeld) {
            // Attack only works in scenes 1-4, not in stage 0. Unlike moves, the flag is cleared
            // every time, so one press gives one attack.
            if (scene == 1 || scene == 2 || scene == 3 || scene == 4) {
                gameScreen.setPlayerAction(19);
            }
            
            fireHeld = false;
        } else if (magicRequested) {
            if (scene == 1 || scene == 2 || scene == 3 || scene == 4) {
                // Magic sets player state 31 and casts only in scenes 1-4. Anywhere else the
                // request is dropped.
                BattleScreen.playerState = 31;
                gameScreen.castMagic(g);
            }
            
            magicRequested = false;
        } else if (menuRequested && !TileScene.introVisible && !BattleScreen.storyPlaying) {
            if (scene == 1 || scene == 2 || scene == 3 || scene == 4) {
                returnScene = scene;
                scene = 16;
            }
            
            menuRequested = false;
        } else if (this.unlockRequested) {
            if (scene == 0) {
                // In the home scene an unlock request unlocks all three slots and marks the stage
                // cleared.
                TileScene.unlockedSlots = 3;
                this.stageCleared = true;
            }
            
            this.unlockRequested = false;
        } else {
            // With no flag pending, player state 13 moves on to 18.
            if (BattleScreen.playerState == 13) {
                BattleScreen.playerState = 18;
            }
        }
    }
    
    /**
     * Shows the stage intro and loads stage selectedIndex. Each loader gets true for the image
     * sets the stage uses and false for sets it drops. Sea stages 1-3 get a 384x384 map, and every
     * other index, including values outside 0-4, gets 128x128.
     */
    public void startSelectedStage() {
        TileScene.introVisible = true;
        stageView.loadStage(selectedIndex, TileScene.hintVisible);
        if (selectedIndex > 0 && selectedIndex < 4) {
            stageView.loadTerrainTiles(false);
            stageView.unloadMap(selectedIndex);
            if (selectedIndex == 1) {
                gameScreen.loadShrimpImages(false);
                gameScreen.loadCrabImages(true);
            } else if (selectedIndex == 2) {
                gameScreen.loadCrabImages(false);
                gameScreen.loadOctopusImages(false);
                gameScreen.loadShrimpImages(true);
            } else {
                gameScreen.loadShrimpImages(false);
                gameScreen.loadOctopusImages(true);
            }
            
            stageView.loadSeaTiles(true);
            gameScreen.startEnemyTimer();
            gameScreen.startFastEnemyTimer();
            gameScreen.initStageConfig();
            BattleScreen.mapWidth = 384;
            BattleScreen.mapHeight = 384;
            // Sea stages start the shop cursor at y 61 and index 10, the same values cancel uses
            // when leaving the bag.
            shopPanel.cursorY = 61;
            shopPanel.index = 10;
        } else {
            if (selectedIndex == 0) {
                loadUiArt();
                gameScreen.loadCrabImages(false);
                gameScreen.loadShrimpImages(false);
                gameScreen.loadOctopusImages(false);
                gameScreen.loadBossImages(false);
                stageView.loadSeaTiles(false);
                stageView.loadDragonTiles(false);
                stageView.unloadMap(selectedIndex);
                stageView.loadTerrainTiles(true);
                // Only stage 0 reshuffles the shop and resets its cursor to the top (y 5, index
                // 0).
                shopPanel.randomizeShop();
                shopPanel.index = 0;
                shopPanel.cursorY = 5;
            } else if (selectedIndex == 4) {
                stageView.loadSeaTiles(false);
                stageView.unloadMap(selectedIndex);
                stageView.loadDragonTiles(true);
                gameScreen.loadOctopusImages(true);
                gameScreen.loadBossImages(true);
                gameScreen.startEnemyTimer();
            }
            
            BattleScreen.mapWidth = 128;
            BattleScreen.mapHeight = 128;
        }
        
        // Converts the start tile to pixels at 16 per tile, so column 5, row 3 gives (80,48).
        BattleScreen.playerX = stageView.playerCol * 16;
        BattleScreen.playerY = stageView.playerRow * 16;
    }
    
    /**
     * Sets column 1 of each bag slot, the price, from the item type in column 0. Types 0→100,
     * 1→50, 2 and 3→1000, 4→2000. Other types keep their current value.
     */
    public void priceBagItems() {
        // Only the 10 bag slots are priced. Stored items are left unchanged.
        for (int i = 0; i < 10; ++i) {
            if (ShopPanel.bagItems[i][0] == 0) {
                ShopPanel.bagItems[i][1] = 100;
            } else if (ShopPanel.bagItems[i][0] == 1) {
                ShopPanel.bagItems[i][1] = 50;
            } else if (ShopPanel.bagItems[i][0] == 2) {
                ShopPanel.bagItems[i][1] = 1000;
            } else if (ShopPanel.bagItems[i][0] == 3) {
                ShopPanel.bagItems[i][1] = 1000;
            } else if (ShopPanel.bagItems[i][0] == 4) {
                ShopPanel.bagItems[i][1] = 2000;
            }
        }
    }
    
    /**
     * Draws intro text 0 or 1 inside a border frame. Lines start at textY and are spaced font
     * height + 1 apart. After the text, the top 20 and bottom 16 pixels are blacked out and the
     * top and bottom borders and the four corners are drawn over them, which hides text scrolled
     * into those strips.
     */
    public void drawIntroText(int screen, Graphics g) {
        String[] introText = new String[]{"成汤末年，纣王荒淫", "无道，国之将倾，妖", "孽四起。哪吒乃蓬莱", "太乙真人座下弟子，", "因怒杀巡海夜叉和龙", "王三太子，割骨自尽", "。幸得太乙真人相救", "，借莲花化身，重返", "水晶宫复仇..."};
        String[] introText2 = new String[]{"哪吒，欲入水晶宫，", "必须通过太极乾坤图", "。完成每层任务方可", "启动太极乾坤图。你", "乃莲花化身，食用七", "宝金莲、莲子可以补", "充一定数量的体力和", "精气。使用红、蓝宝", "石可分别充满体力和", "精气，使用紫宝石可", "同时充满体力和精气。"};
        int yPos = textY;
        String[] currentText;
        if (screen == 0) {
            currentText = introText;
        } else {
            currentText = introText2;
        }
        
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        
        int i;
        // The left and right border columns each use 14 pieces 8 pixels apart, from y 8 to y 112.
        for (i = 0; i < 14; ++i) {
            dialogBox.drawBorderPiece(6, 0, 8 + i * 8, g);
        }
        
        for (i = 0; i < 14; ++i) {
            dialogBox.drawBorderPiece(7, 124, 8 + i * 8, g);
        }
        
        // -1 sets every colour bit, which gives white.
        g.setColor(-1);
        g.setFont(MainCanvas2.font);
        
        for (i = 0; i < currentText.length; ++i) {
            // Lines with y at 0 or below, or 128 and above, are skipped but still advance yPos.
            if (yPos > 0 && yPos < 128) {
                g.drawString("" + currentText[i], 8, yPos, 20);
            }
            
            yPos += MainCanvas2.fontHeight + 1;
            // With a 12-pixel font and textY 20, lines land at 20, 33, ... 98. The next y, 111,
            // ends the loop after 7 lines.
            if (yPos > 110) {
                break;
            }
        }
        
        g.setColor(0);
        g.fillRect(4, 0, 120, 20);
        g.fillRect(4, 112, 120, 20);
        for (i = 0; i < 12; ++i) {
            dialogBox.drawBorderPiece(4, 16 + i * 8, 0, g);
        }
        
        for (i = 0; i < 12; ++i) {
            dialogBox.drawBorderPiece(5, 16 + i * 8, 124, g);
        }
        
        dialogBox.drawBorderPiece(0, 0, 0, g);
        dialogBox.drawBorderPiece(1, 112, 0, g);
        dialogBox.drawBorderPiece(2, 0, 120, g);
        dialogBox.drawBorderPiece(3, 112, 120, g);
    }
    
    /**
     * Uses the same framed layout as drawIntroText for the help list (0) or the credits (1). Every
     * line is drawn without a range check or early stop, and the black strips and borders cover
     * anything outside the frame. It also draws the bottom-right arrow itself.
     */
    public void drawHelpOrAbout(int screen, Graphics g) {
        String[] helpText = new String[]{"上/2键向上移动", "下/8键向下移动", "左/4键向左移动", "右/6键向右移动", "5键攻击", "7键使用魔法", "9键打开功能菜单"};
        String[] creditsText = new String[]{"发行商:", "蓝海互娱", "网站:", "www.publisher.example", "客戶服务", "客服电话:", "000-55501234", "客服邮箱:", "service@publisher.example", "开发商:", "云帆互动软件", "工作室", "网站:", "www.developer.example"};
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        
        int i;
        for (i = 0; i < 14; ++i) {
            dialogBox.drawBorderPiece(6, 0, 8 + i * 8, g);
        }
        
        for (i = 0; i < 14; ++i) {
            dialogBox.drawBorderPiece(7, 124, 8 + i * 8, g);
        }
        
        int counter = 0;
        i = textY;
        
        String[] currentText;
        int itemCount;
        if (screen == 0) {
            itemCount = helpText.length;
            currentText = helpText;
        } else {
            itemCount = creditsText.length;
            currentText = creditsText;
        }
        
        for (g.setColor(-1), g.setFont(MainCanvas2.font), counter = 0; counter < itemCount; ++counter) {
            g.drawString(currentText[counter], 8, i, 20);
            i += MainCanvas2.fontHeight + 1;
        }
        
        g.setColor(0);
        g.fillRect(4, 0, 120, 20);
        g.fillRect(4, 112, 120, 20);
        for (counter = 0; counter < 12; ++counter) {
            dialogBox.drawBorderPiece(4, 16 + counter * 8, 0, g);
        }
        
        for (counter = 0; counter < 12; ++counter) {
            dialogBox.drawBorderPiece(5, 16 + counter * 8, 124, g);
        }
        
        dialogBox.drawBorderPiece(0, 0, 0, g);
        dialogBox.drawBorderPiece(1, 112, 0, g);
        dialogBox.drawBorderPiece(2, 0, 120, g);
        dialogBox.drawBorderPiece(3, 112, 120, g);
        UiImages.drawArrow(1, 114, 114, g);
    }
    
    /**
     * Each call moves a white wipe one step. Direction 0 grows the top band and raises the bottom
     * band by 2 pixels until they meet at 64. Any other direction pulls them back until
     * transitionHeight is 0. It returns false while the bands are moving and true once they have
     * finished, without drawing the bands on that call. A full close or open takes 32 moving
     * calls, and both directions share the same state.
     */
    public boolean playTransition(int direction, Graphics g) {
        g.setColor(16777215);
        if (direction == 0) {
            if (transitionHeight >= 64) {
                return true;
            }
            
            transitionHeight += 2;
            g.fillRect(0, 0, 128, transitionHeight);
            if (transitionY > 64) {
                transitionY -= 2;
            }
            
            g.fillRect(0, transitionY, 128, 64);
        } else {
            if (transitionHeight <= 0) {
                return true;
            }
            
            transitionHeight -= 2;
            g.fillRect(0, 0, 128, transitionHeight);
            if (transitionY < 128) {
                transitionY += 2;
            }
            
            g.fillRect(0, transitionY, 128, 64);
        }
        
        return false;
    }
}
