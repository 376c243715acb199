/*
 * Checks three battle rules on floor one with one shared Phone: levelling from experience, the
 * revival of a fallen enemy, and an enemy that blocks the player's walk. The class setup starts a
 * game once and installs NO_ATTACKS so no enemy strikes on its own. Before each test every enemy
 * is sent to rest far away, the player is put in state 18 and placed on row 1, column 5. Each test
 * then wakes only the enemies it needs.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BattleRulesTest {
    static Phone phone;
    static BattleScreen battle;

    @BeforeClass
    public static void onFloorOne() throws Exception {
        phone = Phone.start();
        phone.newGame();
        phone.goToStage(1);
        MainCanvas.random = Phone.NO_ATTACKS;
        battle = phone.battle();
    }

    @Before
    public void openSea() throws Exception {
        phone.calmEnemies();
        BattleScreen.playerState = 18;
        phone.standOn(new int[] {1, 5});
    }

    @Test
    public void levelsNeedMoreThanLevelTimesAThousandAndStopAtTen() throws Exception {
        // One awake enemy lets a frame run the battle update. At exactly 1000 experience the
        // player stays at level 1, since 1 × 1000 is not exceeded.
        phone.enemyAt(1, 160, 16, 0)[battle.SLOT_STATE] = 12;
        BattleScreen.experience = 1000;
        phone.frames(1);
        assertEquals(1, BattleScreen.level);
        BattleScreen.level = 10;
        // At level 10 a surplus is cut back: 10001 becomes 10000 and the level stays 10.
        BattleScreen.experience = 10001;
        phone.frames(1);
        assertEquals(10, BattleScreen.level);
        assertEquals(10000, BattleScreen.experience);
    }

    @Test
    public void aFallenEnemyRevivesOnlyOffThePlayersRowAndColumn() throws Exception {
        int[] enemy = phone.enemyAt(2, 112, 16, 0);
        enemy[battle.SLOT_STATE] = 36;
        enemy[battle.SLOT_DELAY] = 3;
        enemy[battle.SLOT_TIMER] = 0;
        enemy[battle.SLOT_HP] = 0;
        // The enemy at y 16 shares row 1 with the player, so it keeps waiting in state 36. Moved
        // to y 48, row 3, it rises in state 37 with 32 health.
        phone.frames(3);
        assertEquals("same row: it waits again", 36, enemy[battle.SLOT_STATE]);
        enemy[battle.SLOT_Y] = 48;
        phone.frames(3);
        assertEquals(37, enemy[battle.SLOT_STATE]);
        assertEquals(32, enemy[battle.SLOT_HP]);
    }

    @Test
    public void anEnemyBesideThePlayerBarsHisWay() throws Exception {
        int x = BattleScreen.playerX;
        // The enemy stands one 16-pixel cell right of the player. Three frames of RIGHT leave x
        // unchanged, while one frame of LEFT moves the player 4 pixels.
        phone.enemyAt(3, x + 16, BattleScreen.playerY, 16);
        phone.hold(Canvas.RIGHT, 3);
        assertEquals(x, BattleScreen.playerX);
        phone.hold(Canvas.LEFT, 1);
        assertEquals(x - 4, BattleScreen.playerX);
    }
}
