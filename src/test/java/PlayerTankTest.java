/*
 * Checks the player tank against one game held for the whole class, so each test begins with reset
 * and undoes any change to the shared tile map. Tests call update directly, with the second flag
 * driving up and the fourth firing a shell, and count shells through Phone.shots.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayerTankTest
{
	private static TankCanvas game;
	private static PlayerTank player;

	@BeforeClass
	public static void holdAGame() throws Exception
	{
		game = Phone.heldGame();
		player = game.player;
	}

	private static void driveUp()
	{
		player.update(false, true, false, false, false, false);
	}

	@Test
	public void pickupsUpgradeStepByStepUpToTheirCaps() throws Exception
	{
		player.reset((short) 420, (short) 500, (byte) 2);
		// Damage of 25 leaves room for the health pickup to raise health back to 40.
		player.takeDamage((short) 25);
		// Kind, then the field it changes and the value after each pickup of that kind.
		byte[] kinds = {2, 2, 2, 2, 3, 3, 3, 1, 4};
		String[] fields = {"shellPower", "shotRange", "rapidFire", "rapidFire", "missilePower", "armorLevel", "armorLevel", "health", "missiles"};
		Object[] values = {Byte.valueOf((byte) 5), Byte.valueOf((byte) 10), Boolean.TRUE, Boolean.TRUE,
			Byte.valueOf((byte) 12), Byte.valueOf((byte) 10), Byte.valueOf((byte) 10), Short.valueOf((short) 40), Byte.valueOf((byte) 14)};
		for (int i = 0; i < kinds.length; i++) {
			player.upgrade(kinds[i]);
			assertEquals(fields[i], values[i], Phone.get(player, fields[i]));
		}
		assertEquals(Byte.valueOf((byte) 5), Phone.get(player, "shellPower"));
		assertEquals(Byte.valueOf((byte) 12), Phone.get(player, "missilePower"));
	}

	@Test
	public void shotsWaitHalfASecondOrLessForRapidShells() throws Exception
	{
		player.reset((short) 420, (short) 500, (byte) 2);
		Thread.sleep(550);
		int shots = Phone.shots(game, 0);
		player.update(false, false, false, true, false, false);
		// This call adds no shell and leaves the 5 missiles in place.
		player.update(true, false, false, false, false, false);
		assertEquals(shots + 1, Phone.shots(game, 0));
		assertEquals(5, player.getMissiles());
		// 400 ms is under the half-second wait, so the next fire adds nothing; once three kind-2
		// pickups turn on rapidFire, the same elapsed time is enough.
		Thread.sleep(400);
		player.update(false, false, false, true, false, false);
		assertEquals(shots + 1, Phone.shots(game, 0));
		player.upgrade((byte) 2);
		player.upgrade((byte) 2);
		player.upgrade((byte) 2);
		player.update(false, false, false, true, false, false);
		assertEquals(shots + 2, Phone.shots(game, 0));
	}

	@Test
	public void obstaclesInTheWayStopTheTank() throws Exception
	{
		// Each place puts the tank 1 px into the near edge of a tree, an enemy tank, a gun
		// emplacement and a crate of stage 1, then below a blocking tile row (7 is tile 2).
		short[][] places = {{286, 69}, {289, 966}, {344, 1009}, {243, 945}, {100, 652}};
		short[] row = game.tileMap[40];
		player.reset((short) 100, (short) 652, (byte) 2);
		driveUp();
		// With the tile open, one update moves the tank up 4 px, from 652 to 648.
		assertEquals(648, player.getPosY());
		try {
			// Tile value 7 blocks the last place; the finally puts back 1 so that later tests on
			// the held game see an open row.
			row[6] = 7;
			for (int i = 0; i < places.length; i++) {
				player.reset(places[i][0], places[i][1], (byte) 2);
				driveUp();
				assertEquals("place " + i, places[i][1], player.getPosY());
			}
		} finally {
			row[6] = 1;
		}
	}

	@Test
	public void theDamageBarFollowsHealthBackUp() throws Exception
	{
		Graphics hud = Image.createImage(128, 128).getGraphics();
		player.reset((short) 420, (short) 500, (byte) 2);
		Phone.awaitValue(game, "lastBarValue", Integer.valueOf(60));
		player.takeDamage((short) 4);
		Phone.awaitValue(game, "lastBarValue", Integer.valueOf(54));
		player.upgrade((byte) 1);
		// One draw after the health pickup sends the bar straight back to 60, while one draw after
		// the next 4 damage moves it only part of the way toward 54.
		game.drawHud(hud);
		assertEquals(Integer.valueOf(60), Phone.get(game, "lastBarValue"));
		player.takeDamage((short) 4);
		game.drawHud(hud);
		int bar = ((Integer) Phone.get(game, "lastBarValue")).intValue();
		assertTrue(bar > 54 && bar < 60);
	}
}
