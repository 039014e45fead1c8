/*
 * Tests gun emplacements on a held game. Muzzle aim is checked through the private aimFrame,
 * reached by reflection, and shot timing through Phone.shots for kind 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

public class UnitTest
{
	private static TankCanvas game;

	@BeforeClass
	public static void holdAGame() throws Exception
	{
		game = Phone.heldGame();
	}

	@Test
	public void eachMuzzleAimsAtThePlayer() throws Exception
	{
		// The emplacement at (344, 1010), 11x22, aims from (349, 994) and 25 px either side at
		// the player's (x + 10, y + 10), here straight above its centre.
		Unit emplacement = game.units[1];
		game.player.reset((short) 339, (short) 959, (byte) 2);
		Method aimFrame = Unit.class.getDeclaredMethod("aimFrame", new Class[] {int.class});
		aimFrame.setAccessible(true);
		// The left, centre and right muzzles sit 25 px apart, so with the player straight above
		// the centre they aim 4, 2 and 5.
		byte[] directions = {4, 2, 5};
		for (int muzzle = 0; muzzle < 3; muzzle++) {
			assertEquals(Byte.valueOf(directions[muzzle]), aimFrame.invoke(emplacement, new Object[] {Integer.valueOf(muzzle)}));
		}
	}

	@Test
	public void emplacementsWaitThreeSecondsAndTheBigGunFour() throws Exception
	{
		Unit gun = new Unit((short) 400, (short) 1000, (short) 2);
		Unit bigGun = new Unit((short) 400, (short) 1000, (short) 4);
		Object bigGunShot = Phone.get(bigGun, "lastShotTime");
		int shots = Phone.shots(game, 2);
		// A new gun fires no shot in its first 100 updates but fires within 300 updates after 3.1
		// s, while the big gun's last shot time stays unchanged.
		for (int i = 0; i < 100; i++) {
			gun.update();
		}
		assertEquals(shots, Phone.shots(game, 2));

		Thread.sleep(3100);
		for (int i = 0; i < 300 && Phone.shots(game, 2) == shots; i++) {
			gun.update();
		}
		assertTrue(Phone.shots(game, 2) > shots);
		for (int i = 0; i < 300; i++) {
			bigGun.update();
		}
		assertEquals(bigGunShot, Phone.get(bigGun, "lastShotTime"));
	}
}
