/*
 * Plays floor 3 up to the palace gate, then floor 4 with its two bosses, then a fall after the
 * mission. The gate keeps the player on the floor until meetObjectives fills the bag and purse and
 * takes a reward. Stepping on it again starts the transition, and the Timer threads must drop back
 * to their count from before the game. In the palace the first wave is knocked down, then meetBoss
 * and strikeBoss play each boss in turn, reading the private boss fields by reflection.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PalaceTest {
    static int bossState(Phone phone) throws Exception {
        return ((Integer) Phone.field(phone.battle(), "bossState")).intValue();
    }

    /** Plays the boss's entrance and its dialogue, one line a frame. */
    static void meetBoss(Phone phone, int bossType, int storyEnd) throws Exception {
        // On arrival the boss is in state 37. Its dialogue is running after five frames and over
        // after five more, leaving storyStep at storyEnd.
        BattleScreen battle = phone.battle();
        assertEquals(bossType, ((Integer) Phone.field(battle, "bossType")).intValue());
        assertEquals(37, bossState(phone));
        phone.frames(5);
        assertTrue("the boss speaks", BattleScreen.storyPlaying);
        phone.frames(5);
        assertFalse(BattleScreen.storyPlaying);
        assertEquals(storyEnd, ((Integer) Phone.field(battle, "storyStep")).intValue());
        phone.awaitWave();
        phone.calmEnemies();
    }

    /** Strikes upward at the boss from the cell below it until it falls. */
    static void strikeBoss(Phone phone, int bossX, int bossY) throws Exception {
        // The player is put one cell below the boss. FIRE is held five frames at a time, for at
        // most 100 rounds, until bossState reads 12. The eleven frames after that let the fall
        // play before the next wave is awaited.
        BattleScreen.playerX = bossX;
        BattleScreen.playerY = bossY + 16;
        BattleScreen.facing = 32;
        for (int i = 0; i < 100 && bossState(phone) != 12; i++) {
            phone.hold(Canvas.FIRE, 5);
        }
        assertEquals("the boss falls", 12, bossState(phone));
        phone.frames(11);
        phone.awaitWave();
    }

    /** The timer threads still running. */
    static int timerThreads() throws InterruptedException {
        // The pause gives cancelled timers time to end before counting. Only threads whose names
        // begin with "Timer-" count, the default names java.util.Timer gives its threads.
        Thread.sleep(100);
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void wavesTheTurtleAndTheDragonKingThenMissionComplete() throws Exception {
        Phone phone = Phone.start();
        // Counted before any floor runs, as the baseline the gate check compares against.
        int idle = timerThreads();
        phone.newGame();
        phone.goToStage(3);
        MainCanvas scenes = phone.scenes();
        int[] gate = Phone.find(TileScene.seaLayer, 18);
        Phone.placeOn(gate);
        phone.frames(2);
        assertEquals("the palace gate waits for the objectives", 3, scenes.scene);
        phone.meetObjectives();
        MainCanvas.random = Phone.NO_ATTACKS;
        Phone.placeOn(gate);
        phone.frames(1);
        assertEquals(24, scenes.scene);
        assertEquals("leaving the floor ends its timers", idle, timerThreads());
        phone.untilScene(4);
        phone.awaitWave();
        assertEquals("the crystal palace", 4, MainCanvas.selectedIndex);
        BattleScreen battle = phone.battle();
        assertEquals("a wave of four", 4, BattleScreen.getSlotCount(battle));
        for (int i = 0; i < 4; i++) {
            // Position divided by 16 gives row and column; every wave member must stand on a cell
            // whose dragonCollision value is 0.
            assertEquals(0, TileScene.dragonCollision[battle.slots[i][battle.SLOT_Y] / 16][battle.slots[i][battle.SLOT_X] / 16]);
            // Each enemy is put in state 35; after three frames the next arrival is awaited.
            battle.slots[i][battle.SLOT_STATE] = 35;
        }
        phone.frames(3);
        phone.awaitWave();
        BattleScreen.level = 10;
        meetBoss(phone, 4, 10);
        strikeBoss(phone, 56, 48);
        meetBoss(phone, 5, 20);
        strikeBoss(phone, 56, 32);
        assertTrue("mission complete", ((Boolean) Phone.field(battle, "missionComplete")).booleanValue());
        for (int i = 0; i < 40 && scenes.scene != 24; i++) {
            phone.frames(1);
        }
        assertEquals(24, scenes.scene);
        phone.untilScene(0);
        assertEquals("home again", 0, MainCanvas.selectedIndex);

        phone.goToStage(1);
        phone.calmEnemies();
        // With the mission already complete, state 35 on floor 1 shows the player lying in state
        // 12 for 11 of the frames before game over.
        BattleScreen.playerState = 35;
        int lying = 0;
        for (int i = 0; i < 30 && scenes.scene != 24; i++) {
            phone.frames(1);
            if (BattleScreen.playerState == 12) {
                lying++;
            }
        }
        assertEquals("a fall after the mission lies down before game over", 11, lying);
    }
}
