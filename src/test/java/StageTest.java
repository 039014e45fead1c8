import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StageTest
{
	private static void awaitStage(final TankCanvas game, final int stage, final int tanks) throws Exception
	{
		new Phone() {
			boolean done() throws Exception
			{
				// The tank count, 23 in stage 2 and 41 in stage 3, tells the new stage's tanks are
				// loaded.
				return game.stage == stage && Phone.get(game, "running").equals(Boolean.TRUE) && game.enemyTanks.length == tanks;
			}
		}.await("stage " + stage);
	}

	@Test
	public void eachStageEndsWithItsLastTargetsAndSavesTheNext() throws Exception
	{
		TankCanvas game = Phone.game();
		assertEquals(1, TankMIDlet.instance.loadContinue());
		// Stage 1 ends with its big gun, the last emplacement.
		game.units[12].damage((short) 150);
		awaitStage(game, 2, 23);
		assertEquals(2, TankMIDlet.instance.loadContinue());

		// Stage 2 ends when all of its last 8 tanks are gone.
		for (int i = 16; i < 23; i++) {
			game.enemyTanks[i].takeDamage((short) 1000);
		}
		Phone.awaitValue(game.enemyTanks[22], "alive", Boolean.FALSE);
		// Tank 15 still stands, so the stage must not have ended yet.
		Thread.sleep(200);
		assertEquals(2, game.stage);
		game.enemyTanks[15].takeDamage((short) 1000);
		awaitStage(game, 3, 41);
		assertEquals(3, TankMIDlet.instance.loadContinue());

		// Stage 3 ends with its last tank, back to the main menu.
		game.enemyTanks[40].takeDamage((short) 1000);
		Phone.menuReady();
	}
}
