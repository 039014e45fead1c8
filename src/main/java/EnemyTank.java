/*
 * Runs one computer-controlled tank. update moves it 2 px per call along headings ranked toward
 * the player, fires at random intervals and turns on a randomized timer, and paint draws the
 * matching frame of its sprite strip. Both read shared state from the singleton canvas: camera,
 * tile map, sizes, bullet pool and player. A tank stays idle until its box touches the camera view
 * widened by 64 px on each side, and it freezes again when it leaves that area. Direction 8 means
 * stopped, with prevDir keeping the facing. After death the wreck may hold a pickup, which update
 * hands to the player on contact and paint draws until it is taken.
 */
import javax.microedition.lcdui.Graphics;

public final class  EnemyTank
{

	/**
	 * Cleared once health falls below zero; from then on update and paint deal only with the
	 * pickup.
	 */
	private boolean alive = false;
	/**
	 * True while the box touches the view widened by 64 px; only then does the tank move, fire or
	 * turn.
	 */
	private boolean inView = false;
	/**
	 * True only while update is working on a live tank, so isUpdating can report an update in
	 * progress.
	 */
	private boolean updating = false;
	/**
	 * Per-step offsets for directions 0..3, laid out as {dx}, {dy}: 0 moves +2 in x, 1 moves -2 in
	 * x, 2 moves -2 in y and 3 moves +2 in y.
	 */
	static final byte dirOffsets[][] = {
		{
			2, -2, 0, 0
		}, {
			0, 0, -2, 2
		}
	};
	/**
	 * Turn order for each straight direction to the player. Row d starts with d, ends with its
	 * opposite and has the two crosswise directions in between, and chooseTurn indexes it by
	 * priority 0..3. Example: a player straight in direction 0 gives 0, then 2, then 3, with 1
	 * last.
	 */
	static final byte turnTable[][] = {
		{
			0, 2, 3, 1
		}, {
			1, 3, 2, 0
		}, {
			2, 1, 0, 3
		}, {
			3, 0, 1, 2
		}
	};
	/**
	 * The tank dies on the update after this drops below zero, so 0 still counts as alive.
	 */
	private short health = 0;
	/**
	 * Direction held before the last stop; it picks the sprite frame while dir is 8.
	 */
	private byte prevDir = 0;
	private byte dir = 0;
	/**
	 * Last moving direction; shots leave this way even while the tank is stopped.
	 */
	private byte lastDir = 0;
	private short posX = 0;
	private short posY = 0;
	private short type = 0;
	private short shotRange = 0;
	private short shotPower = 0;
	private long lastFireTime = 0L;
	private long lastTurnTime = 0L;
	/**
	 * Time of the current update. halt reads it so that a stop restarts the turn timer.
	 */
	private long now = 0L;
	private byte dropKind = 0;
	/**
	 * Set by resolveWallCollision when the tiles ahead block; the next turn then starts from
	 * priority 1 instead of 0.
	 */
	private boolean blocked = false;

	/**
	 * Starts alive, out of view and facing up (2). Both timers start here and are reset again when
	 * the tank first enters the view.
	 */
	public EnemyTank(short tankType, short x, short y)
	{
		alive = true;
		inView = false;
		type = tankType;
		posX = x;
		posY = y;
		dir = 2;
		lastFireTime = System.currentTimeMillis();
		lastTurnTime = System.currentTimeMillis();
		// dropKind ranges 0..4 and is handed to the player as an upgrade kind when the wreck is
		// touched; 0 leaves no pickup.
		dropKind = (byte)(Math.abs(TankCanvas.instance.nextRandom()) % 5);
		// Any type outside 1..6 keeps health, shotRange and shotPower at 0, so it fires harmless
		// shots and dies on the first hit.
		switch(tankType)
		{
		case 1:
		case 2:
		case 3:
			health = 8;
			shotRange = 15;
			shotPower = 2;
			return;

		case 4:
		case 5:
			health = 20;
			shotRange = 20;
			shotPower = 2;
			return;

		case 6:
			health = 250;
			shotRange = 10;
			shotPower = 10;
			return;
		}
	}

	/**
	 * One tick, in this order: death check, view test, overlap stop, firing, turning, then the
	 * step, so a heading chosen this tick is used by the same tick's step.
	 */
	public final void update()
	{
		if(alive)
		{
			// Death is noticed here, not in takeDamage, so a tank pushed below zero counts as
			// alive until its next update.
			if(health < 0)
			{
				alive = false;
				inView = false;
				return;
			}
			updating = true;
			if(dir <= 3)
			{
				lastDir = dir;
			}
			if(!inView)
			{
				// Entering the view only arms the tank. Both timers restart, so the first shot
				// waits the full interval, and nothing moves this tick.
				if(TankCanvas.instance.rectsOverlap(TankCanvas.instance.cameraX - 64, TankCanvas.instance.cameraY - 64, TankCanvas.instance.screenWidth + 128, TankCanvas.instance.screenHeight + 128, posX, posY, TankCanvas.instance.tankSizes[0][type], TankCanvas.instance.tankSizes[1][type]))
				{
					inView = true;
					lastFireTime = System.currentTimeMillis();
					lastTurnTime = System.currentTimeMillis();
				}
			} else
			{
				// Leaving the widened view freezes the tank where it is until it returns.
				if(!TankCanvas.instance.rectsOverlap(TankCanvas.instance.cameraX - 64, TankCanvas.instance.cameraY - 64, TankCanvas.instance.screenWidth + 128, TankCanvas.instance.screenHeight + 128, posX, posY, TankCanvas.instance.tankSizes[0][type], TankCanvas.instance.tankSizes[1][type]))
				{
					inView = false;
					updating = false;
					return;
				}
				if(dir != 8)
				{
					// When the centre distance on each axis is within the sum of the half sizes,
					// the boxes touch, so the tank stops rather than push into the player. At this
					// point halt still sees the previous tick's now.
					if(Math.abs(posX + TankCanvas.instance.tankSizes[0][type] / 2 - (TankCanvas.instance.player.getPosX() + TankCanvas.instance.tankSizes[0][0] / 2)) <= TankCanvas.instance.tankSizes[0][0] / 2 + TankCanvas.instance.tankSizes[0][type] / 2 && Math.abs(posY + TankCanvas.instance.tankSizes[1][type] / 2 - (TankCanvas.instance.player.getPosY() + TankCanvas.instance.tankSizes[1][0] / 2)) <= TankCanvas.instance.tankSizes[1][0] / 2 + TankCanvas.instance.tankSizes[1][type] / 2)
					{
						halt();
					}
				}
				now = System.currentTimeMillis();
				// Type 6 may fire after 500 ms and the others after 2000 ms. Past that, each tick
				// has a 5 in 100 chance (remainders 0..4), so the real wait varies.
				if(now - lastFireTime > (type != 6 ? 2000L : 500L))
				{
					if(Math.abs(TankCanvas.instance.nextRandom() % 100) < 5)
					{
						// Takes the first free slot in the shared pool. If every slot is busy no
						// shot appears, yet lastFireTime still restarts.
						for(int k = 0; k < TankCanvas.instance.bullets.length; k++)
						{
							if(!TankCanvas.instance.bullets[k].isActive())
							{
								TankCanvas.instance.bullets[k].activate(false, (short)TankCanvas.instance.anchorCoord(true, posX, posY, TankCanvas.instance.tankSizes[0][type], TankCanvas.instance.tankSizes[1][type], lastDir), (short)TankCanvas.instance.anchorCoord(false, posX, posY, TankCanvas.instance.tankSizes[0][type], TankCanvas.instance.tankSizes[1][type], lastDir), lastDir, shotPower, type, shotRange);
								break;
							}
						}

						lastFireTime = now;
					}
				}
				// Stops when its centre lines up with the player's within 2 px on either axis
				// while dir is not the coarse direction to the player. Example: centre x values 40
				// and 41 differ by 1, which is under 2.
				if(dir != 8 && (Math.abs(posX + TankCanvas.instance.tankSizes[0][type] / 2 - (TankCanvas.instance.player.getPosX() + TankCanvas.instance.tankSizes[0][0] / 2)) < 2 || Math.abs(posY + TankCanvas.instance.tankSizes[1][type] / 2 - (TankCanvas.instance.player.getPosY() + TankCanvas.instance.tankSizes[1][0] / 2)) < 2) && dir != TankCanvas.instance.coarseDirectionTo(posX + TankCanvas.instance.tankSizes[0][type] / 2, posY + TankCanvas.instance.tankSizes[1][type] / 2, TankCanvas.instance.player.getPosX() + TankCanvas.instance.tankSizes[0][0] / 2, TankCanvas.instance.player.getPosY() + TankCanvas.instance.tankSizes[1][0] / 2))
				{
					if(dir != 8)
					{
						prevDir = dir;
					}
					dir = 8;
				} else
				if(now - lastTurnTime > 600 + Math.abs(TankCanvas.instance.nextRandom() % 600))
				{
					prevDir = dir;
					// After a wall stop the first choice is skipped, so the tank starts from the
					// second entry in turn order.
					if(blocked)
					{
						dir = chooseTurn(1);
						blocked = false;
					} else
					{
						dir = chooseTurn(0);
					}
					// When not aligned, the loop probes the current choice and then priorities
					// 1..3. Each blocked probe steps the tank back 2 px and halts it before the
					// next choice replaces dir. The choice made on the third pass is kept without
					// a probe.
					if(!alignToPlayer())
					{
						for(int j = 1; j < 4; j++)
						{
							resolveWallCollision();
							if(!isBlocked() && !blocked)
							{
								break;
							}
							dir = chooseTurn(j);
						}

					}
					lastTurnTime = now;
				}
				// Objects are checked before the step. Tiles are checked after it, and the step is
				// undone if they block.
				if(dir != 8)
				{
					if(isBlocked())
					{
						halt();
					} else
					{
						blocked = false;
						if(dir < 4)
						{
							posX += dirOffsets[0][dir];
							posY += dirOffsets[1][dir];
						}
						posX = TankCanvas.instance.clamp(posX, (short)0, (short)(TankCanvas.instance.mapWidth * 16 - TankCanvas.instance.tankSizes[0][0]));
						posY = TankCanvas.instance.clamp(posY, (short)0, (short)(TankCanvas.instance.mapHeight * 16 - TankCanvas.instance.tankSizes[0][1]));
						resolveWallCollision();
					}
				}
			}
			updating = false;
		} else
		if(dropKind != 0 && TankCanvas.instance.rectsOverlap(posX + TankCanvas.instance.tankSizes[0][type] / 3, posY + TankCanvas.instance.tankSizes[1][type] / 3, TankCanvas.instance.barrelSizes[0][5], TankCanvas.instance.barrelSizes[1][5], TankCanvas.instance.player.getPosX(), TankCanvas.instance.player.getPosY(), TankCanvas.instance.player.getDirection() <= 1 ? TankCanvas.instance.tankSizes[0][0] : TankCanvas.instance.tankSizes[1][0], TankCanvas.instance.player.getDirection() <= 1 ? TankCanvas.instance.tankSizes[1][0] : TankCanvas.instance.tankSizes[0][0]))
		{
			// The pickup sits a third of the tank's size in from its top-left corner. The player
			// box swaps width and height when its direction is 2 or 3. Clearing dropKind makes the
			// pickup single-use and stops paint from drawing it.
			TankCanvas.instance.player.upgrade(dropKind);
			TankMIDlet.soundPlayer.playClip(2);
			dropKind = 0;
			return;
		}
	}

	/**
	 * Returns true when the player is nearly in line: the boxes overlap across one axis while the
	 * centres are within 4 px on the other. It then takes the first choice toward the player and
	 * sets lastDir at once, so the next shot goes that way.
	 */
	private boolean alignToPlayer()
	{
		if(Math.abs(posX + TankCanvas.instance.tankSizes[0][type] / 2 - (TankCanvas.instance.player.getPosX() + TankCanvas.instance.tankSizes[0][0] / 2)) < TankCanvas.instance.tankSizes[0][0] / 2 + TankCanvas.instance.tankSizes[0][type] / 2 && Math.abs(posY + TankCanvas.instance.tankSizes[1][type] / 2 - (TankCanvas.instance.player.getPosY() + TankCanvas.instance.tankSizes[1][0] / 2)) < 4 || Math.abs(posY + TankCanvas.instance.tankSizes[1][type] / 2 - (TankCanvas.instance.player.getPosY() + TankCanvas.instance.tankSizes[1][0] / 2)) < TankCanvas.instance.tankSizes[1][0] / 2 + TankCanvas.instance.tankSizes[1][type] / 2 && Math.abs(posX + TankCanvas.instance.tankSizes[0][type] / 2 - (TankCanvas.instance.player.getPosX() + TankCanvas.instance.tankSizes[0][0] / 2)) < 4)
		{
			if(dir != 8)
			{
				prevDir = dir;
			}
			dir = chooseTurn(0);
			lastDir = dir;
			return true;
		}
		return false;
	}

	/**
	 * The tank is drawn only when its box touches the actual screen, without the 64 px margin. The
	 * clip shows one frame of a horizontal strip, selected by shifting the image left by frame
	 * times width; the frame is dir, or prevDir while stopped.
	 */
	public final void paint(Graphics g)
	{
		if(alive)
		{
			if(TankCanvas.instance.rectsOverlap(TankCanvas.instance.cameraX, TankCanvas.instance.cameraY, TankCanvas.instance.screenWidth, TankCanvas.instance.screenHeight, posX, posY, TankCanvas.instance.tankSizes[0][type], TankCanvas.instance.tankSizes[1][type]))
			{
				g.setClip(posX - TankCanvas.instance.cameraX, posY - TankCanvas.instance.cameraY, TankCanvas.instance.tankSizes[0][type], TankCanvas.instance.tankSizes[1][type]);
				g.drawImage(TankCanvas.instance.tankImages[type], (posX - TankCanvas.instance.cameraX) - (dir <= 3 ? dir : prevDir) * TankCanvas.instance.tankSizes[0][type], posY - TankCanvas.instance.cameraY, Graphics.TOP | Graphics.LEFT);
			}
		} else
		if(dropKind != 0)
		{
			g.setClip(posX + TankCanvas.instance.tankSizes[0][type] / 3 - TankCanvas.instance.cameraX, posY + TankCanvas.instance.tankSizes[1][type] / 3 - TankCanvas.instance.cameraY, TankCanvas.instance.barrelSizes[0][5], TankCanvas.instance.barrelSizes[1][5]);
			// The pickup strip has one frame per drop kind, so kind 1 draws frame 0.
			g.drawImage(TankCanvas.instance.barrelImages[5], (posX + TankCanvas.instance.tankSizes[0][type] / 3 - TankCanvas.instance.cameraX) - (dropKind - 1) * TankCanvas.instance.barrelSizes[0][5], posY + TankCanvas.instance.tankSizes[1][type] / 3 - TankCanvas.instance.cameraY, Graphics.TOP | Graphics.LEFT);
			return;
		}
	}

	/**
	 * prevDir is copied only from a moving dir, so repeated halts keep the facing. Setting
	 * lastTurnTime delays the next turn by a full 600..1199 ms.
	 */
	private void halt()
	{
		if(dir != 8)
		{
			prevDir = dir;
		}
		dir = 8;
		lastTurnTime = now;
	}

	/**
	 * Probes the two tiles at the leading edge, 4 px in from each side, on the 16 px grid. Example
	 * moving up with posX 20 and posY 30: row (30+4)/16 = 2 and left column (20+4)/16 = 1. If
	 * either tile blocks, the position moves back one step against dir and the tank halts.
	 */
	private synchronized void resolveWallCollision()
	{
		// Reset on every call, so blocked reflects only this probe; dir 8 matches no case and
		// leaves it false.
		blocked = false;
		switch(dir)
		{
		case 2:
		case 3:
		{
			int leftCol = (posX + 4) / 16;
			int rightCol = (posX + TankCanvas.instance.tankSizes[0][type] - 4) / 16;
			int row;
			if(dir == 2)
			{
				row = (posY + 4) / 16;
			} else
			{
				row = (posY + TankCanvas.instance.tankSizes[1][type] - 4) / 16;
			}
			int tileA = TankCanvas.instance.tileMap[row][leftCol];
			int tileB = TankCanvas.instance.tileMap[row][rightCol];
			// ids above tileTypes come in groups of five; reduce them to a group index
			if(tileA > TankCanvas.instance.tileTypes)
			{
				tileA = (tileA - TankCanvas.instance.tileTypes - 1) / 5 + 1;
			}
			if(tileB > TankCanvas.instance.tileTypes)
			{
				tileB = (tileB - TankCanvas.instance.tileTypes - 1) / 5 + 1;
			}
			if(TankCanvas.instance.isTileBlocking(tileA) || TankCanvas.instance.isTileBlocking(tileB))
			{
				blocked = true;
			}
			break;
		}

		case 0:
		case 1:
		{
			int topRow = (posY + 4) / 16;
			int bottomRow = (posY + TankCanvas.instance.tankSizes[1][type] - 4) / 16;
			int col;
			if(dir == 1)
			{
				col = (posX + 4) / 16;
			} else
			{
				col = (posX + TankCanvas.instance.tankSizes[0][type] - 4) / 16;
			}
			int tileA = TankCanvas.instance.tileMap[topRow][col];
			int tileB = TankCanvas.instance.tileMap[bottomRow][col];
			if(tileA > TankCanvas.instance.tileTypes)
			{
				tileA = (tileA - TankCanvas.instance.tileTypes - 1) / 5 + 1;
			}
			if(tileB > TankCanvas.instance.tileTypes)
			{
				tileB = (tileB - TankCanvas.instance.tileTypes - 1) / 5 + 1;
			}
			if(TankCanvas.instance.isTileBlocking(tileA) || TankCanvas.instance.isTileBlocking(tileB))
			{
				blocked = true;
				break;
			}
			break;
		}
		}
		if(blocked)
		{
			// Runs before halt() so dir is still 0..3 here; with dir 8 no probe sets blocked.
			posX -= dirOffsets[0][dir];
			posY -= dirOffsets[1][dir];
			halt();
		}
	}

	/**
	 * The local dir is the coarse direction from this tank's centre to the player's and hides the
	 * field, which stays unchanged. Values 0..3 index turnTable. Any other value goes to
	 * chooseTurnDirection: on 85 of 100 rolls with true when xGap > yGap, and otherwise with true
	 * when xGap < yGap; ties pass false either way.
	 */
	private byte chooseTurn(int priority)
	{
		byte dir = TankCanvas.instance.coarseDirectionTo(posX + TankCanvas.instance.tankSizes[0][type] / 2, posY + TankCanvas.instance.tankSizes[1][type] / 2, TankCanvas.instance.player.getPosX() + TankCanvas.instance.tankSizes[0][0] / 2, TankCanvas.instance.player.getPosY() + TankCanvas.instance.tankSizes[1][0] / 2);
		if(dir <= 3)
		{
			return turnTable[dir][priority];
		}
		int xGap = Math.abs(posX + TankCanvas.instance.tankSizes[0][type] / 2 - (TankCanvas.instance.player.getPosX() + TankCanvas.instance.tankSizes[0][0] / 2));
		int yGap = Math.abs(posY + TankCanvas.instance.tankSizes[1][type] / 2 - (TankCanvas.instance.player.getPosY() + TankCanvas.instance.tankSizes[1][0] / 2));
		if(Math.abs(TankCanvas.instance.nextRandom() % 100) < 85)
		{
			if(xGap > yGap)
			{
				return chooseTurnDirection(true, dir, priority);
			} else
			{
				return chooseTurnDirection(false, dir, priority);
			}
		}
		if(xGap < yGap)
		{
			return chooseTurnDirection(true, dir, priority);
		} else
		{
			return chooseTurnDirection(false, dir, priority);
		}
	}

	/**
	 * For diagonal dir, values above 5 map to vertical 3 and odd values to horizontal 1. The
	 * first choice is on the preferred axis and the last is its opposite; 2 is the fallback.
	 */
	private byte chooseTurnDirection(boolean preferHorizontal, byte dir, int priority)
	{
		if(preferHorizontal)
		{
			switch(priority)
			{
			case 0:
				return (byte) (dir > 5 ? 3 : 2);

			case 1:
				return (byte) (dir % 2 != 0 ? 1 : 0);

			case 2:
				return opposite((byte) (dir % 2 != 0 ? 1 : 0));

			case 3:
				return opposite((byte) (dir > 5 ? 3 : 2));
			}
			return 2;
		}
		switch(priority)
		{
		case 0:
			return (byte) (dir % 2 != 0 ? 1 : 0);

		case 1:
			return (byte) (dir > 5 ? 3 : 2);

		case 2:
			return opposite((byte) (dir > 5 ? 3 : 2));

		case 3:
			return opposite((byte) (dir % 2 != 0 ? 1 : 0));
		}
		return 2;
	}

	private boolean isBlocked()
	{
		// Tests the next step in dir against the player's box, barrels, pickups, units and other
		// tanks. Tiles are left to resolveWallCollision, and the final true is what enemies pass
		// where the player passes false.
		return TankCanvas.instance.isHitInDirection(posX, posY, TankCanvas.instance.tankSizes[0][type], TankCanvas.instance.tankSizes[1][type], TankCanvas.instance.player.getPosX(), TankCanvas.instance.player.getPosY(), TankCanvas.instance.tankSizes[0][0], TankCanvas.instance.tankSizes[1][0], dir) || TankCanvas.instance.hitsBarrel(posX, posY, dir, (byte)type) || TankCanvas.instance.hitsPickup(posX, posY, dir, (byte)type) || TankCanvas.instance.hitsUnit(posX, posY, dir, (byte)type) || TankCanvas.instance.hitsTank(posX, posY, dir, (byte)type, true);
	}

	/**
	 * Any value outside 0..3, such as the stopped value 8, gives 2.
	 */
	private byte opposite(byte direction)
	{
		switch(direction)
		{
		case 0:
			return 1;

		case 1:
			return 0;

		case 2:
			return 3;

		case 3:
			return 2;
		}
		return 2;
	}

	public final boolean isAlive()
	{
		return alive;
	}

	public final boolean isUpdating()
	{
		return updating;
	}

	public final short getPosX()
	{
		return posX;
	}

	public final short getPosY()
	{
		return posY;
	}

	public final short getType()
	{
		return type;
	}

	/**
	 * Only subtracts. Example: type 1 starts at 8, four hits of 2 leave 0, and it is still alive
	 * until a further hit.
	 */
	public final void takeDamage(short damage)
	{
		health -= damage;
	}
}
