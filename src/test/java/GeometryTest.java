/*
 * Holds a new game still and calls TankCanvas's geometry helpers directly: box overlap, hits on a
 * facing edge, eight-way direction to a target, clamping, tile lookup and anchor points on a box.
 * The held game is shared by every test in the class, so tests that write into the tile map put
 * the old cells back in a finally block.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class GeometryTest
{
	private static TankCanvas game;

	@BeforeClass
	public static void holdAGame() throws Exception
	{
		game = Phone.heldGame();
	}

	@Test
	public void boxesThatOnlyShareAnEdgeDoNotOverlap()
	{
		// Boxes 10 wide at x 0 and x 10 meet on the line x 10 but share no pixel; moving the
		// second box to (9, 9) gives a 1 px overlap.
		assertFalse(game.rectsOverlap(0, 0, 10, 10, 10, 0, 10, 10));
		assertFalse(game.rectsOverlap(0, 0, 10, 10, 0, 10, 10, 10));
		assertTrue(game.rectsOverlap(0, 0, 10, 10, 9, 9, 10, 10));
	}

	@Test
	public void aHitCountsOnlyOnTheFacingEdge()
	{
		// The mover at (10, 10) 10x10 overlaps a box by 2 px on each side in turn.
		int[][] boxes = {{18, 10}, {2, 10}, {10, 2}, {10, 18}};
		// Directions 0 to 3 are right, left, up and down, in the same order as the boxes; each
		// entry is the reverse heading, which must not count as a hit.
		byte[] opposite = {1, 0, 3, 2};
		for (byte direction = 0; direction < 4; direction++) {
			int x = boxes[direction][0];
			int y = boxes[direction][1];
			assertTrue(game.isHitInDirection(10, 10, 10, 10, x, y, 10, 10, direction));
			assertFalse(game.isHitInDirection(10, 10, 10, 10, x, y, 10, 10, opposite[direction]));
		}
		// A box starting at x 20 only touches the mover's right edge at x 20, so even facing right
		// there is no hit.
		assertFalse(game.isHitInDirection(10, 10, 10, 10, 20, 10, 10, 10, (byte) 0));
	}

	@Test
	public void directionToSplitsTheCircleIntoEightSectors()
	{
		// Targets right, left, up, down, up-right, up-left, down-right, down-left of (50, 50).
		int[][] targets = {{90, 52}, {10, 48}, {52, 10}, {48, 90}, {90, 10}, {10, 10}, {90, 90}, {10, 90}};
		for (byte direction = 0; direction < 8; direction++) {
			assertEquals(direction, game.directionTo(50, 50, targets[direction][0], targets[direction][1]));
		}
		// A target straight above or below falls in the plain up or down sector, not a diagonal.
		assertEquals(2, game.directionTo(50, 50, 50, 10));
		assertEquals(3, game.directionTo(50, 50, 50, 90));
	}

	@Test
	public void coarseDirectionToCountsUnderTwoPixelsAsInLine()
	{
		int[][] targets = {{90, 51}, {10, 49}, {51, 10}, {49, 90}, {90, 10}, {10, 10}, {90, 90}, {10, 90}};
		for (byte direction = 0; direction < 8; direction++) {
			assertEquals(direction, game.coarseDirectionTo(50, 50, targets[direction][0], targets[direction][1]));
		}
		// A 2 px offset no longer counts as in line: (90, 48) lies up and to the right, direction
		// 4.
		assertEquals(4, game.coarseDirectionTo(50, 50, 90, 48));
	}

	@Test
	public void clampKeepsAValueWithinItsBounds()
	{
		assertEquals(0, game.clamp((short) -5, (short) 0, (short) 10));
		assertEquals(10, game.clamp((short) 15, (short) 0, (short) 10));
		assertEquals(7, game.clamp((short) 7, (short) 0, (short) 10));
	}

	@Test
	public void tileAtFoldsTransformedTilesAndReadsTheEdgeOffTheMap()
	{
		// Stage 1 has one tile type, so values 2..6 are tile 1 turned or flipped, and 7 is tile 2.
		short[] top = game.tileMap[0];
		short[] bottom = game.tileMap[game.mapHeight - 1];
		try {
			top[0] = 6;
			bottom[game.mapWidth - 1] = 7;
			// The top-left cell holds 6, a transformed tile 1, so it folds back to 1.
			assertEquals(1, game.tileAt(5, 5));
			// A point far past the bottom-right corner reads the bottom-right cell, set to 7,
			// which gives tile 2.
			assertEquals(2, game.tileAt(5000, 5000));
			top[0] = 7;
			// A point above and left of the map reads the top-left cell, now 7.
			assertEquals(2, game.tileAt(-40, -40));
		} finally {
			top[0] = 1;
			bottom[game.mapWidth - 1] = 1;
		}
	}

	@Test
	public void anchorCoordPicksAPointOnTheBoxPerMode()
	{
		// Box at (100, 200), 20x10: right and left middles, top and bottom centres, then corners less 3.
		int[][] points = {{120, 202}, {100, 202}, {110, 200}, {110, 210}, {120, 197}, {100, 197}, {120, 207}, {100, 207}, {100, 200}};
		for (byte mode = 0; mode < points.length; mode++) {
			assertEquals(points[mode][0], game.anchorCoord(true, (short) 100, (short) 200, (byte) 20, (byte) 10, mode));
			assertEquals(points[mode][1], game.anchorCoord(false, (short) 100, (short) 200, (byte) 20, (byte) 10, mode));
		}
	}
}
