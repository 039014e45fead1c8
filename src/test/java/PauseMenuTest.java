/*
 * Opens the pause menu with the left soft key and walks through its four items: resume clears the
 * pause and the menu, sound opens a submenu that stores 0 or 34 and sets SoundPlayer, help shows
 * the help screen and returns to the same paused menu, and the last item leads to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PauseMenuTest
{
	private static final Byte PAUSED = Byte.valueOf((byte) 1);

	/** Chooses the selected item once the menu takes keys. */
	private static void choose(MenuPanel menu) throws Exception
	{
		// Keys are pressed only once the menu and its active panel have opened and been drawn.
		Phone.panelReady(menu);
		Phone.press(Phone.LEFT_SOFT);
	}

	@Test
	public void thePauseMenuResumesSetsSoundShowsHelpAndLeaves() throws Exception
	{
		TankCanvas game = Phone.game();
		MenuPanel menu = Phone.openGameMenu(game, Phone.LEFT_SOFT);
		assertEquals(PAUSED, Phone.get(game, "paused"));
		choose(menu);
		Phone.awaitValue(game, "paused", Byte.valueOf((byte) 0));
		assertNull(Phone.get(game, "menu"));

		// The sound item's submenu: off, then on again.
		menu = Phone.openGameMenu(game, Phone.LEFT_SOFT);
		Phone.panelKey(menu, Phone.DOWN);
		assertEquals(Integer.valueOf(1), Phone.get(menu, "selectedIndex"));
		int[] stored = {0, 34};
		for (int i = 0; i < 2; i++) {
			final MenuPanel panel = menu;
			// Choosing the sound item builds a fresh submenu each time, so the wait looks for an
			// object other than the earlier one.
			final Object before = Phone.get(menu, "subMenu");
			choose(menu);
			new Phone() {
				boolean done() throws Exception
				{
					return Phone.get(panel, "subMenu") != before;
				}
			}.await("the sound submenu");
			MenuPanel sub = (MenuPanel) Phone.get(menu, "subMenu");
			// Only the first pass moves down to off, index 1; the second pass opens with item 0,
			// on, selected, and stores 34.
			if (i == 0) {
				Phone.panelKey(menu, Phone.DOWN);
				assertEquals(Integer.valueOf(1), Phone.get(sub, "selectedIndex"));
			}
			choose(menu);
			Phone.awaitStoredSound(stored[i]);
			assertEquals(Boolean.valueOf(i == 1), Phone.get(SoundPlayer.class, "enabled"));
			// The submenu closes after each choice while the game stays paused.
			Phone.awaitValue(sub, "closed", Boolean.TRUE);
		}
		assertEquals(PAUSED, Phone.get(game, "paused"));

		Phone.panelKey(menu, Phone.DOWN);
		choose(menu);
		Phone.waitFor(HelpScreen.class);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(TankCanvas.class);
		// After help, the game shows the same menu object and is still paused.
		assertSame(menu, Phone.get(game, "menu"));
		assertEquals(PAUSED, Phone.get(game, "paused"));

		Phone.panelKey(menu, Phone.DOWN);
		assertEquals(Integer.valueOf(3), Phone.get(menu, "selectedIndex"));
		choose(menu);
		Phone.menuReady();
	}
}
