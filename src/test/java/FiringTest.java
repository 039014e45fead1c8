/*
 * Presses the fire keys on a running game and counts the player's live shots in the game's bullet
 * pool, telling missiles from shells by each shot's state. Key 1 spends one of the five stocked
 * missiles per shot, and key 5 fires a shell that leaves the stock alone.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FiringTest
{
	/** Waits past the tank's half-second fire interval, then presses a key. */
	private static void fire(int key) throws Exception
	{
		Thread.sleep(550);
		Phone.press(key);
	}

	/** Counts the player's live missiles (two-frame shots) or shells. */
	private static int playerShots(TankCanvas game, boolean missiles) throws Exception
	{
		int count = 0;
		for (int i = 0; i < game.bullets.length; i++) {
			MoveController shot = game.bullets[i];
			// Mode 0 keeps only the player's shots; a state of 4 or more marks a missile, so
			// comparing that test with missiles counts one kind or the other.
			if (shot.isActive() && Phone.get(shot, "mode").equals(Short.valueOf((short) 0))
					&& ((Byte) Phone.get(shot, "state")).byteValue() >= 4 == missiles) {
				count++;
			}
		}
		return count;
	}

	private static void awaitShots(final TankCanvas game, final boolean missiles, final int count) throws Exception
	{
		new Phone() {
			boolean done() throws Exception
			{
				return playerShots(game, missiles) == count;
			}
		}.await(count + (missiles ? " missiles" : " shells"));
	}

	@Test
	public void oneFiresAMissileFromTheStockAndFiveAShell() throws Exception
	{
		TankCanvas game = Phone.game();
		PlayerTank player = game.player;
		fire('1');
		awaitShots(game, true, 1);
		assertEquals(4, player.getMissiles());

		fire('5');
		awaitShots(game, false, 1);
		assertEquals(4, player.getMissiles());

		// Four more missiles take the stock from 4 down to 0, one press at a time.
		for (int left = 3; left >= 0; left--) {
			fire('1');
			Phone.awaitValue(player, "missiles", Byte.valueOf((byte) left));
		}
		awaitShots(game, true, 0);
		// With the stock at zero, a further press of 1 must launch nothing.
		fire('1');
		Thread.sleep(300);
		assertEquals(0, playerShots(game, true));
		assertEquals(0, player.getMissiles());
	}
}
