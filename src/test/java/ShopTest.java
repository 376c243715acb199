/*
 * Walks the keeper's shop through its confirm menus: scene 13 lists the stock, 14 confirms a buy
 * and 15 confirms a sale. Each step relies on the cursor and the gold left by the step before it.
 * Stock rows hold a type at index 0 and a price at index 1, with -1 marking an empty row.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ShopTest {
    @Test
    public void buyAndSellThroughTheConfirmMenu() throws Exception {
        Phone phone = Phone.start();
        phone.newGame();
        MainCanvas scenes = phone.scenes();
        phone.meetKeeper();
        phone.choose();
        assertEquals("the shop", 13, scenes.scene);
        // The stock is read by reflection, so changes made through this array show up in the shop.
        int[][] stock = (int[][]) Phone.field(phone.shop(), "shopItems");
        int type = stock[0][0];
        int price = stock[0][1];

        phone.choose();
        assertEquals("no gold, no confirm menu", 13, scenes.scene);

        // Gold equal to the price shows that buying needs gold >= price, and the purchase leaves
        // exactly 0.
        BattleScreen.gold = price;
        phone.choose();
        assertEquals("the buy menu", 14, scenes.scene);
        // One UP picks cancel here, and after the menu reopens another UP picks buy; the test
        // depends on that pairing.
        phone.hold(Canvas.UP, 1);
        phone.choose();
        assertEquals("cancelled", 13, scenes.scene);
        assertEquals(price, BattleScreen.gold);
        phone.choose();
        phone.hold(Canvas.UP, 1);
        phone.choose();
        assertEquals("exactly the price buys it", 0, BattleScreen.gold);
        assertEquals(type, ShopPanel.bagItems[0][0]);
        assertEquals(price, ShopPanel.bagItems[0][1]);
        assertEquals("in one bag slot only", -1, ShopPanel.bagItems[1][0]);
        assertEquals("the stock slot is empty", -1, stock[0][0]);
        BattleScreen.gold = 5000;
        phone.choose();
        assertEquals("an empty slot sells nothing", 13, scenes.scene);

        // Slot 0 already holds the purchase, so filling slots 1 to 9 (type 1, price 50) leaves no
        // room.
        for (int i = 1; i < 10; i++) {
            ShopPanel.bagItems[i][0] = 1;
            ShopPanel.bagItems[i][1] = 50;
        }
        phone.hold(Canvas.RIGHT, 1);
        int gold = BattleScreen.gold;
        phone.choose();
        phone.choose();
        assertEquals("a full bag buys nothing", gold, BattleScreen.gold);
        assertNotEquals(-1, stock[1][0]);

        phone.hold(Canvas.DOWN, 1);
        phone.hold(Canvas.DOWN, 1);
        phone.choose();
        assertEquals("the sell menu", 15, scenes.scene);
        phone.choose();
        // Bag slot 1 is sold: its price of 50 less 30 pays 20.
        assertEquals("sold for the price less 30", gold + 20, BattleScreen.gold);
        assertEquals(-1, ShopPanel.bagItems[1][0]);
        phone.back();
        assertEquals(0, scenes.scene);
    }
}
