import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PauseMenuTest
{
	private static final Byte PAUSED = Byte.valueOf((byte) 1);

	/** Presses a key in a menu once it takes keys. */
	private static void menuKey(MenuPanel menu, int key) throws Exception
	{
		Phone.panelReady(menu);
		Phone.press(key);
	}

	@Test
	public void thePauseMenuResumesSetsSoundShowsHelpAndLeaves() throws Exception
	{
		TankCanvas game = Phone.game();
		MenuPanel menu = Phone.openGameMenu(game, Phone.LEFT_SOFT);
		assertEquals(PAUSED, Phone.get(game, "paused"));
		menuKey(menu, Phone.LEFT_SOFT);
		Phone.awaitValue(game, "paused", Byte.valueOf((byte) 0));
		assertNull(Phone.get(game, "menu"));

		// The sound item's submenu: off, then on again.
		menu = Phone.openGameMenu(game, Phone.LEFT_SOFT);
		menuKey(menu, Phone.DOWN);
		Phone.awaitValue(menu, "selectedIndex", Integer.valueOf(1));
		int[] stored = {0, 34};
		for (int i = 0; i < 2; i++) {
			final MenuPanel panel = menu;
			final Object before = Phone.get(menu, "subMenu");
			menuKey(menu, Phone.LEFT_SOFT);
			new Phone() {
				boolean done() throws Exception
				{
					return Phone.get(panel, "subMenu") != before;
				}
			}.await("the sound submenu");
			MenuPanel sub = (MenuPanel) Phone.get(menu, "subMenu");
			if (i == 0) {
				menuKey(menu, Phone.DOWN);
				Phone.awaitValue(sub, "selectedIndex", Integer.valueOf(1));
			}
			menuKey(menu, Phone.LEFT_SOFT);
			Phone.awaitStoredSound(stored[i]);
			assertEquals(Boolean.valueOf(i == 1), Phone.get(SoundPlayer.class, "enabled"));
			Phone.awaitValue(sub, "opened", Boolean.TRUE);
		}
		assertEquals(PAUSED, Phone.get(game, "paused"));

		menuKey(menu, Phone.DOWN);
		Phone.awaitValue(menu, "selectedIndex", Integer.valueOf(2));
		menuKey(menu, Phone.LEFT_SOFT);
		Phone.waitFor(HelpScreen.class);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(TankCanvas.class);
		assertSame(menu, Phone.get(game, "menu"));
		assertEquals(PAUSED, Phone.get(game, "paused"));

		menuKey(menu, Phone.DOWN);
		Phone.awaitValue(menu, "selectedIndex", Integer.valueOf(3));
		menuKey(menu, Phone.LEFT_SOFT);
		Phone.menuReady();
	}
}
