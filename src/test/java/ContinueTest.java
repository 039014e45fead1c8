/*
 * Checks the main menu's second item: on a fresh start it opens stage 1, and once the exit menu
 * has led back to the menu and stage 2 is stored, it opens stage 2.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest
{
	@Test
	public void continueResumesTheSavedStageOrStartsStageOne() throws Exception
	{
		Phone.menu();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		TankCanvas game = Phone.gameReady();
		assertEquals(1, game.stage);

		Phone.openGameMenu(game, Phone.RIGHT_SOFT);
		Phone.press(Phone.LEFT_SOFT);
		Phone.menuReady();
		TankMIDlet.instance.saveContinue((byte) 2);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		game = Phone.gameReady();
		assertEquals(2, game.stage);
		assertEquals(23, game.enemyTanks.length);
		// Stage 2 starts the player at 32 * 16 / 2 = 256 across and 54 * 16 - 66 = 798 down.
		assertEquals(32 * 16 / 2, game.player.getPosX());
		assertEquals(54 * 16 - 66, game.player.getPosY());
	}
}
