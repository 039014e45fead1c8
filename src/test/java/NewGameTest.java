import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest
{
	@Test
	public void aNewGameStartsStageOneFromItsTables() throws Exception
	{
		TankCanvas game = Phone.game();
		assertEquals(1, game.stage);
		PlayerTank player = game.player;
		// Stage 1 starts the player at x 32 * 16 - 66 = 446 and y 66 * 16 - 66 = 990, facing up.
		assertEquals(32 * 16 - 66, player.getPosX());
		assertEquals(66 * 16 - 66, player.getPosY());
		assertEquals(2, player.getDirection());
		assertEquals(40, player.getHealth());
		assertEquals(5, player.getMissiles());
		// A new game starts with 10 lives.
		assertEquals(Byte.valueOf((byte) 10), Phone.get(game, "lives"));

		// Gun emplacements stay where the table puts them; the last is stage 1's big gun.
		assertEquals(13, game.units.length);
		for (int i = 0; i < game.units.length; i++) {
			// unitSpawns rows hold x, y and type for each unit.
			assertEquals(game.unitSpawns[0][i], game.units[i].getX());
			assertEquals(game.unitSpawns[1][i], game.units[i].getY());
			assertEquals(game.unitSpawns[2][i], game.units[i].getType());
			assertTrue(game.units[i].getHealth() > 0);
		}
		Unit bigGun = game.units[12];
		assertEquals(4, bigGun.getType());
		// Stage 1's big gun is type 4 with 150 health.
		assertEquals(150, bigGun.getHealth());

		assertEquals(16, game.enemyTanks.length);
		for (int i = 0; i < game.enemyTanks.length; i++) {
			// tankSpawns row 0 holds each tank's type.
			assertEquals(game.tankSpawns[0][i], game.enemyTanks[i].getType());
			assertTrue(game.enemyTanks[i].isAlive());
		}
		// A tank far from the player has not moved from its place in the table.
		assertEquals(98, game.enemyTanks[12].getPosX());
		assertEquals(76, game.enemyTanks[12].getPosY());
	}
}
