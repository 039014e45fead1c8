/*
 * The right soft key opens the exit menu and pauses the game; its first item leads back to the
 * main menu, and its second item, one step down, destroys the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitMenuTest
{
	@Test
	public void theExitMenuLeavesForTheMainMenuOrEndsTheMIDlet() throws Exception
	{
		TankCanvas game = Phone.game();
		Phone.openGameMenu(game, Phone.RIGHT_SOFT);
		assertEquals(Byte.valueOf((byte) 1), Phone.get(game, "paused"));
		Phone.press(Phone.LEFT_SOFT);
		Phone.menuReady();

		Phone.press(Phone.SELECT);
		game = Phone.gameReady();
		MenuPanel menu = Phone.openGameMenu(game, Phone.RIGHT_SOFT);
		Phone.panelKey(menu, Phone.DOWN);
		assertEquals(Integer.valueOf(1), Phone.get(menu, "selectedIndex"));
		Phone.press(Phone.LEFT_SOFT);
		Phone.awaitDestroyed();
	}
}
