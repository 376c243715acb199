/*
 * Drives a 128-pixel-wide trading screen built from two stacked 2×5 item grids. The top grid shows
 * either shop stock or storage, and the bottom grid shows the bag. Every slot is a {type, price}
 * pair, and type -1 marks an empty slot. Two cursors, each kept as pixel coordinates plus a flat
 * index, select slots. handleAction and drawChoiceMenu run the buy and sell steps, transferItem
 * moves items between storage and bag, and useBagItem applies an item to BattleScreen health and
 * magic. Call loadArt(true) before any drawing, because the icons come from the shared static
 * image.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopPanel
{
    
    private MainCanvas context;
    
    /**
     * Draws the border pieces, messages, boxes and power bars for every panel and dialog here.
     */
    private UiImages banner;
    
    /**
     * Read only by randomizeShop. The menu highlight colour uses MainCanvas.random instead.
     */
    private Random rng = new Random();
    
	/**
	 * Ten shop slots in row-major order, so slot = row * 5 + column. Each slot holds {type,
	 * price}, read through the stype and svalue column indices.
	 */
	private int[][] shopItems;
	
	/**
	 * Icon sheet shared by the static drawItemIcon. It stays null until loadArt(true) succeeds.
	 */
	static Image image;
	
    //bordersDrawn 是否绘制面板边框
    public boolean bordersDrawn;
    
	/**
	 * buyChoice and sellChoice are the values pendingTrade can hold between the two handleAction
	 * calls. cancelChoice is what handleAction returns when nothing more is to be shown.
	 */
	private final byte buyChoice = 11;
	
	private final byte sellChoice = 12;
	
	private final byte cancelChoice = 13;
	
	/**
	 * Pixel x of the top-left of the selected slot. It takes one of 16, 36, 56, 76 or 96, one
	 * value per column 20 pixels apart.
	 */
	int cursorX;
	
	/**
	 * Pixel y of the selected slot row. 5 and 23 are the shop rows, and 61 and 79 are the bag
	 * rows, 56 pixels lower.
	 */
	int cursorY;
	
	/**
	 * index covers both panels. Values 0 to 9 are shop slots in shopItems, and 10 to 19 are bag
	 * slots, read as bagItems[index - 10].
	 */
	int index;
	
	private int storageX;
	
	private int storageY;
	
	/**
	 * storageIndex uses the same split: below 10 it addresses storedItems, from 10 up it addresses
	 * bagItems[storageIndex - 10].
	 */
	private int storageIndex;
	
	/**
	 * Highlighted row of the two-entry choice menu. 0 confirms and 1 cancels.
	 */
	private int choice;
	
	/**
	 * Set to 0 when no trade is awaiting confirmation.
	 */
	private int pendingTrade;
	
	/**
	 * The bag and the storage are static, so every ShopPanel sees the same contents. Each row is
	 * {type, price}, and type -1 means empty.
	 */
	public static int[][] bagItems;
	
	public static int[][] storedItems;
	
	public static int firstRewardCol;
	
	public static int firstRewardRow;

	public static int secondRewardCol;

	public static int secondRewardRow;
	
	static {
		// Both containers start with all ten slots empty: type -1, price 0.
		bagItems = new int[][] {
				{-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0},
				{-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}
		};
		storedItems = new int[][] {
		        {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0},
				{-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}
		};
	}
	
	//select_type [商店物品类型] 
	
	private int stype;
	
	//s_item_value [商店物品价格]
	
	private int svalue;
	
	public ShopPanel(MainCanvas canvas)
	{
		// stype and svalue are column indices into each {type, price} row, so they must stay 0 and
		// 1.
		stype = 0;

		svalue = 1;
		
		// The shop stays empty until randomizeShop fills it.
		shopItems = (new int[][] {
		        {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0},
				{-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}
		});
		
		// Both cursors start on the top-left slot, x 16 and y 5, which is index 0.
		cursorX = 16;
		
		cursorY = 5;
		
		index = 0;
		
		storageX = 16;
		
		storageY = 5;
		
		storageIndex = 0;
		
		choice = 0;
		
		pendingTrade = 0;
		
		context = canvas;
		
		banner = new UiImages();
	}
	
	/**
	 * Pass true to load the icon sheet and false to drop it and ask for garbage collection.
	 */
	public void loadArt(boolean load)
	{
		if(load) 
		{
			try
			{
				// If loading throws, the exception is ignored and image keeps its previous value,
				// which is null on the first call.
				image = Image.createImage("/artcle.png");
			}
			catch(Exception e) { }
		}
		else
		{
			image = null;
			System.gc();
		}
	}
	
	/**
	 * Refills all ten shop slots with random types and sets each slot's price from its type.
	 */
	public void randomizeShop()
	{
		for(int i = 0; i < 10; i++)
		{
			// nextInt() % 5 lies in -4..4, so the absolute value is a type from 0 to 4. Prices
			// follow from it: 0 costs 100, 1 costs 50, 2 and 3 cost 1000, and 4 costs 2000.
			shopItems[i][stype] = Math.abs(rng.nextInt() % 5);
			
			if(shopItems[i][stype] == 0) shopItems[i][svalue] = 100;
			else if(shopItems[i][stype] == 1) shopItems[i][svalue] = 50;
			else if(shopItems[i][stype] == 2) shopItems[i][svalue] = 1000;
			else if(shopItems[i][stype] == 3) shopItems[i][svalue] = 1000;
			else shopItems[i][svalue] = 2000;
		}
	}
	
	/**
	 * Draws one 16×16 cell of the sheet. It clips to the slot and shifts the sheet left, so only
	 * that cell shows. Type 3, for example, shifts by 64 and shows the sheet's fifth cell. Type -1
	 * and unknown types draw nothing.
	 */
	public static void drawItemIcon(int type, int drawX, int drawY, Graphics g)
	{
		g.setClip(drawX, drawY, 16, 16);
		switch(type)
		{
			case 0:
				// 20 is TOP | LEFT (16 + 4), so the sheet's top-left corner lands at the given
				// point.
				g.drawImage(image, drawX, drawY, 20);
				break;
			case 1:
				g.drawImage(image, drawX - 16, drawY, 20);
				break;
			case 2:
				g.drawImage(image, drawX - 48, drawY, 20);
				break;
			case 3:
				g.drawImage(image, drawX - 64, drawY, 20);
				break;
			case 4:
				g.drawImage(image, drawX - 80, drawY, 20);
				break;
			case 5:
				g.drawImage(image, drawX - 32, drawY, 20);
				break;
		    default:
		        break;
		}
		// Resets the clip to the full 128×128 screen so later drawing is not confined to the icon
		// cell.
		g.setClip(0, 0, 128, 128);
	}
	
	/**
	 * Draws the top panel. With i == 0 it shows the shop grid, its cursor and the selected price;
	 * otherwise it shows storage with the storage cursor.
	 */
	public void drawShopPanel(int i,  Graphics g)
	{
		g.setColor(0);
		g.fillRect(4, 4, 120, 48);
		
		// The edges are redrawn only while bordersDrawn is false. The four corners below are drawn
		// on every call.
		if(!bordersDrawn)
		{
			for(int x = 16; x < 112; x+=8)
			{
				banner.drawBorderPiece(4, x, 0, g);
				banner.drawBorderPiece(5, x, 52, g);
			}
			for(int y = 8; y < 48; y+=8)
			{
				banner.drawBorderPiece(6, 0, y, g);
				banner.drawBorderPiece(7, 124, y, g);
			}
        }
		banner.drawBorderPiece(0, 0, 0, g);
		banner.drawBorderPiece(1, 112, 0, g);
		banner.drawBorderPiece(2, 0, 48, g);
		banner.drawBorderPiece(3, 112, 48, g);
		// x steps 16, 36, 56, 76, 96, which gives the five slot backgrounds per row. The same
		// values are used by the cursor and icon positions.
		for(int x = 16; x < 104; x+=20)
		{
			g.setColor(150, 150, 150);
			g.fillRect(x, 5, 16, 16);
		}
		for(int x = 16; x < 104; x+=20)
		{
			g.setColor(150, 150, 150);
			g.fillRect(x, 23, 16, 16);
		}
		if(i == 0) 
		{
			//当前是商店
			for(int y = 0; y < 2; y++)
			{
				// Icon position follows from the slot: slot 7 is row 1, column 2, so it is drawn
				// at x 56, y 23.
				for(int x = 0; x < 5; x++)
					drawItemIcon(shopItems[(y * 5) + x][stype], 16 + (x * 20), 5 + (y * 18), g);
			}
			
			//绘制光标
			g.setColor(0xFFFF0);
			// The rectangle is 17 pixels wide, starting one pixel before the slot, so it frames
			// the 16-pixel slot.
			g.drawRect(cursorX - 1, cursorY - 1, 17, 17);
			
			//绘制物品价格
			g.setFont(MainCanvas2.font);
			// The price is shown only while the cursor is in the shop grid. From index 10 up, the
			// bag panel shows the price instead.
			if(index < 10) g.drawString("" + shopItems[index][svalue], 95, 39, Graphics.TOP | Graphics.LEFT);
		} 
		else 
		{
			//当前是仓库
			for(int y = 0; y < 2; y++)
				for(int x = 0; x < 5; x++)
					drawItemIcon(storedItems[(y * 5) + x][stype], 16 + (x * 20), 5 + (y * 18), g);
					// Runs once, after both loops, and draws the storage cursor.
					g.setColor(0xFFFF0);
					g.drawRect(storageX - 1, storageY - 1, 17, 17);
		}
	}

	/**
	 * Draws the bag panel 56 pixels lower. It shows the shop cursor when i is 0 and the storage
	 * cursor otherwise, plus the selected bag price and the player's gold.
	 */
	public void drawBagPanel(int i, Graphics g)
	{
		g.setColor(0);
		g.fillRect(4, 4 + 56, 120, 48);
		
		if(!bordersDrawn)
		{
			for(int x = 16; x < 112; x+=8)
			{
				banner.drawBorderPiece(4, x, 0 + 56, g);
				banner.drawBorderPiece(5, x, 52 + 56, g);
			}
			
			for(int y = 8; y < 48; y+=8)
			{
				banner.drawBorderPiece(6, 0, y + 56, g);
				banner.drawBorderPiece(7, 124, y + 56, g);
			}
			// After the first bag draw, this panel and the others stop redrawing the edges and
			// redraw only the corners, until bordersDrawn is set false again.
			bordersDrawn = true;
        }
		
		banner.drawBorderPiece(0, 0, 0 + 56, g);
		banner.drawBorderPiece(1, 112, 0 + 56, g);
		banner.drawBorderPiece(2, 0, 48 + 56, g);
		banner.drawBorderPiece(3, 112, 48 + 56, g);
		for(int x = 16; x < 104; x+=20)
		{
			g.setColor(150, 150, 150);
			g.fillRect(x, 5 + 56, 16, 16);
		}
		for(int x = 16; x < 104; x+=20)
		{
			g.setColor(150, 150, 150);
			g.fillRect(x, 23 + 56, 16, 16);
		}
		for(int y = 0; y < 2; y++)
		{
			for(int x = 0 ; x < 5; x++)
				drawItemIcon(bagItems[(y * 5) + x][stype], 16 + (x * 20), 5 + 56 + (y * 18), g);	//叠加y坐标
		}
		
		g.setColor(0xFFFF0);
		if(i == 0) g.drawRect(cursorX - 1, cursorY - 1, 17, 17);
		else g.drawRect(storageX - 1, storageY - 1, 17, 17);
		
		g.setFont(MainCanvas2.font);
		
		// index 12, for example, shows the price of bagItems[2].
		if(index >= 10) g.drawString("" + bagItems[index - 10][svalue], 95, 39 + 56, Graphics.TOP | Graphics.LEFT);

		g.drawString("" + BattleScreen.gold, 16, 39 + 56, Graphics.TOP|Graphics.LEFT);
	}
	
	/**
	 * Moves one column left unless the cursor is already in column 0 at x 16.
	 */
	public void stepLeft()
	{
		if(cursorX > 16)
        {
            cursorX -= 20;
            if(index > 0) index--;
        }
	}
	
	public void stepRight()
	{
		// The bound 84 lets x reach 96, the fifth column, but not go past it.
		if(cursorX < 84)
        {
            cursorX += 20;
            if(index < 20) index++;
        }
	}
	
	/**
	 * Moves up one row, and index moves by 5 with it. Crossing from the bag's first row (61) to
	 * shop row 23 happens only when MainCanvas.selectedIndex is 0.
	 */
	public void stepUp()
	{
		if(cursorY == 79)
        {
			cursorY = 61;
            index -= 5;
        }
		else if(cursorY == 61)
        {
            if(MainCanvas.selectedIndex == 0)
            {
                cursorY = 23;
                index -= 5;
            }
        }//十字上下坐标
		else if(cursorY == 23)
        {
            cursorY = 5;
            index -= 5;
        }
	}
	
	/**
	 * Moves down through rows 5, 23, 61 and 79, adding 5 to index each time. Going from 23 to 61
	 * takes index from 5..9 into the bag range 10..14.
	 */
	public void stepDown()
	{
		if(cursorY == 5)
        {
			cursorY = 23;
            index += 5;
        }
		else if(cursorY == 23)
        {
			cursorY = 61;
            index += 5;
        }
		else if(cursorY == 61)
        {
			cursorY = 79;
            index += 5;
        }
	}
	
	/**
	 * The storage cursor moves like the shop cursor, over storageX, storageY and storageIndex.
	 */
	public void stepStorageLeft()
	{
		if(storageX > 16)
        {
            storageX -= 20;
            if(storageIndex > 0) storageIndex--;
        }
	}
	
	public void stepStorageRight()
	{
		if(storageX < 84)
        {
            storageX += 20;
            if(storageIndex < 20) storageIndex++;
        }
	}
	
	/**
	 * Unlike stepUp, this always allows moving from bag row 61 into the top grid.
	 */
	public void stepStorageUp()
	{
		if(storageY == 79) 
        {
			storageY = 61;
            storageIndex-=5;
        }
        else if(storageY == 61) 
        {
			storageY = 23;
            storageIndex-=5;
        }
        else if(storageY == 23) 
        {
			storageY = 5;
            storageIndex-=5;
        }
	}
	
	public void stepStorageDown()
	{
		if(storageY == 5) 
		{
			storageY = 23;
			storageIndex+=5;
		}
		else if(storageY == 23) 
		{
			storageY = 61;
			storageIndex+=5;
		}
		else if(storageY == 61) 
		{
			storageY = 79;
			storageIndex+=5;
		}
	}

	/**
	 * selectNext and selectPrevious both end up toggling choice between 0 and 1.
	 */
	public void selectNext()
	{
		if(choice == 0) choice = 1;
		else choice = 0;
	}
	
	public void selectPrevious()
	{
		if(choice == 1) choice = 0;
		else choice = 1;
	}
	
	/**
	 * Writes a two-line description of the selected bag item's type in the top panel. An empty
	 * slot gets a message instead.
	 */
	public void drawItemInfo(Graphics u)
	{
		u.setColor(0);
		u.fillRect(4, 4, 120, 48);
		
        if(!bordersDrawn)
        {
            for(int x = 16; x < 112; x+= 8)
            {
                banner.drawBorderPiece(4, x, 0, u);
                banner.drawBorderPiece(5, x, 52, u);
            }
            for(int y = 8; y < 48; y+=8)
            {
                banner.drawBorderPiece(6, 0, y, u);
                banner.drawBorderPiece(7, 124, y, u);
            }
		}
        
        banner.drawBorderPiece(0, 0, 0, u);
        banner.drawBorderPiece(1, 112, 0, u);
        banner.drawBorderPiece(2, 0, 48, u);
        banner.drawBorderPiece(3, 112, 48, u);
        
        u.setColor(0xffffff);
        u.setFont(MainCanvas2.font);
        
        // Only valid with the cursor in the bag (index >= 10); lower values index bagItems out of
        // range.
        if(bagItems[index - 10][stype] >= 0)
        {
            switch(bagItems[index - 10][stype])
            {
                case 0:
                    // The text is split over two lines, and the second starts fontHeight + 5
                    // pixels lower.
                    u.drawString("莲花，补充三份之", 16, 16, 
                            Graphics.TOP | Graphics.LEFT);
                    u.drawString("一生命水", 
                        16,
                        16 + MainCanvas2.fontHeight + 5, 
                        Graphics.TOP | Graphics.LEFT);
                    break;
                case 1:
                    u.drawString("莲藕，补充三份之", 16, 16,
                            Graphics.TOP | Graphics.LEFT);
                    u.drawString("一魔法水", 
                        16, 
                        16 + MainCanvas2.fontHeight + 5,
                        Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    u.drawString("红宝石，补充全满", 16, 16, 
                            Graphics.TOP | Graphics.LEFT);
                    u.drawString("生命水", 
                        16,
                        16 + MainCanvas2.fontHeight + 5,
                        Graphics.TOP | Graphics.LEFT);
                    break;
                case 3:
                    u.drawString("蓝宝石，补充全满", 16, 16, 
                            Graphics.TOP | Graphics.LEFT);
                    u.drawString("魔法水", 
                        16, 
                        16 + MainCanvas2.fontHeight + 5,
                        Graphics.TOP | Graphics.LEFT);
                    break;
                case 4:
                    u.drawString("紫宝石，补充全满", 16, 16,
                            Graphics.TOP | Graphics.LEFT);
                    u.drawString("生命水魔法水", 
                        16,
                        16 + MainCanvas2.fontHeight + 5, 
                        Graphics.TOP | Graphics.LEFT);
                    break;
                default:
                    break;
            }
        }
        else
        {
            // The message is 7 characters long, so it is centred horizontally on the 128-pixel
            // screen.
            u.drawString("没有可使用物品", 
                (128 - 7 * MainCanvas2.charWidth) / 2, 
                20, Graphics.TOP | Graphics.LEFT);
        }
	}
	
	/**
	 * Moves the item under the storage cursor. A bag slot (storageIndex ≥ 10) goes to the first
	 * free storage slot, and a storage slot goes to the first free bag slot. A message is shown
	 * when the target has no room.
	 */
	public void transferItem(Graphics g)
	{
		boolean full = true;
		boolean empty = true;
		
		// full stays true only when storedItems has no free slot, and empty stays true only when
		// bagItems has none.
		for(int i = 0; i < 10; i++)
		{
			if(storedItems[i][stype] == -1)
				full = false;
			if(bagItems[i][stype] == -1) 
				empty = false;
		}
		if((storageIndex >= 10) && (bagItems[storageIndex - 10][stype] != -1)) 
		{
			if(!full)
			{
				// There is no break here. Once the first free slot takes the item, the bag slot
				// becomes -1, so any later free slots are written with -1 again and stay empty.
				for(int i = 0; i < 10; i++)
				{
					if(storedItems[i][stype] == -1) 
					{
						storedItems[i][stype] = bagItems[storageIndex - 10][stype];
						bagItems[storageIndex - 10][stype] = -1;
						bagItems[storageIndex - 10][svalue] = 0;
					}
				}
			}
			else
                banner.drawMessage("已经没有位置存放", g);

		}
		else if((storageIndex < 10) && (storedItems[storageIndex][stype] != -1)) 
		{
			if(!empty) 
			{
				for(int i = 0; i < 10; i++) 
				{
					if(bagItems[i][stype] == -1) 
					{
						bagItems[i][stype] = storedItems[storageIndex][stype];
						
						// Prices the item from its type, as Continue does.
						context.priceBagItems();
						// The storage slot is cleared only after the item has been copied and
						// priced in the bag.
						storedItems[storageIndex][stype] = -1;
						break;
					}
				}
			}
            else
                banner.drawMessage("已经没有位置拿取", g);
		}
	}
	
	/**
	 * Applies the bag item at index - 10, so the cursor must be in the bag. Caps come from hpTable
	 * and magicTable at level - 1.
	 */
	public void useBagItem(Graphics g)
	{
		if(bagItems[index - 10][stype] != -1)
		{
			if(bagItems[index - 10][stype] == 0) 
			{
				// Type 0 adds 64 health, so 100 out of a maximum of 120 becomes 164 and is then
				// capped to 120. Type 1 does the same for magic with 32.
				BattleScreen.hp += 64;
				if(BattleScreen.hp > BattleScreen.hpTable[BattleScreen.level - 1])
					BattleScreen.hp = BattleScreen.hpTable[BattleScreen.level - 1];
			} 
			else if(bagItems[index - 10][stype] == 1) 
			{
				BattleScreen.magicPower += 32;
				if(BattleScreen.magicPower > BattleScreen.magicTable[BattleScreen.level - 1])
					BattleScreen.magicPower = BattleScreen.magicTable[BattleScreen.level - 1];
			} 	
			else if(bagItems[index - 10][stype] == 2) 
				BattleScreen.hp = BattleScreen.hpTable[BattleScreen.level - 1];
			else if(bagItems[index - 10][stype] == 3) 
				BattleScreen.magicPower = BattleScreen.magicTable[BattleScreen.level - 1];
			else if(bagItems[index - 10][stype] == 4) 
			{
				BattleScreen.hp = BattleScreen.hpTable[BattleScreen.level - 1];
				BattleScreen.magicPower = BattleScreen.magicTable[BattleScreen.level - 1];
			}
			// Each item is used up: its slot is emptied whatever its type.
			bagItems[index - 10][stype] = -1;
			bagItems[index - 10][svalue] = 0;
			// Redraws the bars so they show the new health and magic.
			banner.drawPowerBars(g);
		}
	}
	
	/**
	 * A trade takes two calls. The first, made on an item, sets pendingTrade and returns 14 for buy
	 * or 15 for sell so a menu can be shown. The next call applies the menu choice, with choice 0
	 * confirming, and returns cancelChoice. A shop buy also needs enough gold.
	 */
	public int handleAction(Graphics g)
	{
		// Second call: pendingTrade holds the step chosen by the first call.
		if(pendingTrade == buyChoice || pendingTrade == sellChoice)
		{
			if(pendingTrade == buyChoice)
			{
				// pendingTrade is reset before choice is read, so either answer ends the trade and
				// the next call starts a new one.
				pendingTrade = 0;
				if(choice == 0)
				{
					int count = 0;
					
					for(int i = 0; i < 10; i++)
                    {
						if(bagItems[i][stype] != -1)
							count++;
                    }
					// count is 10 only when all bag slots are occupied, so the purchase is
					// refused.
					if(count == 10) 
					{
					    banner.drawMessage("装不下了", g);
						return cancelChoice;
					}
					else if(BattleScreen.gold < shopItems[index][svalue]) 
						return cancelChoice;
					else
					{
						// Gold is taken first. The item then goes into the first empty bag slot,
						// priced by the same type table as randomizeShop.
						BattleScreen.gold -= shopItems[index][svalue];
						for(int i = 0; i < 10; i++) 
						{							
							if(bagItems[i][stype] == -1)
							{
								bagItems[i][stype] = shopItems[index][stype];
								
								if(shopItems[index][stype] == 0) 
									bagItems[i][svalue] = 100;
								else if(shopItems[index][stype] == 1) 
									bagItems[i][svalue] = 50;
								else if(shopItems[index][stype] == 2) 
									bagItems[i][svalue] = 1000;
								else if(shopItems[index][stype] == 3) 
									bagItems[i][svalue] = 1000;
								else 
									bagItems[i][svalue] = 2000;								
								break;
							}
						}
						// The bought shop slot becomes empty, so it cannot be bought twice.
						shopItems[index][stype] = -1;
						shopItems[index][svalue] = 0;
						return cancelChoice;
					}
				} 
				else 
                    return cancelChoice;
			} 
			else if(pendingTrade == sellChoice)
            {
				pendingTrade = 0;
				if(choice == 0)
                {
					// Selling pays the stored price minus 30. A type 1 item priced 50 returns 20,
					// and a type 0 item priced 100 returns 70.
					BattleScreen.gold = BattleScreen.gold + bagItems[index - 10][svalue] - 30;
					bagItems[index-10][stype] = -1;
					bagItems[index-10][svalue] = 0;
				}				
				return cancelChoice;
			}
		}
        else if(index < 10 && shopItems[index][stype] != -1 && BattleScreen.gold >= shopItems[index][svalue])
		{
			// First call on an affordable shop item: store the pending buy and return 14 so the
			// buy menu is shown.
			pendingTrade = buyChoice;
			return 14;
		} 
        else if(index >= 10 && bagItems[index - 10][stype] != -1)
		{
			pendingTrade = sellChoice;
			return 15;
		}
		// Reached on an empty slot or an unaffordable shop item, so nothing is pending.
		return cancelChoice;
	}
	
	/**
	 * value 0 draws the buy/cancel pair and any other value the sell/cancel pair. Both are two-row
	 * menus centred on a 128-pixel screen.
	 */
	public void drawChoiceMenu(int value,Graphics graphics)
	{
        String[] title;
        if(value==0)title = new String[] {"购买","取消"};
        else title = new String[] {"出售","取消"};
        int width = MainCanvas2.charWidth;
        int height = MainCanvas2.fontHeight;
        // With charWidth 12 and fontHeight 12, the box is 24 by 24 and starts at (52, 52).
        int drawX = (128 - title[0].length() * width) / 2;
        int drawY = (128 - (height * 2)) / 2;
        banner.drawBox(drawX, drawY, width * title[0].length(), height * 2, graphics);
        // >>> 1 clears the sign bit, so each component is 0..254, and the highlight changes colour
        // on every redraw.
        graphics.setColor((MainCanvas.random.nextInt() >>> 1) % 255, (MainCanvas.random.nextInt() >>> 1) % 255,
                                                                       (MainCanvas.random.nextInt() >>> 1) % 255);
        // The highlight bar sits on row choice, sized to that label's length.
        graphics.fillRect(drawX - 1, drawY - 1 + (height * choice), width * title[choice].length(), height);
        graphics.setFont(MainCanvas2.font);
        for(int i = 0; i < 2; i++)
        {
            graphics.setColor(0xffff00);
            graphics.drawString(title[i], drawX, drawY + (height * i), 
                                                Graphics.LEFT | Graphics.TOP);
        }
	}
}
