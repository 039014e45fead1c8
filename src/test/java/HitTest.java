import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HitTest
{
	/** Waits for the frame that takes a life: lives down to the given count and the tank back at full health. */
	private static void awaitLives(final TankCanvas game, final int lives) throws Exception
	{
		new Phone() {
			boolean done() throws Exception
			{
				return Phone.get(game, "lives").equals(Byte.valueOf((byte) lives)) && game.player.getHealth() == 40;
			}
		}.await(lives + " lives");
	}

	@Test
	public void shotsTakeHealthThenLivesThenTheGame() throws Exception
	{
		TankCanvas game = Phone.game();
		PlayerTank player = game.player;
		player.reset((short) 420, (short) 500, (byte) 2);
		// Just after reset the tank lets enemy shots through, so the shot waits until the timer is
		// out.
		Phone.awaitValue(player, "invulnTimer", Short.valueOf((short) 0));

		// An enemy tank's shot, as EnemyTank fires it, coming down onto the tank.
		int free = 0;
		// Takes the first free bullet slot; the loop assumes one is free.
		while (game.bullets[free].isActive()) {
			free++;
		}
		// A downward shot of power 2 from just above the tank: health goes from 40 to 38.
		game.bullets[free].activate(false, (short) 430, (short) 490, (byte) 3, (short) 2, (short) 1, (short) 15);
		Phone.awaitValue(player, "health", Short.valueOf((short) 38));

		// Emptying the health costs one of 10 lives and puts the tank back at its reset point.
		player.takeDamage((short) 38);
		awaitLives(game, 9);
		assertEquals(420, player.getPosX());
		assertEquals(500, player.getPosY());

		// Lives count down to 0 with the game still running; one more loss ends it and shows the
		// menu.
		for (int lives = 8; lives >= 0; lives--) {
			player.takeDamage((short) 40);
			awaitLives(game, lives);
		}
		player.takeDamage((short) 40);
		Phone.menuReady();
	}
}
