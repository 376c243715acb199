import static org.junit.Assert.*;

import org.junit.Test;

public class DeathTest {
    @Test
    public void fallingInBattleEndsTheGameAndRestartsAtHome() throws Exception {
        Phone phone = Phone.start();
        phone.newGame();
        phone.goToStage(1);
        phone.calmEnemies();
        MainCanvas scenes = phone.scenes();
        BattleScreen.level = 3;
        BattleScreen.gold = 500;
        ShopPanel.bitem[4][0] = 2;
        TileScene.unlockedSlots = 3;
        BattleScreen.maxHp = 8;
        phone.standOn(Phone.find(TileScene.seaLayer, 8));
        BattleScreen.playerState = 18;
        int[] enemy = phone.enemyAt(0, BattleScreen.playerX + 16, BattleScreen.playerY, 16);
        enemy[phone.battle().SLOT_STATE] = 19;
        phone.frames(1);
        assertEquals(0, BattleScreen.maxHp);
        assertEquals("falling", 35, BattleScreen.playerState);
        for (int i = 0; i < 30 && scenes.scene != 24; i++) {
            phone.frames(1);
        }
        assertEquals("game over", 24, scenes.scene);
        phone.untilScene(0);
        assertEquals(0, MainCanvas.selectedIndex);
        assertEquals(1, BattleScreen.level);
        assertEquals(0, BattleScreen.gold);
        assertEquals(128, BattleScreen.maxHp);
        assertEquals(-1, ShopPanel.bitem[4][0]);
        assertEquals(1, TileScene.unlockedSlots);
    }
}
