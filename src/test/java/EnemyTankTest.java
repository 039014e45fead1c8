import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

public class EnemyTankTest
{
	private static TankCanvas game;

	@BeforeClass
	public static void holdAGame() throws Exception
	{
		game = Phone.heldGame();
	}

	@Test
	public void turnsRankHeadingsTowardThePlayer() throws Exception
	{
		// The tank at (98, 76), 20x18, has its centre at (108, 85); the player's is 10 and 9 in.
		EnemyTank tank = game.enemyTanks[12];
		// chooseTurn is private, so it is reached by reflection; priority 0 asks for the best
		// turn, 3 for the worst.
		Method chooseTurn = EnemyTank.class.getDeclaredMethod("chooseTurn", new Class[] {int.class});
		chooseTurn.setAccessible(true);
		// Player right, above, and up-right with equal gaps: best first, the way back last.
		short[][] players = {{200, 76}, {98, 0}, {148, 26}};
		// Direction codes are 0 right, 1 left, 2 up, 3 down. Equal gaps rank the horizontal turn
		// first, so up-right ranks like plain right.
		byte[][] turns = {{0, 2, 3, 1}, {2, 1, 0, 3}, {0, 2, 3, 1}};
		for (int i = 0; i < players.length; i++) {
			game.player.reset(players[i][0], players[i][1], (byte) 2);
			for (int priority = 0; priority < 4; priority++) {
				assertEquals(Byte.valueOf(turns[i][priority]), chooseTurn.invoke(tank, new Object[] {Integer.valueOf(priority)}));
			}
		}
	}

	@Test
	public void aBlockingTileStopsTheTankWhereItWas() throws Exception
	{
		EnemyTank tank = game.enemyTanks[0];
		game.player.reset((short) 420, (short) 500, (byte) 2);
		// The camera is moved near tank 0, which sits at y 947.
		game.cameraX = 200;
		game.cameraY = 900;
		short[] row = game.tileMap[59];
		try {
			// The first update brings the tank into play; the next drives it up 2 px.
			tank.update();
			tank.update();
			assertEquals(947, tank.getPosY());
			// Row 59 spans y 944 to 959; 7 is stage 1's tile 2, which blocks.
			row[18] = 7;
			tank.update();
			assertEquals(947, tank.getPosY());
			assertEquals(Byte.valueOf((byte) 8), Phone.get(tank, "dir"));
		} finally {
			// The held game is shared by this class's tests, so the map is put back.
			row[18] = 1;
		}
	}
}
