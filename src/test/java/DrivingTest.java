import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DrivingTest
{
	@Test
	public void theKeysMoveAndTurnTheTankAndTheCameraFollows() throws Exception
	{
		final TankCanvas game = Phone.game();
		final PlayerTank player = game.player;
		// Open ground in the middle of stage 1, away from the camera, which the first step brings along.
		player.reset((short) 420, (short) 500, (byte) 0);
		int[] keys = {Phone.UP, '2', Phone.LEFT, '4', Phone.RIGHT, '6', Phone.DOWN, '8'};
		// Each arrow key and its digit share one direction: 0 right, 1 left, 2 up, 3 down.
		int[] directions = {2, 2, 1, 1, 0, 0, 3, 3};
		// Indexed by direction, so key6Down goes with right and key8Down with down.
		final String[] flags = {"key6Down", "key4Down", "key2Down", "key8Down"};
		for (int i = 0; i < keys.length; i++) {
			final int direction = directions[i];
			final int x = player.getPosX();
			final int y = player.getPosY();
			Phone.press(keys[i]);
			new Phone() {
				boolean done()
				{
					return player.getPosX() != x || player.getPosY() != y;
				}
			}.await("the tank to move");
			// Held keys drive on each frame until released; the step is read once the key is up.
			Phone.awaitValue(game, flags[direction], Boolean.FALSE);
			// Only one axis changes per step, so summing both gives the signed move.
			int step = player.getPosX() - x + player.getPosY() - y;
			int[] unit = {4, -4, -4, 4};
			assertEquals(direction, player.getDirection());
			assertEquals(0, step % 4);
			// Dividing by the direction's unit makes the quotient positive only if the tank went
			// the way it faces.
			assertTrue(step / unit[direction] > 0);
			int screenX = player.getPosX() - game.cameraX;
			int screenY = player.getPosY() - game.cameraY;
			// The camera keeps the tank inside this 42 to 66 box on screen.
			assertTrue(screenX >= 42 && screenX <= 66 && screenY >= 42 && screenY <= 66);
		}

		// A key's own step waits while the game loop steps the sprites.
		final int y = player.getPosY();
		synchronized (game) {
			Phone.press(Phone.UP);
			Thread.sleep(300);
			// Still facing down from the last key, '8', because the press waits for the monitor.
			assertEquals(3, player.getDirection());
			assertEquals(y, player.getPosY());
		}
		new Phone() {
			boolean done()
			{
				return player.getPosY() < y;
			}
		}.await("the tank to move up");
	}
}
