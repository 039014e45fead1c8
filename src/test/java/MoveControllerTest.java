/*
 * Drives single MoveController shots by hand against a held game's tile map, units and player,
 * with one update call per frame. A shot's slotUsed entries show which of its bullets still fly,
 * while isActive stays true through the explosion that follows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MoveControllerTest
{
	private static TankCanvas game;

	@BeforeClass
	public static void holdAGame() throws Exception
	{
		game = Phone.heldGame();
	}

	/** Activates a shot of power 3 with the given preset and lifetime. */
	private static MoveController shot(boolean player, int x, int y, int direction, int preset, int duration)
	{
		MoveController shot = new MoveController();
		// Power is fixed at 3; preset picks the shot's pattern and duration its lifetime in
		// updates.
		shot.activate(player, (short) x, (short) y, (byte) direction, (short) 3, (short) preset, (short) duration);
		return shot;
	}

	private static boolean flying(MoveController shot, int slot) throws Exception
	{
		return ((boolean[]) Phone.get(shot, "slotUsed"))[slot];
	}

	private static void update(MoveController shot, int times)
	{
		for (int i = 0; i < times; i++) {
			shot.update();
		}
	}

	/** Updates a stopped shot until it ends and counts the updates its explosion took. */
	private static int explosionUpdates(MoveController shot)
	{
		int updates = 0;
		while (shot.isActive()) {
			shot.update();
			updates++;
		}
		return updates;
	}

	@Test
	public void aShellFliesItsLifetimeThenExplodes() throws Exception
	{
		// A lifetime of 8 keeps the bullet flying through 7 updates and ends it on the 8th, after
		// which the explosion takes 7 more.
		MoveController shell = shot(true, 420, 500, 0, 0, 8);
		update(shell, 7);
		assertTrue(flying(shell, 0));
		shell.update();
		assertFalse(flying(shell, 0));
		assertEquals(7, explosionUpdates(shell));
	}

	@Test
	public void blockingTilesStopShots() throws Exception
	{
		// Row 30 (y 480 to 495) blocks: 7 is stage 1's tile 2. A spread shot along y 499 has its
		// upper bullet in that row.
		short[] row = game.tileMap[30];
		try {
			for (int x = 0; x < game.mapWidth; x++) {
				row[x] = 7;
			}
			// With preset 3, bullet 0 meets row 30 on the first update while bullets 1 and 2 fly
			// on.
			MoveController spread = shot(true, 100, 499, 0, 3, 20);
			spread.update();
			assertFalse(flying(spread, 0));
			assertTrue(flying(spread, 1) && flying(spread, 2));

			// A shell heading up (direction 2) from y 504 is still short of row 30, which ends at
			// y 495, after one update and is stopped by it on the second.
			MoveController shell = shot(true, 420, 504, 2, 0, 20);
			update(shell, 1);
			assertTrue(flying(shell, 0));
			update(shell, 1);
			assertFalse(flying(shell, 0));

			// A chained shot ends whole once its lead bullet meets the tile.
			MoveController chain = shot(true, 420, 504, 2, 1, 20);
			// After three updates the chained shot's second slot is flying as well.
			update(chain, 3);
			assertTrue(chain.isActive() && flying(chain, 1));
			chain.update();
			assertFalse(chain.isActive());
		} finally {
			for (int x = 0; x < game.mapWidth; x++) {
				row[x] = 1;
			}
		}
	}

	@Test
	public void missilesExplodeLongerThanTheBigGunsShots() throws Exception
	{
		MoveController missile = shot(false, 420, 500, 0, 0, 2);
		// Both stop at the end of a 2-update lifetime; the shot fired with player false then
		// explodes for 8 updates, the preset 4 shot for 5.
		MoveController bigGun = shot(true, 420, 500, 0, 4, 2);
		update(missile, 2);
		update(bigGun, 2);
		assertFalse(flying(missile, 0) || flying(bigGun, 0));
		assertEquals(8, explosionUpdates(missile));
		assertEquals(5, explosionUpdates(bigGun));
	}

	@Test
	public void playerShotsHitEnemiesAndCratesAndEnemyShotsHitThePlayer() throws Exception
	{
		EnemyTank tank = game.enemyTanks[0];
		Unit emplacement = game.units[0];
		PlayerTank player = game.player;
		// Shots 0 to 3 are the player's and 4 and 5 the enemy's; shots 0 and 4 share a start, as
		// do 3 and 5 beside the player, so each pair shows which side a shot can hurt.
		MoveController[] shots = {
			shot(true, 279, 958, 0, 0, 8), shot(true, 334, 878, 0, 0, 8), shot(true, 238, 938, 0, 0, 8),
			shot(true, 410, 509, 0, 0, 8), shot(false, 279, 958, 0, 1, 8), shot(false, 410, 509, 0, 1, 8)
		};
		player.reset((short) 420, (short) 500, (byte) 0);
		// Twenty idle updates let the protection after reset run out before the enemy shots
		// arrive.
		for (int i = 0; i < 20; i++) {
			player.update(false, false, false, false, false, false);
		}
		for (int i = 0; i < shots.length; i++) {
			update(shots[i], 3);
		}
		assertEquals(Short.valueOf((short) 5), Phone.get(tank, "health"));
		assertEquals(12, emplacement.getHealth());
		assertEquals(1, game.pickups[2][0]);
		// Enemy shot 5, of power 3, takes the tank from 40 to 37.
		assertEquals(37, player.getHealth());
		boolean[] stopped = {true, true, true, false, false, true};
		for (int i = 0; i < shots.length; i++) {
			assertEquals("shot " + i, stopped[i], !flying(shots[i], 0));
		}

		// Just after a new life the tank lets enemy shots through.
		player.reset((short) 420, (short) 500, (byte) 0);
		MoveController passing = shot(false, 410, 509, 0, 1, 8);
		update(passing, 3);
		assertTrue(flying(passing, 0));
		assertEquals(40, player.getHealth());
	}
}
