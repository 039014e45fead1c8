/*
 * Drives a shared game through two pickups: a shell upgrade from a crate the tank shoots open,
 * then the drop left by the first enemy tank that carries one. Each phase places the tank, holds
 * the up key until the pickup's marker clears, and then reads the upgraded field through
 * Phone.get.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class PickupTest
{
	/** Holds a key until the condition holds. */
	private static void driveUntil(Phone condition, int key) throws Exception
	{
		Phone.display().keyPressed(key);
		condition.await("the pickup");
		Phone.display().keyReleased(key);
	}

	@Test
	public void cratesAndWrecksOpenIntoPickupsTheTankCollects() throws Exception
	{
		final TankCanvas game = Phone.game();
		final PlayerTank player = game.player;
		// The crate at (492, 684) holds a shell upgrade; the tank waits below it, facing it.
		game.enemyTanks[3].takeDamage((short) 1000);
		player.reset((short) 486, (short) 704, (byte) 2);
		// Lets the half-second wait between shots, checked in PlayerTankTest, run out after reset
		// so that pressing 5 fires.
		Thread.sleep(550);
		Phone.press('5');
		new Phone() {
			boolean done()
			{
				return game.pickups[2][2] == 1;
			}
		}.await("the crate to open");
		driveUntil(new Phone() {
			boolean done()
			{
				return game.pickups[2][2] == 0;
			}
		}, Phone.UP);
		assertEquals(Byte.valueOf((byte) 5), Phone.get(player, "shellPower"));

		int tank = 0;
		// Scans for the first tank with a nonzero drop kind; if none has one, the index runs past
		// the array and the test errors.
		while (((Byte) Phone.get(game.enemyTanks[tank], "dropKind")).byteValue() == 0) {
			tank++;
		}
		final EnemyTank wreck = game.enemyTanks[tank];
		int kind = ((Byte) Phone.get(wreck, "dropKind")).byteValue();
		wreck.takeDamage((short) 1000);
		Phone.awaitValue(wreck, "alive", Boolean.FALSE);
		int size = wreck.getType();
		// Puts the tank just below the wreck and left of its centre: for a tank 30 px wide and
		// tall the offsets come to 30 / 3 - 5 = +5 and 30 / 3 + 12 = +22.
		player.reset((short) (wreck.getPosX() + game.tankSizes[0][size] / 3 - 5), (short) (wreck.getPosY() + game.tankSizes[1][size] / 3 + 12), (byte) 2);
		player.takeDamage((short) 10);
		driveUntil(new Phone() {
			boolean done() throws Exception
			{
				return Phone.get(wreck, "dropKind").equals(Byte.valueOf((byte) 0));
			}
		}, Phone.UP);
		// A new life's tank: health 30 of 40, shell power 3, missile power 10, 5 missiles.
		String[] fields = {"health", "shellPower", "missilePower", "missiles"};
		Object[] values = {Short.valueOf((short) 40), Byte.valueOf((byte) 5), Byte.valueOf((byte) 12), Byte.valueOf((byte) 14)};
		// Drop kinds 1 to 4 pick the matching field and value, so a kind-2 drop expects shellPower
		// to stay at 5.
		assertEquals(values[kind - 1], Phone.get(player, fields[kind - 1]));
		assertFalse(wreck.isAlive());
	}
}
