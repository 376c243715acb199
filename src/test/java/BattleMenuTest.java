import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleMenuTest {
    @Test
    public void battleMenuShowsObjectivesSkillsItemsAndStats() throws Exception {
        Phone phone = Phone.start();
        phone.newGame();
        phone.goToStage(1);
        phone.calmEnemies();
        MainCanvas scenes = phone.scenes();
        phone.battleMenu();
        assertEquals("the battle menu", 16, scenes.scene);
        phone.choose();
        assertEquals("objectives", 18, scenes.scene);
        phone.back();
        assertEquals(1, scenes.scene);

        phone.battleMenu();
        phone.hold(Canvas.DOWN, 1);
        phone.choose();
        assertEquals("skills", 8, scenes.scene);
        phone.hold(Canvas.RIGHT, 1);
        phone.choose();
        assertEquals("level 1 knows only the first skill", 0, BattleScreen.selectedSkill);
        assertEquals(1, scenes.scene);
        BattleScreen.level = 3;
        phone.battleMenu();
        phone.choose();
        for (int i = 0; i < 4; i++) {
            phone.hold(Canvas.RIGHT, 1);
        }
        phone.choose();
        assertEquals("level 3 reaches the third", 2, BattleScreen.selectedSkill);

        // Lotus, lotus root, ruby, sapphire, amethyst, each used from its bag slot.
        int[][] uses = {{10, 40, 74, 40}, {100, 100, 100, 112}, {10, 10, 192, 10}, {10, 10, 10, 112}, {10, 10, 192, 112}};
        phone.battleMenu();
        phone.hold(Canvas.DOWN, 1);
        phone.choose();
        assertEquals("items", 7, scenes.scene);
        for (int type = 0; type < uses.length; type++) {
            ShopPanel.bitem[type][0] = type;
            BattleScreen.maxHp = uses[type][0];
            BattleScreen.magicPower = uses[type][1];
            phone.choose();
            assertEquals("health after item " + type, uses[type][2], BattleScreen.maxHp);
            assertEquals("magic after item " + type, uses[type][3], BattleScreen.magicPower);
            assertEquals("used up", -1, ShopPanel.bitem[type][0]);
            phone.hold(Canvas.RIGHT, 1);
        }
        phone.back();
        assertEquals(1, scenes.scene);

        phone.battleMenu();
        phone.hold(Canvas.DOWN, 1);
        phone.choose();
        assertEquals("stats", 6, scenes.scene);
        phone.choose();
        assertEquals(1, scenes.scene);
        phone.battleMenu();
        phone.hold(Canvas.DOWN, 1);
        phone.choose();
        assertEquals("cancel", 1, scenes.scene);
    }
}
