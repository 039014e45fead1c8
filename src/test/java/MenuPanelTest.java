/*
 * Builds a MenuPanel from its own item table and drives it with direct handleKey and render calls
 * on an offscreen 128x128 image. It checks that keys go to an open submenu until that submenu
 * closes, and that choosing an item records its key string in the static pendingKey.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuPanelTest
{
	private static Graphics screen;

	@BeforeClass
	public static void startThePhone() throws Exception
	{
		Phone.start();
		screen = Image.createImage(128, 128).getGraphics();
	}

	/** Draws frames until the panel's open and close animations have run. */
	private static void render(MenuPanel menu)
	{
		for (int i = 0; i < 5; i++) {
			menu.render(screen);
		}
	}

	private static Object selected(Object panel) throws Exception
	{
		return Phone.get(panel, "selectedIndex");
	}

	@Test
	public void keysGoToAnOpenSubmenuUntilItCloses() throws Exception
	{
		// Rows are keyed by path: "0" lists the top items and "0.1" the submenu under item 1, and
		// choosing a submenu item adds its index, giving "0.1.1".
		MenuPanel menu = new MenuPanel(new String[][] {{"0.1", "on.png", "off.png"}, {"0", "continue.png", "sound.png", "help.png"}}, 40, 30);
		menu.handleKey(Phone.DOWN);
		// A Down before the panel has been rendered leaves the selection at 0.
		assertEquals(Integer.valueOf(0), selected(menu));
		render(menu);
		menu.handleKey(Phone.DOWN);
		render(menu);
		menu.handleKey(Phone.RIGHT);
		render(menu);
		Object sub = Phone.get(menu, "subMenu");
		menu.handleKey(Phone.DOWN);
		render(menu);
		assertEquals(Integer.valueOf(1), selected(sub));
		assertEquals(Integer.valueOf(1), selected(menu));
		menu.handleKey(Phone.LEFT_SOFT);
		assertEquals("0.1.1", Phone.get(MenuPanel.class, "pendingKey"));

		// Left closes the submenu, and once it is done the parent panel takes keys again.
		menu.handleKey(Phone.LEFT);
		render(menu);
		assertTrue(((MenuPanel) sub).isDone());
		menu.handleKey(Phone.DOWN);
		render(menu);
		assertEquals(Integer.valueOf(2), selected(menu));
		// An item with no submenu of its own opens none: the next key still moves this panel.
		menu.handleKey(Phone.RIGHT);
		render(menu);
		menu.handleKey(Phone.DOWN);
		// Down from item 2, the last of three, wraps back to 0.
		assertEquals(Integer.valueOf(0), selected(menu));
	}
}
