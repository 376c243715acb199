/*
 * Casts skills 1 to 5 at level 10 against an enemy beside the player. Each cast is checked for its
 * magic cost, for the player's return to state 18, and for a loss of enemy health. With magic one
 * below the cost nothing is cast. Skill 0 takes 8 magic, puts the player in state 32 and a few
 * frames later starts the transition home.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MagicTest {
    @Test
    public void skillsStrikeForTheirCostAndSkillZeroTeleportsHome() throws Exception {
        Phone phone = Phone.start();
        phone.newGame();
        phone.goToStage(1);
        phone.calmEnemies();
        MainCanvas.random = Phone.NO_ATTACKS;
        BattleScreen battle = phone.battle();
        MainCanvas scenes = phone.scenes();
        phone.standOn(Phone.find(TileScene.seaLayer, 8));
        int px = BattleScreen.playerX;
        int py = BattleScreen.playerY;
        BattleScreen.facing = 48;
        BattleScreen.level = 10;

        int[] costs = {0, 8, 16, 16, 16, 168};
        for (int skill = 1; skill <= 5; skill++) {
            int[] enemy = phone.enemyAt(0, px + 16, py, 16);
            // 1000 health keeps any skill from killing the enemy, so a drop in health shows the
            // hit.
            enemy[battle.SLOT_HP] = 1000;
            BattleScreen.selectedSkill = skill;
            BattleScreen.magicPower = 200;
            phone.action(Canvas.GAME_A);
            // Twelve frames let the cast run through before its cost and the player's state are
            // checked.
            phone.frames(12);
            assertEquals("skill " + skill + " costs", 200 - costs[skill], BattleScreen.magicPower);
            assertEquals(18, BattleScreen.playerState);
            assertTrue("skill " + skill + " hits", enemy[battle.SLOT_HP] < 1000);
            // Resting the wave after each cast keeps the struck enemy idle while the next loop
            // wakes slot 0 afresh.
            phone.calmEnemies();
        }

        BattleScreen.selectedSkill = 2;
        // Skill 2 costs 16, so 15 magic is one short.
        BattleScreen.magicPower = 15;
        phone.action(Canvas.GAME_A);
        phone.frames(1);
        assertEquals("too little magic casts nothing", 15, BattleScreen.magicPower);
        assertEquals(18, BattleScreen.playerState);

        BattleScreen.selectedSkill = 0;
        BattleScreen.magicPower = 20;
        phone.action(Canvas.GAME_A);
        phone.frames(1);
        assertEquals(12, BattleScreen.magicPower);
        assertEquals(32, BattleScreen.playerState);
        phone.frames(5);
        assertEquals(24, scenes.scene);
        phone.untilScene(0);
        assertEquals("teleported home", 0, MainCanvas.selectedIndex);
    }
}
