/*
 * Runs the battle screen of a tile-based game on a 128-pixel-square display. updateBattle moves
 * and draws the player, shows pending messages and picks the next scene code. drawSlots steps
 * every enemy slot through its numeric state machine, and drawBossSequence handles the stage-4
 * bosses. Player position, stats and flags are static fields, so timer threads, menus and other
 * screens all read and change the same values. Enemies live in the slots table: spawnEnemies fills
 * it from a one-shot timer, and a 25 ms repeating timer refreshes its chase and on-screen flags.
 * Drops, stage objectives and level-ups feed one another through dropReward, checkObjectives and
 * the state-12 branch of drawSlots.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * BattleScreen - 战斗界面
 * 
 * 负责游戏的核心战斗逻辑，包括：
 * - 玩家角色控制与移动
 * - 怪物生成与AI
 * - 攻击动画与特效
 * - 技能释放
 * - 经验值与升级
 * - 掉落物品
 * - 菜单系统
 * - 剧情对话
 */
public class BattleScreen {
    // ==================== 基本参数 ====================
    private int moveStep = 4;       // 玩家每帧移动像素
    /**
     * Row count of the slots table and the number of enemies spawnEnemies places in every stage
     * except 4, which uses only the first four rows.
     */
    private int spriteCount = 20;   // 普通关卡怪物数量

    // ==================== 游戏状态常量 ====================
    private final int phaseEnemyInit = 30;  // 怪物初始化阶段
    /**
     * Phase values held by the two timer tasks. The one-shot task starts in the init phase and so
     * only spawns; the repeating task starts in the run phase and so only refreshes slot flags.
     * Neither task changes its phase afterwards.
     */
    private final int phaseEnemyRun = 31;   // 怪物运行阶段
    
    // ==================== 图片资源 ====================
    public Image nazaImage;        // 哪吒角色图片
    public Image magicImage;       // 魔法技能图片
    public Image weaponImage;      // 武器图片
    public Image weapon2Image;     // 第二武器图片
    public Image fullPowerImage;   // fullpower图片
    public Image objectImage;      // 物体图片
    /**
     * Indexed by slot type. The loaders below put crab.png at 0, shrimp.png at 1, snake.png at 2,
     * octopus.png at 3, turtle.png at 4 and dragonking.png at 5.
     */
    public Image[] enemyImages = new Image[6];  // 怪物图片(0-5)
    
    // ==================== 动画相关 ====================
    private int frameCounter;          // 帧计数器
    
    // ==================== 玩家属性 ====================
    public static int playerX;         // 玩家X坐标
    /**
     * Map pixel coordinates of the top-left of the player's 16x16 sprite. The screen position adds
     * TileScene.scrollX/Y, and the tile is (coordinate + 8) >> 4, so 90 lies in tile 6.
     */
    public static int playerY;         // 玩家Y坐标
    public static int savedPlayerX;    // 保存的玩家X坐标
    public static int savedPlayerY;    // 保存的玩家Y坐标
    /**
     * Set to the current stage index, together with savedPlayerX/Y, when the state-32 effect
     * finishes on a stage; the constructor's -1 means no stage is waiting.
     */
    public static int pendingStage;    // 等待切换的关卡(-1表示无)
    public static int level;           // 等级
    public static int experience;      // 经验值
    public static int hp;           // 当前生命值
    public static int playerState;     // 玩家状态
    public static int magicPower;      // 魔法值
    public static int gold;            // 金币
    /**
     * Player position recorded when an adjacent enemy set a blocked flag. updateBattle clears all
     * four flags as soon as the player stands anywhere else.
     */
    public static int lastHitX;        // 被怪物挡住时的玩家X坐标
    public static int lastHitY;        // 被怪物挡住时的玩家Y坐标
    /**
     * Serves as both a direction and a pixel offset: 0 down, 16 left, 32 up, 48 right, as the walk
     * code in updateBattle moves. drawPlayer subtracts it from y to pick the sprite row.
     */
    public static int facing;          // 朝向方向
    
    // ==================== 动画索引 ====================
    public static int animFrame = 0;       // 动画帧索引
    /**
     * Frame counter of drawSpellAnimation, kept apart from animFrame, which drawPlayer steps, so
     * spell effects and player animations advance independently.
     */
    public static int animFrame2 = 0;      // 第二个动画帧索引
    public static int selectedSkill;        // 选中的技能索引
    /**
     * Screen coordinates, with scroll already added, of the cell in front of the player during a
     * melee attack. drawSlots and drawBossSequence compare enemy screen positions against them.
     */
    public static int targetX;             // 攻击目标X坐标
    public static int targetY;             // 攻击目标Y坐标
    
    // ==================== 碰撞检测 ====================
    private boolean leftBlocked;    // 左侧被阻挡
    /**
     * Each flag stops walking in one direction in updateBattle. updateSlotAi sets one from the
     * direction an adjacent enemy faces. They are cleared when the player leaves lastHitX/Y, when
     * an enemy finishes falling, and on game over.
     */
    private boolean rightBlocked;   // 右侧被阻挡
    private boolean upBlocked;      // 上侧被阻挡
    private boolean downBlocked;    // 下侧被阻挡
    
    private int[] itemIds = {0, 1, 2, 3, 4, 5};
    
    // ==================== 攻击效果 ====================
    private int[][] pathPoints = { {0, 0}, {0, 0}, {0, 0}, {0, 0} };  // 法术效果位置
    /**
     * Column indexes into each pathPoints row. castMagic stores screen coordinates there and puts
     * -1 in the X column of any point not in use this frame.
     */
    private int PATH_X = 0;     // 路径X索引
    private int PATH_Y = 1;     // 路径Y索引
    /**
     * Counts castMagic calls for skills 1 to 5; the skill ends and its cost is paid on the
     * eleventh call, when the count passes 10.
     */
    private int attackTicks = 0;  // 攻击计数
    
    // ==================== 掉落相关 ====================
    private boolean dropPending;       // 是否等待掉落
    /**
     * Both flags are set inside drawSlots and consumed by the next updateBattle. It shows the drop
     * or level-up message and raises UiImages.sleepPending.
     */
    private boolean levelUpPending;    // 是否等待升级
    
    // ==================== 精灵槽 ====================
    private int slotCount;     // 精灵槽数量
    /**
     * slotCount is the number of slot rows in use: 4 in stage 4 and 20 elsewhere. The slot loops
     * and getSlotCount read it. defeatedCount counts completed falls and restarts the stage-4 wave
     * when it reaches slotCount.
     */
    private int defeatedCount;  // 已击败怪物计数
    
    /**
     * One row per enemy, holding values at the SLOT_ indexes below. Coordinates are map pixels,
     * the state is one of the numbers handled by drawSlots, and SLOT_DIR uses the same 0/16/32/48
     * direction convention as facing.
     */
    public int[][] slots = new int[spriteCount][18];  // 精灵槽数组
    public int SLOT_TYPE = 0;      // 槽类型索引
    public int SLOT_X = 1;         // X坐标索引
    public int SLOT_Y = 2;         // Y坐标索引
    public int SLOT_STATE = 3;     // 状态索引
    public int SLOT_REWARD = 4;    // 奖励经验索引
    public int SLOT_HP = 5;        // HP索引
    public int SLOT_ALIVE = 6;
    public int SLOT_DIR = 7;       // 方向索引
    /**
     * Set to 1 when the enemy touches the player or is struck. While it is 1, the enemy steers
     * toward the player. The timer task clears it once the enemy is at least 4 tiles away on both
     * axes.
     */
    public int SLOT_HIT = 8;       // 追击标志索引
    /**
     * Animation frame shared by the walk, fall and appear-flash drawings of a slot; each of those
     * resets it to 0 when its own cycle ends.
     */
    public int SLOT_FRAME = 10;    // 帧索引
    /**
     * 1 when the slot's screen x and y both lie strictly between -32 and 160. drawSlots skips
     * inactive slots entirely, so off-screen enemies neither move nor count down to respawn.
     */
    public int SLOT_ACTIVE = 11;   // 在屏幕内标志索引
    public int SLOT_DRAW_X = 12;   // 武器绘制X索引
    public int SLOT_DRAW_Y = 13;   // 武器绘制Y索引
    public int SLOT_FX_FRAME = 14; // 特效帧索引
    /**
     * In state 36 in stages 1 to 3, SLOT_TIMER counts drawSlots passes until it equals SLOT_DELAY,
     * a random value from 50 to 99; the enemy may then reappear.
     */
    public int SLOT_DELAY = 15;    // 复活延迟索引
    public int SLOT_TIMER = 16;    // 复活计时器索引
    
    private int attackRange;
    
    // ==================== 菜单系统 ====================
    private int skillCursor = 0;        // 技能菜单光标
    private int taskCursor = 0;       // 主菜单光标
    
    // ==================== 动画表 ====================
    private int[] shakeTable = { 0, 1, 2, 1 };  // 行走动画帧序
    
    // ==================== 状态变量 ====================
    private int pendingFlag = 0;
    /**
     * Frame of the exit marker drawn by drawAnimatedObject, cycling 0 to 3.
     */
    private int effectFrame = 0;       // 效果帧
    
    // ==================== 目标完成 ====================
    private boolean objectivesMet = false;  // 目标是否完成
    
    // ==================== 伤害表 ====================
    // 按等级索引的基础攻击力
    private int[] damageTable = { 16, 16, 32, 32, 40, 40, 48, 48, 56, 56 };
    
    // 技能额外伤害表
    private int[] skillBonusTable = { 0, 16, 16, 16, 8, 16 };
    
    // ==================== 怪物数值表（关卡 x 怪物类型） ====================
    // 怪物对玩家造成的伤害
    private int[][] enemyDamageTable = {
        { 8, 8, 0, 0 },
        { 0, 8, 16, 0 },
        { 0, 0, 16, 32 },
        { 0, 0, 32, 32 }
    };
    // 怪物生命值
    private int[][] enemyHpTable = {
        { 32, 32, 0, 0 },
        { 0, 64, 64, 0 },
        { 0, 0, 128, 256 },
        { 0, 0, 128, 256 }
    };
    // 击败怪物获得的经验
    private int[][] enemyRewardTable = {
        { 48, 48, 0, 0 },
        { 0, 80, 96, 0 },
        { 0, 0, 160, 256 },
        { 0, 0, 160, 256 }
    };
    
    // ==================== 等级表 ====================
    // 各等级生命值
    public static int[] hpTable = { 128, 160, 192, 224, 256, 288, 320, 352, 384, 416 };
    
    // 各等级魔法值
    public static int[] magicTable = { 48, 80, 112, 144, 176, 208, 240, 272, 304, 336 };
    
    // ==================== 核心控制 ====================
    private UiImages textPanel;        // 文本面板
    private MainCanvas gameCore;        // 游戏核心
    /**
     * Each java.util.Timer runs its task on its own background thread. These tasks write slots and
     * read the static player fields while the drawing methods run on the caller's thread.
     */
    private Timer enemyTimer;      // 怪物定时器
    private Timer fastTimer;       // 快速定时器
    private TimerTask enemyTask;        // 怪物任务
    private TimerTask fastTask;    // 快速任务
    
    // ==================== 地图尺寸 ====================
    public static int mapWidth;        // 地图宽度
    /**
     * Map size in pixels, assigned outside this class; player walking and enemy movement stop
     * short of these bounds.
     */
    public static int mapHeight;       // 地图高度

    // ==================== 目标物体位置 ====================
    public static int exitX;
    /**
     * Map position where drawSlots draws the animated exit marker once objectives are met in a
     * stage below 3.
     */
    public static int exitY;
    
    // ==================== 关卡进度 ====================
    private int waveCount;             // 第4关刷怪次数
    /**
     * Index into playStory's speakerIds; each call advances it by 2. The turtle dialogue runs
     * steps 0 to 8 and the dragon king dialogue runs steps 10 to 18.
     */
    private int storyStep;             // 剧情步骤
    public static boolean storyPlaying = false; // 剧情播放中
    
    // ==================== Boss信息 ====================
    private int bossType;              // Boss类型
    private int bossX;                 // Boss X坐标
    private int bossY;             // Boss Y坐标
    /**
     * Uses the slot state numbers: 37 appear flash, 13 idle and open to hits, 10 just hit, 12
     * defeated.
     */
    private int bossState;             // Boss状态
    private int bossHp;                // Boss HP
    private int bossMaxHp;             // Boss最大HP
    
    // ==================== 任务完成 ====================
    private boolean missionComplete = false;     // 任务完成
    private boolean missionActive = false; // 任务激活
    /**
     * Set true by updateBattle on the tile transitions to scene 10, the next stage, stage 4 and
     * the previous stage.
     */
    public static boolean sceneChanged = true;   // 场景已切换

    // ==================== 任务目标 ====================
    private int needGoldItems = 0;     // 需要莲花数
    private int needMagicItems = 0;    // 需要莲藕数
    private int needGold = 0;          // 需要金币
    private int needIceItems = 0;       // 需要蓝宝石数
    private int needFireItems = 0;      // 需要红宝石数
    /**
     * Stage goals chosen by initStageConfig and compared by checkObjectives with bag counts and
     * gold. In stages 1 to 3 the five item counts always sum to 10.
     */
    private int needBossItems = 0;      // 需要紫宝石数

    /**
     * Rebuilds the tables and index fields with the same values as their initializers. It then
     * calls resetPlayer, which rewrites the static player fields, so creating another instance
     * resets the shared player state as well.
     */
    public BattleScreen(MainCanvas gameCore) {
        this.enemyImages = new Image[6];  // 敌方图片(0-5)
        this.itemIds = new int[6];
        this.itemIds[0] = 0;
        this.itemIds[1] = 1;
        this.itemIds[2] = 2;
        this.itemIds[3] = 3;
        this.itemIds[4] = 4;
        this.itemIds[5] = 5;
        this.pathPoints = new int[4][2];  // 路径坐标
        this.PATH_X = 0;         // 路径X索引
        this.PATH_Y = 1;         // 路径Y索引
        this.attackTicks = 0;       // 攻击计数
        this.slots = new int[spriteCount][18];  // 精灵槽
        this.SLOT_TYPE = 0;          // 槽类型
        this.SLOT_X = 1;             // X坐标
        this.SLOT_Y = 2;             // Y坐标
        this.SLOT_STATE = 3;         // 状态
        this.SLOT_REWARD = 4;        // 奖励经验
        this.SLOT_HP = 5;            // HP
        this.SLOT_ALIVE = 6;
        this.SLOT_DIR = 7;           // 方向
        this.SLOT_HIT = 8;           // 追击标志
        this.SLOT_FRAME = 10;        // 帧
        this.SLOT_ACTIVE = 11;       // 在屏幕内
        this.SLOT_DRAW_X = 12;       // 武器绘制X坐标
        this.SLOT_DRAW_Y = 13;       // 武器绘制Y坐标
        this.SLOT_FX_FRAME = 14;     // 特效帧
        this.SLOT_DELAY = 15;        // 复活延迟
        this.SLOT_TIMER = 16;        // 复活计时器
        this.skillCursor = 0;       // 技能菜单光标
        this.taskCursor = 0;      // 主菜单光标
        this.pendingFlag = 0;
        this.effectFrame = 0;      // 效果帧
        this.objectivesMet = false;   // 目标未完成
        this.enemyDamageTable = new int[][]{{8,8,0,0},{0,8,16,0},{0,0,16,32},{0,0,32,32}};
        this.enemyHpTable = new int[][]{{32,32,0,0},{0,64,64,0},{0,0,128,256},{0,0,128,256}};
        this.enemyRewardTable = new int[][]{{48,48,0,0},{0,80,96,0},{0,0,160,256},{0,0,160,256}};
        storyStep = 0;
        this.gameCore = gameCore;  // 核心引用
        this.textPanel = new UiImages();
        resetPlayer();
        defeatedCount = 0;
        waveCount = 0;
        pendingStage = -1;  // 无待切换关卡
    }

    /**
     * Loads the player, magic and full-power sheets when load is true; otherwise it drops the
     * references and requests a collection. A failed load is swallowed, and the images after it in
     * the try block keep their previous values.
     */
    public void loadHudImages(boolean load) {  // 加载HUD图片
        if (load) {
            try {
                this.nazaImage = Image.createImage("/naza.png");
                this.magicImage = Image.createImage("/magic.png");         // 魔法技能
                this.fullPowerImage = Image.createImage("/fullpower.png");
            } catch (Exception e) {
            }    // 加载失败时忽略

        } else {
            this.nazaImage = null;         this.magicImage = null;         this.fullPowerImage = null;
            System.gc();
        }
    }

    /**
     * Loads only images that are still null, so repeated calls do not reload; unloading clears all
     * three references whatever other loaders have set.
     */
    public void loadBossImages(boolean load) {
        if (load) {
            try {
                if (enemyImages[5] == null) {  // Boss图片
                    enemyImages[5] = Image.createImage("/dragonking.png");
                }

                if (enemyImages[4] == null) {
                    enemyImages[4] = Image.createImage("/turtle.png");
                }

                if (weapon2Image == null) {
                    weapon2Image = Image.createImage("/weapon2.png");
                }
            } catch (Exception e) {    // 加载失败时忽略

            }
        } else {  // 释放图片

            enemyImages[5] = null; enemyImages[4] = null; weapon2Image = null;
            System.gc();
        }
    }

    /**
     * Stage-1 sheets: types 0 and 1 plus the weapon and object sheets. The shrimp and octopus
     * loaders use the weapon and object sheets too. Unloading here sets them null for every user
     * until some loader runs again.
     */
    public void loadCrabImages(boolean load) {  // 加载Crab图片
        if (load) {
            try {
                if (enemyImages[0] == null) {
                    enemyImages[0] = Image.createImage("/crab.png");
                }

                if (enemyImages[1] == null) {
                    enemyImages[1] = Image.createImage("/shrimp.png");
                }

                if (weaponImage == null) {
                    weaponImage = Image.createImage("/weapon.png");
                }

                if (objectImage == null) {
                    objectImage = Image.createImage("/obj1.png");
                }
            } catch (Exception e) {    // 加载失败时忽略

            }
        } else {
            enemyImages[0] = null;       enemyImages[1] = null;    weaponImage = null;
            objectImage = null;
            System.gc();     // 垃圾回收
        }
    }


    /**
     * Stage-2 sheets: types 1 and 2 plus the weapon and object sheets. As in loadCrabImages, an
     * existing image is kept and unloading clears the shared sheets.
     */
    public void loadShrimpImages(boolean load) {
        if (load) {
            try {
                if (enemyImages[1] == null) {
                    enemyImages[1] = Image.createImage("/shrimp.png");
                }

                if (enemyImages[2] == null) {
                    enemyImages[2] = Image.createImage("/snake.png");
                }

                if (weaponImage == null) {
                    weaponImage = Image.createImage("/weapon.png");
                }

                if (objectImage == null) {
                    objectImage = Image.createImage("/obj1.png");
                }
            } catch (Exception e) {    // 加载失败时忽略
            }
        } else {  // 释放图片
            enemyImages[2] = null; enemyImages[1] = null;
            weaponImage = null;      objectImage = null;
            System.gc();
        }
    }

    /**
     * Stage-3 sheets: types 2 and 3 plus the weapon and object sheets, with the same
     * keep-if-loaded and clear-on-unload behaviour as the other loaders.
     */
    public void loadOctopusImages(boolean load) {
        if (load) {
            try {
                if (enemyImages[3] == null) {
                    enemyImages[3] = Image.createImage("/octopus.png");
                }

                if (enemyImages[2] == null) {
                    enemyImages[2] = Image.createImage("/snake.png");
                }

                if (weaponImage == null) {
                    weaponImage = Image.createImage("/weapon.png");
                }

                if (objectImage == null) {
                    objectImage = Image.createImage("/obj1.png");
                }
            } catch (Exception e) {

            }
        } else {
            enemyImages[3] = null;       enemyImages[2] = null;
            weaponImage = null;    objectImage = null;
            System.gc();
        }
    }

    /**
     * Starts a new run: the player stands at map pixel (90, 55) facing down in state 18, at level
     * 1 with hp 128 and magic 48 from the level tables, with no gold or experience and no blocked
     * direction.
     */
    public void resetPlayer() {  // 重置玩家
        playerX = 90;
        playerY = 55;
        facing = 0;
        playerState = 18;
        level = 1;
        gold = 0;
        experience = 0;
        hp = hpTable[level - 1];      // 按等级索引生命值
        magicPower = magicTable[level - 1];
        selectedSkill = 0;
        leftBlocked = false;
        rightBlocked = false;
        upBlocked = false;
        downBlocked = false;
    }

    /**
     * Refills hp and magic to the full values for the current level; level must be 1 to 10 for the
     * table lookup.
     */
    public void reloadStageStats() {
        hp = hpTable[level - 1];      // 按等级索引生命值
        magicPower = magicTable[level - 1];
    }

    /**
     * The task created here keeps phaseEnemyInit, so its single run calls spawnEnemies for
     * whatever MainCanvas.selectedIndex holds when it fires.
     */
    public void startEnemyTimer() {  // 启动一次性生成怪物的定时器
        enemyTimer = new Timer();    // 创建定时器对象
        enemyTask = new TimerTask() {
            public int phase;

            {
                phase = phaseEnemyInit;  // 默认
            }

            public void run() {  // 定时任务执行
                if (phase == phaseEnemyInit) {
                    spawnEnemies(MainCanvas.selectedIndex);  // 生成怪物
                } else if (phase == phaseEnemyRun) {
                    if (MainCanvas.selectedIndex < 4) {
                        for (int i = 0; i < getSlotCount(BattleScreen.this); i++) {
                            if (slots[i][SLOT_HIT] == 1) {
                                int sx1 = slots[i][SLOT_X] + 8 >> 4;
                                int sx2 = BattleScreen.playerX + 8 >> 4;  // 右移4位=除以16（格子大小）
                                if (Math.abs((slots[i][SLOT_Y] + 8 >> 4) - (BattleScreen.playerY + 8 >> 4)) >= 4
                                        && Math.abs(sx1 - sx2) >= 4) {

                                    slots[i][SLOT_HIT] = 0;
                                }
                            }

                            if (slots[i][SLOT_X] + TileScene.scrollX < 160
                                    && slots[i][SLOT_X] + TileScene.scrollX > -32
                                    && slots[i][SLOT_Y] + TileScene.scrollY < 160
                                    && slots[i][SLOT_Y] + TileScene.scrollY > -32) {
                                slots[i][SLOT_ACTIVE] = 1;  // 设置激活标志
                            } else {
                                slots[i][SLOT_ACTIVE] = 0;
                            }
                        }

                        return;
                    }
                }
            }
        };
        // One-shot schedule: the task fires once, 25 ms from now.
        enemyTimer.schedule(enemyTask, 25L);
    }

    /**
     * Repeats first after 1 ms and then every 25 ms. Each run keeps SLOT_HIT and SLOT_ACTIVE
     * current for stages below 4 and does nothing in stage 4 and above.
     */
    public void startFastEnemyTimer() {  // 启动周期性更新怪物的定时器
        fastTimer = new Timer();  // 创建定时器对象
        fastTask = new TimerTask() {
            public int phase;

            {
                phase = phaseEnemyRun;
            }

            public void run() {  // 定时任务执行
                if (phase == phaseEnemyInit) {
                    spawnEnemies(MainCanvas.selectedIndex);   // 生成怪物

                } else if (phase == phaseEnemyRun) {
                    // In stage 4 and above the loop is skipped. SLOT_ACTIVE keeps the value
                    // spawnEnemies set, and distance never releases the chase flag.
                    if (MainCanvas.selectedIndex < 4) {
                        for (int i = 0; i < getSlotCount(BattleScreen.this); i++) {
                            if (slots[i][SLOT_HIT] == 1) {
                                // Tiles of the enemy and the player. The chase flag is dropped
                                // only when both gaps reach 4 tiles: enemy tile (2, 2) and player
                                // tile (6, 7) qualify, while (2, 2) and (6, 3) do not.
                                int sx1 = slots[i][SLOT_X] + 8 >> 4;
                                int sx2 = BattleScreen.playerX + 8 >> 4;  // 右移4位=除以16（格子大小）
                                if (Math.abs((slots[i][SLOT_Y] + 8 >> 4) - (BattleScreen.playerY + 8 >> 4)) >= 4
                                        && Math.abs(sx1 - sx2) >= 4) {
                                    slots[i][SLOT_HIT] = 0;
                                }
                            }

                            // On-screen test in screen space, with scroll added. A slot counts as
                            // visible while its x and y are strictly between -32 and 160, a wider
                            // range than the 128-pixel clip.
                            if (slots[i][SLOT_X] + TileScene.scrollX < 160
                                    && slots[i][SLOT_X] + TileScene.scrollX > -32
                                    && slots[i][SLOT_Y] + TileScene.scrollY < 160
                                    && slots[i][SLOT_Y] + TileScene.scrollY > -32) {
                                slots[i][SLOT_ACTIVE] = 1;
                            } else {
                                slots[i][SLOT_ACTIVE] = 0;
                            }
                        }

                        return;
                    }
                }
            }
        };
        fastTimer.schedule(fastTask, 1L, 25L);
    }

    /**
     * Clears the slot rows, then cancels the task and its Timer and drops both references. Each
     * cancel is null-guarded, so a call with no timer started only clears the slots.
     */
    public void stopEnemyTimer() {
        // Uses the current slotCount, so the rows cleared are those of the most recent spawn.
        clearSlots();
        if (enemyTask != null) {
            enemyTask.cancel();
        }

        if (enemyTimer != null) {
            enemyTimer.cancel();
        }

        enemyTask = null;
        enemyTimer = null;
    }

    /**
     * Cancels only the repeating task; unlike stopEnemyTimer it leaves the slot rows as they are.
     */
    public void stopFastEnemyTimer() {
        if (fastTask != null) {
            fastTask.cancel();
        }

        if (fastTimer != null) {
            fastTimer.cancel();
        }

        fastTask = null;
        fastTimer = null;
    }

    /**
     * Fills slotCount rows with newly placed enemies for stage stageIdx, 1 to 4. Below stage 4,
     * slot i goes into map column i on a free row from TileScene.seaCollision. Stage 4 uses rows 4
     * to 6 of TileScene.dragonCollision in four columns away from the player. Each slot then gets
     * a random direction, a stage-dependent type, state 37 or 36, and hp and reward from the stage
     * tables.
     */
    public void spawnEnemies(int stageIdx) {
        int playerTileX = 0;
        int playerTileY = 0;
        int rand = 0;
        int tileIndex = 0;
        // Player tile, taken from the sprite centre: playerX 90 gives (90 + 8) / 16 = 6.
        playerTileX = (playerX + 8) / 16;
        playerTileY = (playerY + 8) / 16;
        // Stage 4 uses four slots and counts each wave in waveCount. Other stages fill all 20
        // rows.
        if (stageIdx == 4) {
            this.slotCount = 4;
            waveCount++;
        } else {
            this.slotCount = spriteCount;
        }

        for (int i = 0; i < slotCount; i++) {
            if (stageIdx < 4) {
                // Redraws row rand (0 to 21) until the cell [rand][i] of seaCollision is 0 and is
                // not the player's tile. Column i therefore needs a free row for the loop to
                // finish.
                do {
                    rand = Math.abs(MainCanvas.random.nextInt() % 22);  // 随机数
                } while (TileScene.seaCollision[rand][i] != 0
                        || (i == playerTileX && rand == playerTileY));

                slots[i][SLOT_X] = i * 16;
                slots[i][SLOT_Y] = rand * 16;
            } else {
                do {
                    // rand is 0 to 6 and any value below 4 becomes 4, so row 4 comes up with
                    // chance 5/7 and rows 5 and 6 with 1/7 each.
                    rand = Math.abs(MainCanvas.random.nextInt() % 7);    // 随机数
                    if (rand < 4) {
                        rand = 4;
                    }

                    // A player in columns 0 to 3 puts the four slots in columns 4 to 7; otherwise
                    // they take columns 0 to 3. For example, player column 2 gives columns 4, 5, 6
                    // and 7.
                    if (playerTileX <= 3) {
                        tileIndex = i + 4;
                    } else if (playerTileX >= 4) {
                        tileIndex = i;
                    }
                } while (TileScene.dragonCollision[rand][tileIndex] != 0
                        || (tileIndex == playerTileX && rand == playerTileY));

                slots[i][SLOT_X] = tileIndex * 16;
                slots[i][SLOT_Y] = rand * 16;
            }

            slots[i][SLOT_ACTIVE] = 1;
            slots[i][SLOT_HIT] = 0;
            // Random starting direction 0, 16, 32 or 48.
            slots[i][SLOT_DIR] = Math.abs(MainCanvas.random.nextInt() % 4) * 16;
            if (stageIdx == 1) {
                // abs(nextInt % 10) is 0 to 9, and 6 of those 10 values pick the lower type: stage
                // 1 mixes types 0 and 1, stage 2 types 1 and 2, stage 3 types 2 and 3.
                if (Math.abs(MainCanvas.random.nextInt() % 10) <= 5) {
                    slots[i][SLOT_TYPE] = 0;
                } else {
                    slots[i][SLOT_TYPE] = 1;
                }

                attackRange = 17;
            } else if (stageIdx == 2) {
                if (Math.abs(MainCanvas.random.nextInt() % 10) <= 5) {
                    slots[i][SLOT_TYPE] = 1;
                } else {
                    slots[i][SLOT_TYPE] = 2;
                }

                attackRange = 12;
            } else if (stageIdx == 3) {
                if (Math.abs(MainCanvas.random.nextInt() % 10) <= 5) {
                    slots[i][SLOT_TYPE] = 2;
                } else {
                    slots[i][SLOT_TYPE] = 3;
                }

                attackRange = 12;
            } else if (stageIdx == 4) {
                // Stage 4 draws 0 to 4, so types 2 and 3 come in a 3 to 2 ratio.
                if (Math.abs(MainCanvas.random.nextInt() % 5) <= 2) {
                    slots[i][SLOT_TYPE] = 2;
                } else {
                    slots[i][SLOT_TYPE] = 3;
                }

                // The second stage-4 wave brings the turtle boss. waveCount is 1 after the first
                // spawn and becomes 2 when that wave is cleared and respawned.
                if (waveCount == 2) {
                    // The turtle boss is placed at map pixel (56, 48) in appear state 37 with 800
                    // hp. At level 1, with 16 damage per hit, it needs 50 hits.
                    bossType = 4;
                    bossX = 56;
                    bossY = 48;
                    bossState = 37;
                    bossHp = 800;
                    bossMaxHp = 800;
                }

                // waveCount reaches 1000 only through the 999 that drawBossSequence sets after the
                // turtle falls. The dragon king then appears at (56, 32) with 800 hp.
                if (waveCount == 1000) {
                    bossType = 5;
                    bossX = 56;
                    bossY = 32;
                    bossState = 37;
                    bossHp = 800;
                    bossMaxHp = 800;
                }

                attackRange = 7;
            }

            slots[i][SLOT_FRAME] = 0;
            // In the two boss waves the minions start in state 36. Stage 4 has no state-36 branch
            // in drawSlots and drawEnemy draws nothing for it, so they stay hidden and idle.
            // Otherwise slots start with the appear flash.
            if (waveCount == 2 || waveCount == 1000) {
                slots[i][SLOT_STATE] = 36;
            } else {
                slots[i][SLOT_STATE] = 37;
            }

            // The table row is stageIdx - 1, so stageIdx must be 1 to 4. For example, stage 2 with
            // type 2 gets 64 hp and a reward of 96.
            slots[i][SLOT_HP] = enemyHpTable[stageIdx - 1][slots[i][SLOT_TYPE]];
            slots[i][SLOT_REWARD] = enemyRewardTable[stageIdx - 1][slots[i][SLOT_TYPE]];
            slots[i][SLOT_TIMER] = 0;
        }
    }

    /**
     * Zeroes columns 0 to 16 of the first slotCount rows.
     */
    public void clearSlots() {  // 清空Slots
        for (int i = 0; i < slotCount; i++) {
            for (int j = 0; j < 17; j++) {
                slots[i][j] = 0;
            }
        }
    }

/**
 * Draws the stat panel. Next to experience it shows level * 1000, the value that the level-up
 * check in drawSlots must exceed; level 3 shows 3000 and attack 32.
 */
public void drawStats(Graphics g) {  // 绘制属性
    String[] statNames = {"等级:", "经验:", "下级经验:", "生命:", "魔法:", "攻击力:"};
    int[] statValues = {0, 0, 0, 0, 0, 0};
    statValues[0] = level;
    statValues[1] = experience;
    statValues[2] = level * 1000;
    statValues[3] = hp;
    statValues[4] = magicPower;
    statValues[5] = damageTable[level - 1];
    this.textPanel.drawFrame(g);
    g.setFont(MainCanvas2.font);
    for (int i = 0; i < statNames.length; i++) {
        g.setColor(16777215);  // 设置当前颜色
        g.drawString("" + statNames[i] + "" + statValues[i], 16, 20 + i * MainCanvas2.fontHeight, 20);  // 绘制字符串
    }
}

/**
 * Clips to one 16x16 cell and shifts ShopPanel.image so that one cell of the sheet's second row
 * lands in it. The icon order differs from the sheet order: icon 2 uses sheet column 5 (x - 80).
 * Other indexes draw nothing inside the clip.
 */
public void drawIconAt(int iconIdx, int x, int y, Graphics g) {  // 根据索引绘制图标
    g.setClip(x, y, 16, 16);
    switch (iconIdx) {
        case 0:
            g.drawImage(ShopPanel.image, x, y - 16, 20);
            break;       case 1:
            g.drawImage(ShopPanel.image, x - 48, y - 16, 20);
            break;
        case 2:
            g.drawImage(ShopPanel.image, x - 80, y - 16, 20);
            break;       case 3:
            g.drawImage(ShopPanel.image, x - 32, y - 16, 20);
            break;
        case 4:
            g.drawImage(ShopPanel.image, x - 16, y - 16, 20);
            break;       case 5:
            g.drawImage(ShopPanel.image, x - 64, y - 16, 20);
            break;
        default:
            break;
    }

        g.setClip(0, 0, 128, 128);    // 设置Clip区域
    }

    /**
     * Draws eight grey horizontal lines two pixels apart across a 16-pixel icon.
     */
    public void drawGridLine(int x, int y, Graphics g) {  // 绘制遮挡横线
        g.setColor(8421504);    // 设置当前颜色
        for (int i = 0; i < 16; i += 2) {    // 步进2
            g.drawLine(x, y + i, x + 16, y + i);
        }
    }

/**
 * Icons sit at x 6, 26, ..., 106. Every skill from index level onward gets grey lines, so level 3
 * covers icons 3, 4 and 5, and from level 6 on none are covered. The name and the order label
 * below follow skillCursor.
 */
public void drawSkillMenu(Graphics g) {  // 绘制技能Menu
    int[] iconPositions = {6, 26, 46, 66, 86, 106, 0};
    String[] skillNames = {"风火轮", "赤月斩", "风火雷电劈", "寒冰阵", "三味真火", "三头六臂"};
    int iconY = 16;
    g.setColor(0);
    g.fillRect(0, 0, 128, 112);
    this.textPanel.drawMenuFrame(g);  // 绘制TextPanel框
    g.setColor(16776960);
    g.drawLine(6, 23, 120, 23);
    drawIconAt(0, iconPositions[0], iconY, g);
    drawIconAt(1, iconPositions[1], iconY, g);
    drawIconAt(2, iconPositions[2], iconY, g);
    drawIconAt(3, iconPositions[3], iconY, g);
    drawIconAt(4, iconPositions[4], iconY, g);
    drawIconAt(5, iconPositions[5], iconY, g);
    if (level <= 7) {  // 未解锁的技能加遮挡线
        for (int i = level; i < 6; i++) {
            drawGridLine(iconPositions[i], iconY, g);
        }
    }
    g.setColor(16776960);
    if (skillCursor == 0) {
        g.drawRect(iconPositions[0] - 1, iconY - 1, 17, 17);  // 绘制矩形框
    } else if (skillCursor == 1) {
        g.drawRect(iconPositions[1] - 1, iconY - 1, 17, 17);    // 绘制矩形框
    } else if (skillCursor == 2) {
        g.drawRect(iconPositions[2] - 1, iconY - 1, 17, 17);
    } else if (skillCursor == 3) {
        g.drawRect(iconPositions[3] - 1, iconY - 1, 17, 17);    // 绘制矩形框
    } else if (skillCursor == 4) {
        g.drawRect(iconPositions[4] - 1, iconY - 1, 17, 17);
    } else if (skillCursor == 5) {
        g.drawRect(iconPositions[5] - 1, iconY - 1, 17, 17);    // 绘制矩形框
    }

        g.setColor(16777215);  // 设置当前颜色
        g.setFont(MainCanvas2.font);
        // Centres by character count: the text width is the name length times
        // MainCanvas2.charWidth, subtracted from 128 and halved.
        int nameX = (128 - skillNames[skillCursor].length() * MainCanvas2.charWidth) / 2;  // 居中
        g.drawString(skillNames[skillCursor], nameX, 84, 20);  // 绘制字符串

        char[] numbers = {' ', '一', '二', '三', '四', '五', '六', '七'};    // char数组
        // numbers[skillCursor + 1] gives 一 to 六, in skill order.
        String levelText = "" + numbers[skillCursor + 1] + "级魔法";
        g.drawString(levelText, (128 - levelText.length() * MainCanvas2.charWidth) / 2, 64, 20);  // 绘制字符串
    }

/**
 * Draws the five-entry menu centred on the 128-pixel screen. The width comes from the first
 * entry's two characters, and every entry has two characters.
 */
public void drawTaskMenu(Graphics g) {  // 绘制主菜单
    String[] menuItems = {"任务", "技能", "物品", "属性", "取消"};
    int charWidth = MainCanvas2.charWidth;
    int fontHeight = MainCanvas2.fontHeight;
    int count = menuItems.length;  // length
    int menuWidth = menuItems[0].length() * charWidth;
    int startX = (128 - menuWidth) / 2;  // 居中
    int startY = (128 - fontHeight * count) / 2;  // 居中
    this.textPanel.drawBox(startX, startY, menuWidth, fontHeight * 5, g);
    // The highlight behind the current entry gets a new random colour on each draw. The >>> 1
    // makes each value non-negative, so every channel is 0 to 254.
    g.setColor((MainCanvas.random.nextInt() >>> 1) % 255, (MainCanvas.random.nextInt() >>> 1) % 255,
               (MainCanvas.random.nextInt() >>> 1) % 255);  // 随机颜色
    g.fillRect(startX - 1, startY + fontHeight * taskCursor - 1, charWidth * 2 + 1,
               fontHeight + 1);  // 填充矩形区域
    g.setFont(MainCanvas2.font);
    for (int i = 0; i < count; i++) {
        g.setColor(16777215);  // 设置当前颜色
        g.drawString(menuItems[i], startX, startY + fontHeight * i, 20);
    }
}

public void moveMenuCursorBack() {  // 向上移动菜单光标
    if (taskCursor > 0) {
        taskCursor--;  // 递减（光标上移）
    }
}

public void moveMenuCursorForward() {  // 向下移动菜单光标
    // Keeps taskCursor within 0 to 4, the five menu entries.
    if (taskCursor < 4) {
        taskCursor++;  // 递增（光标下移）
    }
}

/**
 * Maps the cursor to a scene code: 18, 8, 7 and 6 for the first four entries. Cancel and any
 * out-of-range cursor return MainCanvas.returnScene.
 */
public int getTaskMenuScene() {  // 返回主菜单所选项对应的场景
    if (taskCursor == 0) {
        return 18;
    } else if (taskCursor == 1) {
        return 8;
    } else if (taskCursor == 2) {
        return 7;
    } else if (taskCursor == 3) {
        return 6;
    } else if (taskCursor == 4) {
        return MainCanvas.returnScene;
    } else {
        return MainCanvas.returnScene;
    }
}

public void moveSkillCursorUp() {  // moveSkillCursor向上
    if (skillCursor > 0) {
        skillCursor--;  // 递减（光标上移）
    }
}

/**
 * The cursor stops at the last unlocked skill, so level 3 allows 0 to 2; 5 is the ceiling at any
 * level.
 */
public void moveSkillCursorDown() {  // moveSkillCursor向下
    if (skillCursor < 5 && skillCursor < level - 1) {
        skillCursor++;  // 递增（光标下移）
    }
}

/**
 * Copies skillCursor (0 to 5) into the static selectedSkill, which castMagic and the spell damage
 * bonus read, and then returns the scene to go back to.
 */
public int selectSkill() {  // selectSkill
    if (skillCursor == 0) {
        selectedSkill = 0;   // 赋值
    } else if (skillCursor == 1) {
        selectedSkill = 1;
    } else if (skillCursor == 2) {
        selectedSkill = 2;
    } else if (skillCursor == 3) {
        selectedSkill = 3;
    } else if (skillCursor == 4) {
        selectedSkill = 4;
    } else if (skillCursor == 5) {
        selectedSkill = 5;
    }
    return MainCanvas.returnScene;
}

/**
 * Shows the hurt frame: the sheet's third row (y - 32) at the column given by animIdx, which
 * drawSlots passes as SLOT_DIR.
 */
public void drawEnemyHit(Image img, int animIdx, int x, int y, Graphics g) {  // 绘制受击
    g.setClip(x, y, 16, 16);    // 设置Clip区域
    g.drawImage(img, x - animIdx, y - 32, 20);
    g.setClip(0, 0, 128, 128);
}

/**
 * Two-frame fall from sheet column 4 (x - 64), with rows 0 and 1 chosen by SLOT_FRAME. Returns
 * true on the second call, when the frame wraps back to 0.
 */
public boolean drawEnemyFall(Image img, int x, int y, int idx, Graphics g) {
    g.setClip(x, y, 16, 16);
    g.drawImage(img, x - 64, y - slots[idx][SLOT_FRAME] * 16, 20);
    slots[idx][SLOT_FRAME]++;
    if (slots[idx][SLOT_FRAME] > 1) {
        slots[idx][SLOT_FRAME] = 0;
        return true;
    } else {
        g.setClip(0, 0, 128, 128);    // 设置Clip区域
        return false;
    }
}

/**
 * Two-frame weapon swing at (x, y). The column is SLOT_FX_FRAME and the row offset is dir, so each
 * direction has its own row. drawSlots leaves state 19 after one call, so each attack shows one
 * frame.
 */
public boolean drawWeaponEffect(int dir, int x, int y, int idx, Graphics g) {  // 绘制攻击效果
    g.setClip(x, y, 16, 16);    // 设置Clip区域
    g.drawImage(weaponImage, x - slots[idx][SLOT_FX_FRAME] * 16, y - dir, 20);
    slots[idx][SLOT_FX_FRAME]++;
    if (slots[idx][SLOT_FX_FRAME] > 1) {
        slots[idx][SLOT_FX_FRAME] = 0;
        return true;
    } else {
        g.setClip(0, 0, 128, 128);
        return false;
    }
}

/**
 * Draws the player's 16x16 cell for a state and steps animFrame. Only state 35 reports completion,
 * returning true after three frames. State 13 cycles four walk frames through columns 0, 1, 2, 1
 * of shakeTable. States 19 and 31 alternate columns 3 and 4, and states 12, 18 and 10 are single
 * frames.
 */
public boolean drawPlayer(int state, int dir, int x, int y, Graphics g) {  // 按状态绘制玩家
    g.setClip(x, y, 16, 16);    // 设置Clip区域
    switch (state) {
        case 35:
                g.drawImage(nazaImage, x - 96, y - animFrame * 16, 20);
                animFrame++;
                if (animFrame > 2) {
                    animFrame = 0;
                    return true;
                }
                break;
        case 12:
                g.drawImage(nazaImage, x - 96, y - 32, 20);
                break;       case 13:
                g.drawImage(nazaImage, x - shakeTable[animFrame] * 16, y - dir, 20);
                animFrame++;    // 累加计数
                if (animFrame > 3) {
                    animFrame = 0;
                }

                break;       case 18:
                g.drawImage(nazaImage, x - 16, y - dir, 20);
                break;
        case 10:
                g.drawImage(nazaImage, x - 80, y - dir, 20);    // 受伤害
                break;
        case 19:
                g.drawImage(nazaImage, x - 48 - animFrame * 16, y - dir, 20);
                animFrame++;    // 累加计数
                if (animFrame > 1) {
                    animFrame = 0;
                }

                break;       case 31:
                g.drawImage(nazaImage, x - 48 - animFrame * 16, y - dir, 20);
                animFrame++;
                if (animFrame > 1) {
                    animFrame = 0;
                }

                break;       default:
                break;
    }

        g.setClip(0, 0, 128, 128);
        return false;
    }

    /**
     * Chooses the enemy cell by state. Unlike drawPlayer, dir here picks the column. State 13
     * alternates rows 0 and 1, 19 and 18 show row 0, and 12 shows column 4 of row 1. Other states,
     * such as 36, draw nothing.
     */
    public void drawEnemy(Image img, int state, int dir, int x, int y, int idx, Graphics g) {  // 绘制怪物
        g.setClip(x, y, 16, 16);    // 设置Clip区域
        if (state == 13) {
            g.drawImage(img, x - dir, y - slots[idx][SLOT_FRAME] * 16, 20);
            slots[idx][SLOT_FRAME]++;    // 累加计数
            if (slots[idx][SLOT_FRAME] > 1) {
                slots[idx][SLOT_FRAME] = 0;
            }
        } else if (state == 19) {
            g.drawImage(img, x - dir, y, 20);
        } else if (state == 12) {
            g.drawImage(img, x - 64, y - 16, 20);
        } else if (state == 18) {
            g.drawImage(img, x - dir, y, 20);
        }

        g.setClip(0, 0, 128, 128);
    }

/**
 * Turns an input code into a player state. Codes 14, 16, 17 and 15 start walking (state 13) facing
 * 16, 32, 0 and 48. Codes 19 and 12 also reset animFrame, so those animations begin at their first
 * frame.
 */
public void setPlayerAction(int dir) {  // 设置玩家动作
    switch (dir) {
        case 19:
            playerState = 19;
            animFrame = 0;
            break;       case 18:
            playerState = 18;
            break;       case 14:
            playerState = 13;
            facing = 16;
            break;       case 16:
            playerState = 13;
            facing = 32;
            break;       case 17:
            playerState = 13;
            facing = 0;
            break;       case 15:
            playerState = 13;
            facing = 48;
            break;       case 12:
            playerState = 12;
            animFrame = 0;
            break;       default:
            break;
    }
}

/**
 * Runs one frame of the player: advances the current state, draws the sprite, shows pending
 * messages and story, then checks the tile under the sprite centre. Returns 24 on game over and on
 * every stage exit, 10 or 5 for tiles 2 and 6, and MainCanvas.selectedIndex otherwise.
 */
public int updateBattle(int[][] map, Graphics g) {  // 更新Battle
    // Blocked flags last only while the player stays exactly where an enemy blocked them.
    if (lastHitX != playerX || lastHitY != playerY) {
        leftBlocked = false;
        rightBlocked = false;
        upBlocked = false;
        downBlocked = false;
    }

    if (playerState == 35) {
        if (drawPlayer(playerState, facing, playerX + TileScene.scrollX, playerY + TileScene.scrollY, g)) {
            playerState = 12;
        }
    } else if (playerState == 12) {
        drawPlayer(playerState, facing, playerX + TileScene.scrollX, playerY + TileScene.scrollY, g);
        ++frameCounter;    // 累加计数
        // After 11 frames in state 12 the run resets: stats, bag, unlocked stages, wave count and
        // both timers. The caller gets 24 with stage 0 selected. frameCounter is also used by the
        // mission message and the boss defeat.
        if (frameCounter > 10) {
            frameCounter = 0;
            this.textPanel.drawMessage("游戏结束", g);
            UiImages.sleepPending = true;
            leftBlocked = false;   rightBlocked = false;
            upBlocked = false; downBlocked = false;

            skillCursor = 0;
            TileScene.unlockedSlots = 1;
            waveCount = 0;
            TileScene.hintVisible = false;
            resetPlayer();
            stopEnemyTimer(); stopFastEnemyTimer();
            // Empties all ten bag rows. A -1 id marks a free row, which dropReward and the
            // objective counts test for.
            for (int i = 0; i < 10; i++) {
                ShopPanel.bagItems[i][0] = -1;
                ShopPanel.bagItems[i][1] = 0;
            }

            MainCanvas.selectedIndex = 0;
            return 24;
        }
    } else if (playerState == 10) {
        drawPlayer(playerState, facing, playerX + TileScene.scrollX, playerY + TileScene.scrollY, g);
    } else if (playerState == 32) {
        // Plays the spell-0 effect on the player; while TileScene.introVisible is set, the effect
        // does not advance.
        pathPoints[0][this.PATH_X] = playerX + TileScene.scrollX;
        pathPoints[0][this.PATH_Y] = playerY + TileScene.scrollY;
        if (!TileScene.introVisible && drawSpellAnimation(0, 0, pathPoints[0][this.PATH_X], pathPoints[0][this.PATH_Y], g)) {
            if (MainCanvas.selectedIndex != 0) {  // 如果有目标场景，切换到目标场景
                // The current position is kept in savedPlayerX/Y and pendingStage. The player
                // moves to (85, 55), objectives and waves reset, and the method returns 24 with
                // stage 0 selected.
                pendingStage = MainCanvas.selectedIndex;
                savedPlayerX = playerX;
                savedPlayerY = playerY;
                playerX = 85;
                playerY = 55;
                facing = 0;
                waveCount = 0;
                objectivesMet = false;
                stopEnemyTimer(); stopFastEnemyTimer();
                MainCanvas.selectedIndex = 0;
                return 24;
            } else {
                playerState = 18;
            }
        }
    } else if (playerState == 31) {
        castMagic(g);
    } else if (playerState == 19) {
        // targetX/Y is the screen cell next to the player in the facing direction. Facing 16 at
        // screen (60, 40) gives (44, 40).
        if (facing == 16) {
            targetX = playerX + TileScene.scrollX - 16;
            targetY = playerY + TileScene.scrollY;
        } else if (facing == 48) {
            targetX = playerX + TileScene.scrollX + 16;
            targetY = playerY + TileScene.scrollY;
        } else if (facing == 32) {
            targetX = playerX + TileScene.scrollX;
            targetY = playerY + TileScene.scrollY - 16;
        } else if (facing == 0) {
            targetX = playerX + TileScene.scrollX;
            targetY = playerY + TileScene.scrollY + 16;
        }

        // Type 19 returns true after four frames, ending the melee attack.
        if (drawSpellAnimation(19, facing, targetX, targetY, g)) {
            playerState = 18;
        }
    } else if (playerState == 13) {    // 行走
        // A step of moveStep pixels needs both corners of the leading edge, inset 2 pixels, to
        // land on map values other than -1. Moving left from playerX 90 tests column (90 + 2 - 4)
        // >> 4 = 5 at the rows of playerY + 2 and playerY + 14.
        if (facing == 16 && !leftBlocked) {
            if (playerX > 2 && map[playerY + 2 >> 4][playerX + 2 - moveStep >> 4] != -1
                    && map[playerY + 14 >> 4][playerX + 2 - moveStep >> 4] != -1) {
                playerX -= moveStep;
            }
        } else if (facing == 48 && !rightBlocked) {
            // Right and down steps also keep the sprite inside the map: x below mapWidth - 18, and
            // the bottom edge playerY + 16 below mapHeight - 18.
            if (playerX < mapWidth - 18
                    && map[playerY + 2 >> 4][playerX + 14 + moveStep >> 4] != -1
                    && map[playerY + 14 >> 4][playerX + 14 + moveStep >> 4] != -1) {
                playerX += moveStep;
            }
        } else if (facing == 32 && !upBlocked) {
            if (playerY > 2 && map[playerY + 2 - moveStep >> 4][playerX + 2 >> 4] != -1
                    && map[playerY + 2 - moveStep >> 4][playerX + 14 >> 4] != -1) {
                playerY -= moveStep;
            }
        } else if (facing == 0 && !downBlocked) {
            if (playerY + 16 < mapHeight - 18
                    && map[playerY + 14 + moveStep >> 4][playerX + 2 >> 4] != -1
                    && map[playerY + 14 + moveStep >> 4][playerX + 14 >> 4] != -1) {
                playerY += moveStep;
            }
        }
    }

    drawPlayer(playerState, facing, playerX + TileScene.scrollX, playerY + TileScene.scrollY, g);
    // Events queued by drawSlots are shown here, one call after they happen, and sleepPending is
    // raised after each message.
    if (dropPending) {
        dropReward(g);
        UiImages.sleepPending = true;
        dropPending = false;
    }

    if (levelUpPending) {
        this.textPanel.drawMessage("升级到第" + String.valueOf(level) + "级", g);
        levelUpPending = false;
        UiImages.sleepPending = true;
    }

    // The story waits while TileScene.introVisible is set; drawBossSequence raises storyPlaying.
    if (BattleScreen.storyPlaying && !TileScene.introVisible) {
        playStory(g);
    }

    // Shown while frameCounter counts to 20 after the dragon king falls. The player then enters
    // state 32, whose ending stores pendingStage and returns 24.
    if (!missionActive && missionComplete) {
        this.textPanel.drawMessage("恭喜你完成使命", g);
        frameCounter++;    // 累加计数
        if (frameCounter > 20) {
            pathPoints[0][this.PATH_X] = playerX + TileScene.scrollX;
            pathPoints[0][this.PATH_Y] = playerY + TileScene.scrollY;
            playerState = 32;
            missionComplete = false;
            frameCounter = 0;
        }
    }

    // The tile under the sprite centre decides exits. 2 returns 10. 1 sends the player to (85, 55)
    // and stage 0. 4 jumps to stage 4 once objectives are met. 3 moves to the next stage. 5 goes
    // back one stage.
    if (map[(playerY + 8) / 16][(playerX + 8) / 16] == 2) {
        TileScene.hintVisible = true;
        sceneChanged = true;
        return 10;
    } else if (map[(playerY + 8) / 16][(playerX + 8) / 16] == 1) {
        TileScene.hintVisible = false;
        playerX = 85;
        playerY = 55;
        facing = 0;
        defeatedCount = 0;
        stopEnemyTimer();
        stopFastEnemyTimer();
        MainCanvas.selectedIndex = 0;
        return 24;
    } else if (map[(playerY + 8) / 16][(playerX + 8) / 16] == 4) {
        if (objectivesMet) {
            TileScene.hintVisible = true;
            sceneChanged = true;
            defeatedCount = 0;
            stopEnemyTimer();
            MainCanvas.selectedIndex = 4;
            stopFastEnemyTimer();
            return 24;
        }
    } else if (map[(playerY + 8) / 16][(playerX + 8) / 16] == 3) {  // 进入下一关
        // Tile 3 does nothing until objectivesMet. It then clears the reward spots and objectives
        // so that the next stage starts from scratch.
        if (objectivesMet) {
            TileScene.hintVisible = true;
            sceneChanged = true;
            objectivesMet = false;
            defeatedCount = 0;
            ShopPanel.firstRewardCol = 0;
            ShopPanel.firstRewardRow = 0;
            ShopPanel.secondRewardCol = 0;
            ShopPanel.secondRewardRow = 0;
            stopEnemyTimer();
            stopFastEnemyTimer();
            // Leaving stage 2 with unlockedSlots 2 selects stage 3 and raises unlockedSlots to 3.
            // Passing through an earlier stage later keeps the higher value.
            MainCanvas.selectedIndex++;
            if (TileScene.unlockedSlots < MainCanvas.selectedIndex) {
                TileScene.unlockedSlots = MainCanvas.selectedIndex;
            }

            return 24;
        }
    } else if (map[(playerY + 8) / 16][(playerX + 8) / 16] == 5) {  // 返回上一关
        TileScene.hintVisible = false;
        sceneChanged = true;
        objectivesMet = false;
        defeatedCount = 0;
        ShopPanel.firstRewardCol = 0;
        ShopPanel.firstRewardRow = 0;
        ShopPanel.secondRewardCol = 0;
        ShopPanel.secondRewardRow = 0;
        stopEnemyTimer();
        stopFastEnemyTimer();
        // Going back also clears the reward spot coordinates, so the reward spots of one stage do
        // not carry into another.
        MainCanvas.selectedIndex--;
        return 24;
    } else if (map[(playerY + 8) / 16][(playerX + 8 - 6) / 16] == 6
            || map[(playerY + 8 - 6) / 16][(playerX + 8) / 16] == 6) {
        // Tile 6 is tested at points 6 pixels left of and above the centre, so it triggers before
        // the centre reaches the tile when approached from the right or from below. The player is
        // pushed 8 pixels right and down before the method returns 5.
        playerX += 8;
        playerY += 8;
        return 5;
    } else if (map[(playerY + 8) / 16][(playerX + 8) / 16] == 7) {
        // A reward is given only on the tile recorded in the first or the second reward spot. The
        // spot is then zeroed, so each spot pays once.
        if (ShopPanel.firstRewardCol == (playerX + 8) / 16 && ShopPanel.firstRewardRow == (playerY + 8) / 16) {
            dropReward(g);
            ShopPanel.firstRewardCol = 0;
            ShopPanel.firstRewardRow = 0;
        } else if (ShopPanel.secondRewardCol == (playerX + 8) / 16 && ShopPanel.secondRewardRow == (playerY + 8) / 16) {
            dropReward(g);
            ShopPanel.secondRewardCol = 0;
            ShopPanel.secondRewardRow = 0;
        }
    }

    return MainCanvas.selectedIndex;
}

/**
 * Performs one frame of the selected skill. Each call first marks all four pathPoints unused, then
 * skills 1 to 4 fill and draw one, two, three or four cells, which drawSlots tests against
 * enemies. Skill 0 pays 8 at once and hands over to state 32. Too little magic returns to state 18
 * without cost.
 */
public void castMagic(Graphics g) {  // cast魔法
    pathPoints[0][this.PATH_X] = -1;
    pathPoints[1][this.PATH_X] = -1;
    pathPoints[2][this.PATH_X] = -1;
    pathPoints[3][this.PATH_X] = -1;
    if (selectedSkill == 0 && magicPower >= 8) {
        playerState = 32;
        magicPower -= 8;
    } else if (selectedSkill == 1 && magicPower >= 8) {
        // Skill 1 strikes the single cell in front of the player. Skills 2 and 3 below extend the
        // line to two and three cells, 16 pixels apart.
        if (facing == 16) {
            pathPoints[0][this.PATH_X] = playerX + TileScene.scrollX - 16;
            pathPoints[0][this.PATH_Y] = playerY + TileScene.scrollY;
        } else if (facing == 48) {
            pathPoints[0][this.PATH_X] = playerX + TileScene.scrollX + 16;
            pathPoints[0][this.PATH_Y] = playerY + TileScene.scrollY;
        } else if (facing == 32) {
            pathPoints[0][this.PATH_X] = playerX + TileScene.scrollX;
            pathPoints[0][this.PATH_Y] = playerY + TileScene.scrollY - 16;
        } else if (facing == 0) {
            pathPoints[0][this.PATH_X] = playerX + TileScene.scrollX;
            pathPoints[0][this.PATH_Y] = playerY + TileScene.scrollY + 16;
        }

        drawSpellAnimation(1, facing, pathPoints[0][this.PATH_X], pathPoints[0][this.PATH_Y], g);
        ++attackTicks;
        if (attackTicks > 10) {
            attackTicks = 0;
            playerState = 18;
            magicPower -= 8;
        }
    } else if (selectedSkill == 2 && magicPower >= 16) {
        if (facing == 16) {
            pathPoints[0][this.PATH_X] = playerX + TileScene.scrollX - 16;
            pathPoints[0][this.PATH_Y] = playerY + TileScene.scrollY;
            pathPoints[1][this.PATH_X] = playerX + TileScene.scrollX - 32;
            pathPoints[1][this.PATH_Y] = playerY + TileScene.scrollY;
        } else if (facing == 48) {
            pathPoints[0][this.PATH_X] = playerX + TileScene.scrollX + 16;
            pathPoints[0][this.PATH_Y] = playerY + TileScene.scrollY;
            pathPoints[1][this.PATH_X] = playerX + TileScene.scrollX + 32;
            pathPoints[1][this.PATH_Y] = playerY + TileScene.scrollY;
        } else if (facing == 32) {
            pathPoints[0][this.PATH_X] = playerX + TileScene.scrollX;
            pathPoints[0][this.PATH_Y] = playerY + TileScene.scrollY - 16;
            pathPoints[1][this.PATH_X] = playerX + TileScene.scrollX;
            pathPoints[1][this.PATH_Y] = playerY + TileScene.scrollY - 32;
        } else if (facing == 0) {
            pathPoints[0][this.PATH_X] = playerX + TileScene.scrollX;
            pathPoints[0][this.PATH_Y] = playerY + TileScene.scrollY + 16;
            pathPoints[1][this.PATH_X] = playerX + TileScene.scrollX;
            pathPoints[1][this.PATH_Y] = playerY + TileScene.scrollY + 32;
        }

        drawSpellAnimation(2, facing, pathPoints[0][this.PATH_X], pathPoints[0][this.PATH_Y], g);
        drawSpellAnimation(2, facing, pathPoints[1][this.PATH_X], pathPoints[1][this.PATH_Y], g);
        ++attackTicks;    // 累加计数
        if (attackTicks > 10) {
            attackTicks = 0;
            playerState = 18;
            magicPower -= 16;
        }
    } else if (selectedSkill == 3 && magicPower >= 16) {
        if (facing == 16) {
            pathPoints[0][this.PATH_X] = playerX + TileScene.scrollX - 16;
            pathPoints[0][this.PATH_Y] = playerY + TileScene.scrollY;
            pathPoints[1][this.PATH_X] = playerX + TileScene.scrollX - 32;
            pathPoints[1][this.PATH_Y] = playerY + TileScene.scrollY;
            pathPoints[2][this.PATH_X] = playerX + TileScene.scrollX - 48;
            pathPoints[2][this.PATH_Y] = playerY + TileScene.scrollY;
        } else if (facing == 48) {
            pathPoints[0][this.PATH_X] = playerX + TileScene.scrollX + 16;
            pathPoints[0][this.PATH_Y] = playerY + TileScene.scrollY;
            pathPoints[1][this.PATH_X] = playerX + TileScene.scrollX + 32;
            pathPoints[1][this.PATH_Y] = playerY + TileScene.scrollY;
            pathPoints[2][this.PATH_X] = playerX + TileScene.scrollX + 48;
            pathPoints[2][this.PATH_Y] = playerY + TileScene.scrollY;
        } else if (facing == 32) {
            pathPoints[0][this.PATH_X] = playerX + TileScene.scrollX;
            pathPoints[0][this.PATH_Y] = playerY + TileScene.scrollY - 16;
            pathPoints[1][this.PATH_X] = playerX + TileScene.scrollX;
            pathPoints[1][this.PATH_Y] = playerY + TileScene.scrollY - 32;
            pathPoints[2][this.PATH_X] = playerX + TileScene.scrollX;
            pathPoints[2][this.PATH_Y] = playerY + TileScene.scrollY - 48;
        } else if (facing == 0) {
            pathPoints[0][this.PATH_X] = playerX + TileScene.scrollX;
            pathPoints[0][this.PATH_Y] = playerY + TileScene.scrollY + 16;
            pathPoints[1][this.PATH_X] = playerX + TileScene.scrollX;
            pathPoints[1][this.PATH_Y] = playerY + TileScene.scrollY + 32;
            pathPoints[2][this.PATH_X] = playerX + TileScene.scrollX;
            pathPoints[2][this.PATH_Y] = playerY + TileScene.scrollY + 48;
        }

        drawSpellAnimation(3, 0, pathPoints[0][this.PATH_X], pathPoints[0][this.PATH_Y], g);
        drawSpellAnimation(3, 0, pathPoints[1][this.PATH_X], pathPoints[1][this.PATH_Y], g);
        drawSpellAnimation(3, 0, pathPoints[2][this.PATH_X], pathPoints[2][this.PATH_Y], g);
        ++attackTicks;    // 累加计数
        if (attackTicks > 10) {
            attackTicks = 0;
            playerState = 18;
            magicPower -= 16;
        }
    } else if (selectedSkill == 4 && magicPower >= 16) {
        // Skill 4 covers the four cells around the player whatever the facing.
        pathPoints[0][this.PATH_X] = playerX + TileScene.scrollX;
        pathPoints[0][this.PATH_Y] = playerY + TileScene.scrollY - 16;
        pathPoints[1][this.PATH_X] = playerX + TileScene.scrollX;
        pathPoints[1][this.PATH_Y] = playerY + TileScene.scrollY + 16;
        pathPoints[2][this.PATH_X] = playerX + TileScene.scrollX - 16;
        pathPoints[2][this.PATH_Y] = playerY + TileScene.scrollY;
        pathPoints[3][this.PATH_X] = playerX + TileScene.scrollX + 16;
        pathPoints[3][this.PATH_Y] = playerY + TileScene.scrollY;
        drawSpellAnimation(4, 0, pathPoints[0][this.PATH_X], pathPoints[0][this.PATH_Y], g);
        drawSpellAnimation(4, 0, pathPoints[1][this.PATH_X], pathPoints[1][this.PATH_Y], g);
        drawSpellAnimation(4, 0, pathPoints[2][this.PATH_X], pathPoints[2][this.PATH_Y], g);
        drawSpellAnimation(4, 0, pathPoints[3][this.PATH_X], pathPoints[3][this.PATH_Y], g);
        drawSpellAnimation(4, 0, pathPoints[0][this.PATH_X], pathPoints[0][this.PATH_Y], g);
        ++attackTicks;
        if (attackTicks > 10) {
            attackTicks = 0;
            playerState = 18;
            magicPower -= 16;
        }
    } else if (selectedSkill == 5 && magicPower >= magicTable[level - 1] / 2) {
        // Skill 5 draws nothing and sets no path points; drawSlots instead turns every active
        // walking enemy into state 9. Its cost is half the level's full magic, 48 / 2 = 24 at
        // level 1.
        ++attackTicks;
        if (attackTicks > 10) {
            attackTicks = 0;
            playerState = 18;
            magicPower -= magicTable[level - 1] / 2;
        }
    } else {
        playerState = 18;
    }
}

/**
 * Moves one enemy slot by 2 pixels per call and turns it. A chasing slot, or any slot in stage 4,
 * first points at the player. A slot in the tile beside the player blocks one walking direction
 * and may start its attack. A slot overlapping the player starts chasing. Otherwise, unless a
 * story plays, it steps forward when the map ahead is 0 and no other slot is in the way, and turns
 * if not.
 */
public void updateSlotAi(int[][] map, int slot) {
    int enemyTileX = 0;
    int enemyTileY = 0;
    int randomDirection = Math.abs(MainCanvas.random.nextInt() % 4) << 4;  // 随机方向：0、16、32、48
    enemyTileX = slots[slot][SLOT_X] + 8 >> 4;
    int playerTileX = playerX + 8 >> 4;
    enemyTileY = slots[slot][SLOT_Y] + 8 >> 4;
    int playerTileY = playerY + 8 >> 4;
    if (slots[slot][SLOT_HIT] == 1 || MainCanvas.selectedIndex == 4) {
        // The horizontal test runs last, so it wins whenever the x coordinates differ. An enemy at
        // (100, 40) with the player at (90, 55) first gets 0 (down) and then 16 (left).
        if (slots[slot][SLOT_Y] < playerY) {
            slots[slot][SLOT_DIR] = 0;
        } else if (slots[slot][SLOT_Y] > playerY) {
            slots[slot][SLOT_DIR] = 32;
        }

        if (slots[slot][SLOT_X] < playerX) {
            slots[slot][SLOT_DIR] = 48;
        } else if (slots[slot][SLOT_X] > playerX) {
            slots[slot][SLOT_DIR] = 16;
        }
    }

    // 与玩家相邻：挡住玩家并转向玩家
    if (Math.abs(enemyTileY - playerTileY) == 1 && enemyTileX == playerTileX
            || Math.abs(enemyTileX - playerTileX) == 1 && enemyTileY == playerTileY) {
        // The flag chosen depends on the enemy's direction at this moment, before it turns to face
        // the player below.
        if (slots[slot][SLOT_DIR] == 16) {
            rightBlocked = true;
        }

        if (slots[slot][SLOT_DIR] == 48) {
            leftBlocked = true;
        }

        if (slots[slot][SLOT_DIR] == 32) {
            downBlocked = true;
        }

        if (slots[slot][SLOT_DIR] == 0) {
            upBlocked = true;
        }

        lastHitX = playerX;
        lastHitY = playerY;
        // Faces along the axis with the larger gap; a tie goes to the vertical axis.
        if (Math.abs(slots[slot][SLOT_X] - playerX) > Math.abs(slots[slot][SLOT_Y] - playerY)) {
            if (slots[slot][SLOT_X] - playerX > 0) {
                slots[slot][SLOT_DIR] = 16;
            } else {
                slots[slot][SLOT_DIR] = 48;
            }
        } else if (slots[slot][SLOT_Y] - playerY > 0) {
            slots[slot][SLOT_DIR] = 32;
        } else {
            slots[slot][SLOT_DIR] = 0;
        }

        // abs(nextInt % 100) <= 20 holds for 21 of the 100 values, so about one call in five
        // starts attack state 19.
        if (Math.abs(MainCanvas.random.nextInt() % 100) <= 20) {
            slots[slot][SLOT_STATE] = 19;
        }
    }

    // Overlapping 16x16 boxes: the enemy starts chasing and faces the player, and does not step
    // this call.
    if (slots[slot][SLOT_X] + 16 > playerX && slots[slot][SLOT_X] < playerX + 16
            && slots[slot][SLOT_Y] + 16 > playerY && slots[slot][SLOT_Y] < playerY + 16) {
        slots[slot][SLOT_HIT] = 1;
        if (Math.abs(slots[slot][SLOT_X] - playerX) > Math.abs(slots[slot][SLOT_Y] - playerY)) {
            if (slots[slot][SLOT_X] - playerX > 0) {
                slots[slot][SLOT_DIR] = 16;
            } else {
                slots[slot][SLOT_DIR] = 48;
            }
        } else if (slots[slot][SLOT_Y] - playerY > 0) {
            slots[slot][SLOT_DIR] = 32;
        } else {
            slots[slot][SLOT_DIR] = 0;
        }

        if (Math.abs(MainCanvas.random.nextInt() % 100) <= 20) {
            slots[slot][SLOT_STATE] = 19;
        }
    } else if (!BattleScreen.storyPlaying) {
        // Movement freezes while a story plays. Enemies walk only onto map value 0, while the
        // player only avoids -1.
        if (slots[slot][SLOT_DIR] == 16) {
            if (slots[slot][SLOT_X] > 2) {
                // Checks the leading edge 2 pixels ahead at corners inset by 2. A wall turns the
                // enemy to a random direction and drops its chase flag.
                if (map[slots[slot][SLOT_Y] + 2 >> 4][slots[slot][SLOT_X] + 2 - 2 >> 4] != 0
                        || map[slots[slot][SLOT_Y] + 14 >> 4][slots[slot][SLOT_X] + 2 - 2 >> 4] != 0) {
                    slots[slot][SLOT_DIR] = randomDirection;
                    slots[slot][SLOT_HIT] = 0;
                    return;
                }

                // --- 向左移动 ---
                slots[slot][SLOT_X] -= 2;
                // After the step, every other slot row is checked for overlap. In stage 4, an
                // overlapped slot in state 12 or 36 is marked 36 and the step stands. Otherwise
                // the step is undone and the chase flag dropped; outside stage 4, an enemy that is
                // not attacking also reverses.
                for (int other = 0; other < slotCount; other++) {
                    if (slot != other && slots[slot][SLOT_X] + 16 > slots[other][SLOT_X] && slots[slot][SLOT_X] < slots[other][SLOT_X] + 16 && slots[slot][SLOT_Y] + 16 > slots[other][SLOT_Y] && slots[slot][SLOT_Y] < slots[other][SLOT_Y] + 16) {

                        if (MainCanvas.selectedIndex == 4 && (slots[other][SLOT_STATE] == 12 || slots[other][SLOT_STATE] == 36)) {
                            slots[other][SLOT_STATE] = 36;
                        } else {
                            slots[slot][SLOT_X] += 2;
                            if (MainCanvas.selectedIndex != 4 && slots[slot][SLOT_STATE] != 19) {
                                slots[slot][SLOT_DIR] = 48;
                            }

                            slots[slot][SLOT_HIT] = 0;
                        }
                    }
                }
            } else {
                slots[slot][SLOT_DIR] = randomDirection;
            }
        } else if (slots[slot][SLOT_DIR] == 48) {
            // The right step needs x + 4 to stay within mapWidth - 16.
            if (slots[slot][SLOT_X] + 4 <= mapWidth - 16) {
                if (map[slots[slot][SLOT_Y] + 2 >> 4][slots[slot][SLOT_X] + 14 + 2 >> 4] != 0
                        || map[slots[slot][SLOT_Y] + 14
                        >> 4][slots[slot][SLOT_X] + 14 + 2 >> 4] != 0) {
                    slots[slot][SLOT_DIR] = randomDirection;
                    slots[slot][SLOT_HIT] = 0;
                    return;
                }

                // --- 向右移动 ---
                slots[slot][SLOT_X] += 2;
                for (int other = 0; other < slotCount; other++) {
                    if (slot != other && slots[slot][SLOT_X] + 16 > slots[other][SLOT_X] && slots[slot][SLOT_X] < slots[other][SLOT_X] + 16 && slots[slot][SLOT_Y] + 16 > slots[other][SLOT_Y] && slots[slot][SLOT_Y] < slots[other][SLOT_Y] + 16) {

                        if (MainCanvas.selectedIndex == 4 && (slots[other][SLOT_STATE] == 12 || slots[other][SLOT_STATE] == 36)) {
                            slots[other][SLOT_STATE] = 36;
                        } else {
                            slots[slot][SLOT_X] -= 2;
                            if (MainCanvas.selectedIndex != 4 && slots[slot][SLOT_STATE] != 19) {
                                slots[slot][SLOT_DIR] = 16;
                            }

                            slots[slot][SLOT_HIT] = 0;
                        }
                    }
                }
            } else {
                slots[slot][SLOT_DIR] = randomDirection;
            }
        } else if (slots[slot][SLOT_DIR] == 32) {
            if (slots[slot][SLOT_Y] > 2) {
                if (map[slots[slot][SLOT_Y] + 2 - 2 >> 4][slots[slot][SLOT_X] + 2 >> 4] != 0
                        || map[slots[slot][SLOT_Y] + 2 - 2 >> 4][slots[slot][SLOT_X] + 14 >> 4] != 0) {
                    slots[slot][SLOT_DIR] = randomDirection;
                    slots[slot][SLOT_HIT] = 0;
                    return;
                }

                slots[slot][SLOT_Y] -= 2;
                for (int j = 0; j < slotCount; j++) {
                    if (slot != j && slots[slot][SLOT_X] + 16 > slots[j][SLOT_X] && slots[slot][SLOT_X] < slots[j][SLOT_X] + 16
                            && slots[slot][SLOT_Y] + 16 > slots[j][SLOT_Y] && slots[slot][SLOT_Y] < slots[j][SLOT_Y] + 16) {

                        if (MainCanvas.selectedIndex == 4 && (slots[j][SLOT_STATE] == 12 || slots[j][SLOT_STATE] == 36)) {
                            slots[j][SLOT_STATE] = 36;
                        } else {
                            slots[slot][SLOT_Y] += 2;
                            if (MainCanvas.selectedIndex != 4 && slots[slot][SLOT_STATE] != 19) {
                                slots[slot][SLOT_DIR] = 0;
                            }

                            slots[slot][SLOT_HIT] = 0;
                        }
                    }
                }
            } else {
                slots[slot][SLOT_DIR] = randomDirection;
            }
        } else if (slots[slot][SLOT_DIR] == 0) {
            // The down step needs y + 4 to stay below mapHeight - 32, a wider margin than the
            // other edges.
            if (slots[slot][SLOT_Y] + 4 < mapHeight - 32) {
                if (map[slots[slot][SLOT_Y] + 14 + 2 >> 4][slots[slot][SLOT_X] + 2 >> 4] != 0
                        || map[slots[slot][SLOT_Y] + 14 + 2 >> 4][slots[slot][SLOT_X] + 14 >> 4] != 0) {
                    slots[slot][SLOT_DIR] = randomDirection;
                    slots[slot][SLOT_HIT] = 0;
                    return;
                }

                slots[slot][SLOT_Y] += 2;
                for (int j = 0; j < slotCount; j++) {
                    if (slot != j && slots[slot][SLOT_X] + 16 > slots[j][SLOT_X] && slots[slot][SLOT_X] < slots[j][SLOT_X] + 16
                            && slots[slot][SLOT_Y] + 16 > slots[j][SLOT_Y] && slots[slot][SLOT_Y] < slots[j][SLOT_Y] + 16) {

                        if (MainCanvas.selectedIndex == 4 && (slots[j][SLOT_STATE] == 12 || slots[j][SLOT_STATE] == 36)) {
                            slots[j][SLOT_STATE] = 36;
                        } else {
                            slots[slot][SLOT_Y] -= 2;
                            if (MainCanvas.selectedIndex != 4 && slots[slot][SLOT_STATE] != 19) {
                                slots[slot][SLOT_DIR] = 32;
                            }

                            slots[slot][SLOT_HIT] = 0;
                        }
                    }
                }
            } else {
                slots[slot][SLOT_DIR] = randomDirection;
            }
        }
    }
}

/**
 * Steps every on-screen slot through its state machine once per call. States 37 and 38 play the
 * appear flash into 13 and 36. State 13 walks via updateSlotAi and takes hits. 19 swings at the
 * player, 10 and 9 apply melee and spell damage, and 35 falls. 12 is a corpse that pays a drop
 * when stepped on, and 36 waits to respawn in stages 1 to 3.
 */
public void drawSlots(int[][] map, Graphics g) {  // 绘制Slots
    // The exit marker is drawn only for stage indices below 3, and only once objectives are met.
    if (objectivesMet && MainCanvas.selectedIndex < 3) {
        drawAnimatedObject(exitX + TileScene.scrollX, exitY + TileScene.scrollY, g);
    }

    for (int i = 0; i < slotCount; i++) {
        if (slots[i][SLOT_ACTIVE] == 1) {
            // The image comes from the slot type, so the stage loader must have loaded that type's
            // sheet.
            drawEnemy(enemyImages[slots[i][SLOT_TYPE]], slots[i][SLOT_STATE], slots[i][SLOT_DIR],
                              slots[i][SLOT_X] + TileScene.scrollX, slots[i][SLOT_Y] + TileScene.scrollY, i, g);
            if (slots[i][SLOT_STATE] == 37) {
                if (drawAppearFlash(slots[i][SLOT_X] + TileScene.scrollX, slots[i][SLOT_Y] + TileScene.scrollY,
                                       i,
                                       g)) {
                    slots[i][SLOT_STATE] = 13;
                }
            } else if (slots[i][SLOT_STATE] == 38) {
                if (drawAppearFlash(slots[i][SLOT_X] + TileScene.scrollX, slots[i][SLOT_Y] + TileScene.scrollY,
                                       i,
                                       g)) {
                    slots[i][SLOT_STATE] = 36;
                }
            } else if (slots[i][SLOT_STATE] == 13) {
                updateSlotAi(map, i);
                if (playerState == 19) {
                    // Overlap of two 16x16 boxes in screen space, where the + 8 terms cancel. A
                    // swing marks every walking slot that overlaps the target cell, not just one.
                    if (slots[i][SLOT_X] + TileScene.scrollX + 8 + 16 > targetX + 8
                            && slots[i][SLOT_X] + TileScene.scrollX + 8 < targetX + 8 + 16
                            && slots[i][SLOT_Y] + TileScene.scrollY + 8 + 16 > targetY + 8
                            && slots[i][SLOT_Y] + TileScene.scrollY + 8 < targetY + 8 + 16) {
                        slots[i][SLOT_STATE] = 10;
                        slots[i][SLOT_HIT] = 1;
                    }
                } else if (playerState == 31) {
                    if (selectedSkill != 5) {
                        // Compares tiles in screen space. A spell cell at screen (44, 40) is tile
                        // (3, 3) and hits an enemy whose screen centre falls in that same tile.
                        for (int p = 0; p < 4; p++) {
                            if (pathPoints[p][this.PATH_X] != -1) {
                                int tileX1 = pathPoints[p][this.PATH_X] + 8 >> 4;
                                int tileY1 = pathPoints[p][this.PATH_Y] + 8 >> 4;
                                int tileX2 = slots[i][SLOT_X] + TileScene.scrollX + 8 >> 4;
                                int tileY2 = slots[i][SLOT_Y] + TileScene.scrollY + 8 >> 4;
                                if (tileX1 == tileX2 && tileY1 == tileY2) {
                                    slots[i][SLOT_STATE] = 9;
                                    slots[i][SLOT_HIT] = 1;
                                }
                            }
                        }
                    } else {
                        // Skill 5 strikes every active walking slot at once, not only slot i. Its
                        // bonus from skillBonusTable is 16.
                        for (int j = 0; j < slotCount; j++) {
                            if (slots[j][SLOT_ACTIVE] == 1 && slots[j][SLOT_STATE] == 13) {
                                slots[j][SLOT_STATE] = 9;
                            }
                        }
                    }
                }
            } else if (slots[i][SLOT_STATE] == 19) {
                if (playerState == 35 || playerState == 12) {
                    slots[i][SLOT_STATE] = 13;
                } else {
                    // The swing lands on the screen cell in front of the enemy. Damage applies
                    // when that cell's tile matches the player's on-screen tile.
                    if (slots[i][SLOT_DIR] == 16) {
                        slots[i][SLOT_DRAW_X] = slots[i][SLOT_X] + TileScene.scrollX - 16;
                        slots[i][SLOT_DRAW_Y] = slots[i][SLOT_Y] + TileScene.scrollY;
                    } else if (slots[i][SLOT_DIR] == 48) {
                        slots[i][SLOT_DRAW_X] = slots[i][SLOT_X] + TileScene.scrollX + 16;
                        slots[i][SLOT_DRAW_Y] = slots[i][SLOT_Y] + TileScene.scrollY;
                    } else if (slots[i][SLOT_DIR] == 32) {
                        slots[i][SLOT_DRAW_X] = slots[i][SLOT_X] + TileScene.scrollX;
                        slots[i][SLOT_DRAW_Y] = slots[i][SLOT_Y] + TileScene.scrollY - 16;
                    } else if (slots[i][SLOT_DIR] == 0) {
                        slots[i][SLOT_DRAW_X] = slots[i][SLOT_X] + TileScene.scrollX;
                        slots[i][SLOT_DRAW_Y] = slots[i][SLOT_Y] + TileScene.scrollY + 16;
                    }

                    drawWeaponEffect(slots[i][SLOT_DIR], slots[i][SLOT_DRAW_X], slots[i][SLOT_DRAW_Y], i, g);
                    int tileX1 = slots[i][SLOT_DRAW_X] + 8 >> 4;
                    int tileY1 = slots[i][SLOT_DRAW_Y] + 8 >> 4;
                    int tileX2 = playerX + TileScene.scrollX + 8 >> 4;
                    int tileY2 = playerY + TileScene.scrollY + 8 >> 4;
                    if (tileX1 == tileX2 && tileY1 == tileY2) {
                        playerState = 10;
                        // Damage uses the current stage's row: stage 1 type 1 deals 8. Hp below 1
                        // is clamped to 0 and the player enters state 35, which leads to the
                        // game-over branch of updateBattle.
                        hp -= enemyDamageTable[MainCanvas.selectedIndex - 1][slots[i][SLOT_TYPE]];
                        if (hp < 1) {
                            hp = 0;
                            playerState = 35;
                        }
                    }

                    // An attack lasts one call: the slot returns to walking whether or not it hit.
                    slots[i][SLOT_STATE] = 13;
                }
            } else if (slots[i][SLOT_STATE] == 10) {
                drawEnemyHit(enemyImages[slots[i][SLOT_TYPE]], slots[i][SLOT_DIR], slots[i][SLOT_X] + TileScene.scrollX,
                             slots[i][SLOT_Y] + TileScene.scrollY, g);
                // Melee damage is the attack for the player's level. Level 2 deals 16, so a
                // stage-2 type-1 enemy with 64 hp needs four hits.
                slots[i][SLOT_HP] -= damageTable[level - 1];
                if (slots[i][SLOT_HP] < 1) {
                    slots[i][SLOT_STATE] = 35;
                    // The reward comes from the stage table, not from SLOT_REWARD.
                    experience += enemyRewardTable[MainCanvas.selectedIndex - 1][slots[i][SLOT_TYPE]];
                } else {
                    slots[i][SLOT_STATE] = 13;   // 赋值
                }
            } else if (slots[i][SLOT_STATE] == 9) {
                drawEnemyHit(enemyImages[slots[i][SLOT_TYPE]], slots[i][SLOT_DIR], slots[i][SLOT_X] + TileScene.scrollX,
                             slots[i][SLOT_Y] + TileScene.scrollY, g);
                // Spell damage adds the skill bonus: level 2 with skill 2 deals 16 + 16 = 32.
                slots[i][SLOT_HP] -= damageTable[level - 1] + skillBonusTable[selectedSkill];
                if (slots[i][SLOT_HP] < 1) {
                    slots[i][SLOT_STATE] = 35;
                    experience += enemyRewardTable[MainCanvas.selectedIndex - 1][slots[i][SLOT_TYPE]];
                } else {
                    slots[i][SLOT_STATE] = 13;   // 赋值
                }
            } else if (slots[i][SLOT_STATE] == 35) {
                if (drawEnemyFall(enemyImages[slots[i][SLOT_TYPE]], slots[i][SLOT_X] + TileScene.scrollX,
                                    slots[i][SLOT_Y] + TileScene.scrollY, i, g)) {
                    slots[i][SLOT_STATE] = 12;
                    defeatedCount++;
                    // In stage 4, a new wave spawns once all four slots have died, and the restart
                    // increments waveCount.
                    if (MainCanvas.selectedIndex == 4 && defeatedCount == slotCount) {
                        defeatedCount = 0;
                        stopEnemyTimer();
                        startEnemyTimer();
                    }

                    // Clears the blocked flags, since the enemy that just fell may be the one
                    // holding the player.
                    leftBlocked = false;  rightBlocked = false;
                    upBlocked = false;  downBlocked = false;
                }
            } else if (slots[i][SLOT_STATE] == 12) {
                // Corpse pickup: when the player stands on the slot's tile, a drop is queued for
                // updateBattle. A respawn wait of 50 to 99 passes starts, with drawn values below
                // 50 raised to 50.
                int tileX1 = playerX + TileScene.scrollX + 8 >> 4;
                int tileY1 = playerY + TileScene.scrollY + 8 >> 4;
                int tileX2 = slots[i][SLOT_X] + TileScene.scrollX + 8 >> 4;
                int tileY2 = slots[i][SLOT_Y] + TileScene.scrollY + 8 >> 4;
                if (tileX1 == tileX2 && tileY1 == tileY2) {
                    dropPending = true;
                    slots[i][SLOT_STATE] = 36;
                    slots[i][SLOT_DELAY] = Math.abs(MainCanvas.random.nextInt() % 100);
                    if (slots[i][SLOT_DELAY] < 50) {
                        slots[i][SLOT_DELAY] = 50;
                    }
                }

                // The level-up check runs here, once per corpse slot per pass, so it needs a
                // state-12 slot on screen. Experience is never reduced: 1001 at level 1 gives
                // level 2 with hp 160 and magic 80, and level 3 then needs more than 2000. A rise
                // past 10 is undone, experience is set to 10000 and no message is shown.
                if (experience > level * 1000) {
                    level++;
                    levelUpPending = true;
                    if (level <= 10) {
                        hp = hpTable[level - 1];
                        magicPower = magicTable[level - 1];
                    } else if (level > 10) {
                        level = 10;
                        experience = level * 1000;
                        levelUpPending = false;
                    }
                }
            } else if (slots[i][SLOT_STATE] == 36 && MainCanvas.selectedIndex < 4) {
                slots[i][SLOT_TIMER]++;
                if (slots[i][SLOT_TIMER] == slots[i][SLOT_DELAY]) {
                    slots[i][SLOT_TIMER] = 0;
                    // The slot reappears only if the player shares neither its tile column nor its
                    // tile row. Otherwise the timer, already reset to 0, waits a full delay again.
                    if (playerX + 8 >> 4 != slots[i][SLOT_X] + 8 >> 4
                            && playerY + 8 >> 4 != slots[i][SLOT_Y] + 8 >> 4) {
                        slots[i][SLOT_STATE] = 37;
                        // Hp is refilled from the table; SLOT_TYPE and SLOT_REWARD keep their
                        // spawn values.
                        slots[i][SLOT_HP] = enemyHpTable[MainCanvas.selectedIndex - 1][slots[i][SLOT_TYPE]];
                    }
                }
            }
        }
    }
}

/**
 * Drives the stage-4 boss, type 4 (turtle sheet) or type 5 (dragon king sheet), through appear
 * flash, idle, hit and defeat. Only the melee attack hurts it, by damageTable per hit. Ten frames
 * after defeat, the turtle leads to the dragon-king wave and the dragon king completes the
 * mission.
 */
public void drawBossSequence(Graphics g) {  // 绘制BossSequence
    if (bossType == 4 || bossType == 5) {
        if (bossState == 37) {
            // The flash counts frames in slot 0's SLOT_FRAME, which that slot's own animations
            // also use.
            if (drawAppearFlash(bossX + TileScene.scrollX, bossY + TileScene.scrollY, 0, g)) {
                bossState = 13;  // Boss状态=13
            }
        } else if (bossState == 13) {     // Boss状态=13
            // The first boss dialogue starts while storyStep is still 0. The second starts only
            // for the dragon king (waveCount 1000), after the first dialogue has left storyStep at
            // 10.
            if (!BattleScreen.storyPlaying && storyStep == 0
                    || waveCount == 1000 && storyStep == 10) {
                BattleScreen.storyPlaying = true;
            }

            g.setClip(bossX, bossY, 16, 16);    // 设置Clip区域
            if (bossType == 4) {
                g.drawImage(enemyImages[4], bossX, bossY, 20);    // 绘制敌方图片
            } else {
                g.drawImage(enemyImages[5], bossX, bossY, 20);  // 绘制敌方图片
            }

            g.setClip(0, 0, 128, 128);    // 设置Clip区域
            // Hit test in screen space against the melee target. The damage is taken in state 10
            // on the next call, so the boss takes at most one hit per two calls.
            if (playerState == 19
                    && bossX + TileScene.scrollX + 8 + 16 > targetX + 8
                    && bossX + TileScene.scrollX + 8 < targetX + 8 + 16
                    && bossY + TileScene.scrollY + 8 + 16 > targetY + 8
                    && bossY + TileScene.scrollY + 8 < targetY + 8 + 16) {
                bossState = 10;  // Boss状态=10
            }
        } else if (bossState == 10) {
            g.setClip(bossX, bossY, 16, 16);  // 设置Clip区域
            if (bossType == 4) {
                g.drawImage(enemyImages[4], bossX, bossY - 16, 20);
            } else {
                g.drawImage(enemyImages[5], bossX, bossY - 16, 20);    // 绘制敌方图片
            }

            g.setClip(0, 0, 128, 128);  // 设置Clip区域
            // 800 hp at level 4, with 32 per hit, falls after 25 hits.
            bossHp -= damageTable[level - 1];
            bossState = 13;  // Boss状态=13
            if (bossHp < 1) {
                bossState = 12;
            }
        } else if (bossState == 12) {  // Boss状态=12
            // Holding the player in state 18 stops any attack or walk during the defeat frames.
            playerState = 18;
            g.setClip(bossX, bossY, 16, 16);    // 设置Clip区域
            if (bossType == 4) {
                g.drawImage(enemyImages[4], bossX, bossY - 32, 20);
            } else {
                g.drawImage(enemyImages[5], bossX, bossY - 32, 20);
            }

            g.setClip(0, 0, 128, 128);    // 设置Clip区域
            ++frameCounter;
            if (frameCounter > 10) {
                frameCounter = 0;
                // Defeating the dragon king (5) ends the mission and clears the boss and story
                // counters. Defeating the turtle (4) leads to the dragon king through the
                // waveCount step below.
                if (bossType == 5) {
                    missionComplete = true;
                    storyStep = 0;
                    waveCount = 0;
                    bossType = 0;
                    defeatedCount = 0;
                } else {
                    // Setting 999 works through spawnEnemies, which increments waveCount when the
                    // restarted timer fires. The respawn makes it 1000, which places the dragon
                    // king boss and leaves the four minions in state 36.
                    waveCount = 999;
                    defeatedCount = 0;
                    stopEnemyTimer();
                    startEnemyTimer();
                }

                // Every slot goes to 36, which has no branch in stage 4, so the minions stay
                // hidden until the next spawn.
                for (int i = 0; i < slotCount; i++) {
                    slots[i][SLOT_STATE] = 36;
                }

                return;
            }
        }
    }
}

/**
 * Puts one random reward into the first free bag row. Outcomes 0 to 5 (1/8 each) give 100 gold,
 * capped at 100000, or one of five items with its paired value; outcomes 6 and 7 give nothing.
 * Gold also needs a free row, though it uses none. checkObjectives runs afterwards even when the
 * bag is full.
 */
public void dropReward(Graphics g) {  // drop奖励
    int rand = Math.abs(MainCanvas.random.nextInt() % 8);
    int full = 0;
    // full counts filled rows met before the first free one, so it reaches 10 only when every row
    // is taken.
    for (int i = 0; i < 10; i++) {
        if (ShopPanel.bagItems[i][0] != -1) {
            if (ShopPanel.bagItems[i][0] != -1) {
                full++;
            }
        } else {
            if (rand == 0) {
                this.textPanel.drawMessage("得到一百金币", g);
                gold += 100;
                if (gold > 100000) {
                    gold = 100000;   // 最大值
                }
            } else if (rand == 1) {
                this.textPanel.drawMessage("得到莲花", g);
                ShopPanel.bagItems[i][0] = 0;
                ShopPanel.bagItems[i][1] = 100;
            } else if (rand == 2) {
                this.textPanel.drawMessage("得到莲藕", g);
                ShopPanel.bagItems[i][0] = 1;
                ShopPanel.bagItems[i][1] = 50;
            } else if (rand == 3) {
                this.textPanel.drawMessage("得到红宝石", g);
                ShopPanel.bagItems[i][0] = 2;
                ShopPanel.bagItems[i][1] = 1000;
            } else if (rand == 4) {
                this.textPanel.drawMessage("得到蓝宝石", g);
                ShopPanel.bagItems[i][0] = 3;
                ShopPanel.bagItems[i][1] = 1000;
            } else if (rand == 5) {
                this.textPanel.drawMessage("得到紫宝石", g);
                ShopPanel.bagItems[i][0] = 4;
                ShopPanel.bagItems[i][1] = 2000;
            } else {
                this.textPanel.drawMessage("什么都没有", g);
            }

            UiImages.sleepPending = true;
            break;
        }
    }

    if (full == 10) {  // 背包已满
        this.textPanel.drawMessage("装不下了", g);
    }

    checkObjectives();
}

/**
 * Picks the goals for MainCanvas.selectedIndex. needGoldItems and needMagicItems are 0 to 4 each,
 * and the stage's third item count fills the rest up to 10. With 3 and 2, stage 1 gets
 * needFireItems 5. Stage 2 asks for 0 to 9000 gold, and stages outside 1 to 3 ask for nothing.
 */
public void initStageConfig() {     // 初始化StageConfig
    if (MainCanvas.selectedIndex == 1) {
        needGoldItems = Math.abs(MainCanvas.random.nextInt() % 5);
        needMagicItems = Math.abs(MainCanvas.random.nextInt() % 5);
        needGold = 1000;
        needFireItems = 10 - (needGoldItems + needMagicItems);
        needIceItems = 0;
        needBossItems = 0;
    } else if (MainCanvas.selectedIndex == 2) {
        needGoldItems = Math.abs(MainCanvas.random.nextInt() % 5);
        needMagicItems = Math.abs(MainCanvas.random.nextInt() % 5);
        needGold = 1000 * Math.abs(MainCanvas.random.nextInt() % 10);
        needFireItems = 0;
        needIceItems = 10 - (needGoldItems + needMagicItems);
        needBossItems = 0;
    } else if (MainCanvas.selectedIndex == 3) {
        needGoldItems = Math.abs(MainCanvas.random.nextInt() % 5);
        needMagicItems = Math.abs(MainCanvas.random.nextInt() % 5);
        // Draws 0 to 29 thousand, and anything up to 10000 becomes 15000, so stage 3 asks for
        // 11000 to 29000 or for 15000.
        needGold = 1000 * Math.abs(MainCanvas.random.nextInt() % 30);
        if (needGold <= 10000) {
            needGold = 15000;
        }

        needFireItems = 0;
        needIceItems = 0;
        needBossItems = 10 - (needGoldItems + needMagicItems);
    } else {
        needGoldItems = 0;
        needMagicItems = 0;
        needGold = 0;
        needFireItems = 0;
        needIceItems = 0;
        needBossItems = 0;
    }
}

/**
 * Counts bag rows by item id 0 to 4 and draws owned next to needed on each row. The gold row uses
 * ShopPanel icon 5 and shows the gold total.
 */
public void drawObjectives(Graphics g) {
    int ownedGoldItems = 0, ownedMagicItems = 0, ownedBossItems = 0, ownedIceItems = 0, ownedFireItems = 0;
    for (int i = 0; i < 10; i++) {
        if (ShopPanel.bagItems[i][0] == 0) {
            ownedGoldItems++;
        } else if (ShopPanel.bagItems[i][0] == 1) {
            ownedMagicItems++;
        } else if (ShopPanel.bagItems[i][0] == 2) {
            ownedFireItems++;
        } else if (ShopPanel.bagItems[i][0] == 3) {
            ownedIceItems++;
        } else if (ShopPanel.bagItems[i][0] == 4) {
            ownedBossItems++;
        }
    }
    this.textPanel.drawFrame(g);
    ShopPanel.drawItemIcon(0, 16, 24, g);   // 绘制道具图标
    ShopPanel.drawItemIcon(1, 16, 40, g);
    ShopPanel.drawItemIcon(5, 16, 56, g);
    ShopPanel.drawItemIcon(2, 16, 72, g);
    ShopPanel.drawItemIcon(3, 16, 88, g);
    ShopPanel.drawItemIcon(4, 16, 104, g);
    int x2 = 46;
    int x3 = 85;
    g.setColor(16711680);
    g.setFont(MainCanvas2.font);
    g.drawString("目前", x2, 8, 20);
    g.drawString("目标", x3, 8, 20);
    g.setColor(16777215);  // 设置当前颜色
    g.drawString("" + ownedGoldItems, x2, 24, 20);
    g.drawString("" + needGoldItems, x3, 24, 20);    // 绘制字符串
    g.drawString("" + ownedMagicItems, x2, 40, 20);
    g.drawString("" + needMagicItems, x3, 40, 20);
    g.drawString("" + gold, x2, 56, 20);
    g.drawString("" + needGold, x3, 56, 20);
    g.drawString("" + ownedFireItems, x2, 72, 20);
    g.drawString("" + needFireItems, x3, 72, 20);   // 绘制字符串
    g.drawString("" + ownedIceItems, x2, 88, 20);
    g.drawString("" + needIceItems, x3, 88, 20);
    g.drawString("" + ownedBossItems, x2, 104, 20);
    g.drawString("" + needBossItems, x3, 104, 20);
}

/**
 * Sets objectivesMet once every owned count and gold reach their goals. It never clears the flag;
 * updateBattle clears it on stage changes.
 */
public void checkObjectives() {
    int ownedGoldItems = 0, ownedMagicItems = 0, ownedBossItems = 0, ownedIceItems = 0, ownedFireItems = 0;
    for (int i = 0; i < 10; i++) {
        if (ShopPanel.bagItems[i][0] == 0) {
            ownedGoldItems++;
        } else if (ShopPanel.bagItems[i][0] == 1) {
            ownedMagicItems++;
        } else if (ShopPanel.bagItems[i][0] == 2) {
            ownedFireItems++;
        } else if (ShopPanel.bagItems[i][0] == 3) {
            ownedIceItems++;
        } else if (ShopPanel.bagItems[i][0] == 4) {
            ownedBossItems++;
        }
    }

    if (ownedGoldItems >= needGoldItems && ownedMagicItems >= needMagicItems
            && gold >= needGold && ownedFireItems >= needFireItems
            && ownedIceItems >= needIceItems
            && ownedBossItems >= needBossItems) {
        objectivesMet = true;
    }
}

/**
 * Four-frame flash from magicImage column 6 (x - 96), with rows 0 to 3 chosen by the slot's
 * SLOT_FRAME. Returns true on the fourth call.
 */
public boolean drawAppearFlash(int x, int y, int i, Graphics g) {    // 绘制出现闪光
    g.setClip(x, y, 16, 16);    // 设置Clip区域
    g.drawImage(magicImage, x - 96, y - slots[i][SLOT_FRAME] * 16, 20);
    slots[i][SLOT_FRAME]++;
    if (slots[i][SLOT_FRAME] > 3) {
        slots[i][SLOT_FRAME] = 0;
        return true;
    } else {
        g.setClip(0, 0, 128, 128);
        return false;
    }
}

/**
 * Draws one frame of a spell effect at screen (x, y) and steps animFrame2. Types 0 and 19 run four
 * frames and return true at the end. Types 1 to 4 loop and return false, so castMagic times them
 * with attackTicks. Effects drawn several times in one call all advance the same counter.
 */
public boolean drawSpellAnimation(int effectType, int direction, int x, int y, Graphics g) {  // 绘制Spell动画
    g.setClip(x, y, 16, 16);
    switch (effectType) {
        case 0:
            g.drawImage(magicImage, x - 96, y - animFrame2 * 16, 20);
            animFrame2++;
            if (animFrame2 > 3) {
                animFrame2 = 0;
                g.setClip(0, 0, 128, 128);
                return true;
            }
                break;       case 1:
                if (animFrame2 < 2) {
                    // Types 1 and 2 draw when animFrame2 is 0 or 1 and skip the third call, which
                    // resets the counter, so the effect blinks.
                    g.drawImage(magicImage, x, y - direction, 20);
                    animFrame2++;
                } else {
                    animFrame2 = 0;
                }

                break;       case 2:
                if (animFrame2 < 2) {
                    g.drawImage(magicImage, x - 16, y - direction, 20);
                    animFrame2++;
                } else {
                    animFrame2 = 0;    // 赋值
                }

                break;       case 3:
                g.drawImage(magicImage, x - 112, y - 32 - animFrame2 * 16, 20);
                animFrame2++;
                if (animFrame2 > 1) {
                    animFrame2 = 0;  // 赋值
                }
                break;
    case 4:
            g.drawImage(magicImage, x - 112, y - animFrame2 * 16, 20);
            animFrame2++;
            if (animFrame2 > 1) {
                animFrame2 = 0;
            }

            break;       case 19:
            g.drawImage(magicImage, x - 32 - animFrame2 * 16, y - direction, 20);
            animFrame2++;
            if (animFrame2 > 3) {
                animFrame2 = 0;
                return true;
            }

            break;       default:
            break;
    }

        g.setClip(0, 0, 128, 128);
        return false;
    }

    /**
     * Four-frame loop along the top row of objectImage, driven by effectFrame.
     */
    public void drawAnimatedObject(int x, int y, Graphics g) {  // 绘制动画对象
        g.setClip(x, y, 16, 16);
        g.drawImage(objectImage, x - effectFrame * 16, y, 20);
        effectFrame++;
        if (effectFrame > 3) {
            effectFrame = 0;
        }

        g.setClip(0, 0, 128, 128);
    }

/**
 * Draws the top-left cell of the type-5 sheet; playStory uses it as the speaker portrait.
 */
public void drawDragonKing(int x, int y, Graphics g) {  // 绘制DragonKing
    g.setClip(x, y, 16, 16);
    g.drawImage(enemyImages[5], x, y, 20);
    g.setClip(0, 0, 128, 128);
}

/**
 * Draws the top-left cell of the type-4 sheet as the speaker portrait in playStory.
 */
public void drawTurtle(int x, int y, Graphics g) {
    g.setClip(x, y, 16, 16);
    g.drawImage(enemyImages[4], x, y, 20);
    g.setClip(0, 0, 128, 128);
}

public void playStory(Graphics g) {     // 播放剧情
    String[] dialogues = {"龟丞相,拿命来", "龙王,要你老命", "哼，拿你狗命来", "哪咤，好大胆子", "今天叫你兜着走", "弟兄们，给我打", "想不到你来送死", "这次要你活不了", "弟兄们，给我杀", ""};
    // 每两项为一组：说话者、台词索引
    int[] speakerIds = {0, 0, 1, 3, 1, 4, 0, 2, 1, 5, 0, 1, 2, 6, 2, 7, 0, 2, 2, 8, 0};
    int charWidth = MainCanvas2.charWidth;
    int fontHeight = MainCanvas2.fontHeight;
    int startX = 16;
    int startY = 80;
    int length = 96;
    this.textPanel.drawBox(startX, startY, length, fontHeight, g);
    if (speakerIds[storyStep] == 0) {
        drawPlayer(18, 0, startX - 8, startY, g);
    } else if (speakerIds[storyStep] == 1) {
        drawTurtle(startX - 8, startY, g);
    } else if (speakerIds[storyStep] == 2) {
        drawDragonKing(startX - 8, startY, g);
    }

    // Each call ends with storyStep 2 higher, on the next speaker entry.
    storyStep++;    // 累加计数
    g.setColor(16777215);
    g.setFont(MainCanvas2.font);
    g.drawString(dialogues[speakerIds[storyStep]], startX + 10, startY, 20);    // 绘制字符串
    storyStep++;
    UiImages.sleepPending = true;
    // Step 10 ends the five lines of the turtle scene and step 20 ends the dragon king scene.
    // Restarting the enemy timer then spawns a fresh wave, which also increments waveCount.
    if (storyStep == 10 || storyStep == 20) {
        BattleScreen.storyPlaying = false;
        defeatedCount = 0;
        stopEnemyTimer();
        startEnemyTimer();
    }
}

/**
 * Static reader of slotCount, used by the anonymous timer tasks to bound their loops.
 */
public static int getSlotCount(BattleScreen instance) {  // 获取槽Count
    return instance.slotCount;   // 返回槽数量
}

}
