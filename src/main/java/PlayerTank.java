/*
 * Per-tick player logic. update takes six key flags, may fire a shot from the shared bullet pool,
 * moves 4 px in one direction, clamps to the map, snaps out of blocking tiles and scrolls the
 * camera on the singleton canvas. paint draws the frame for dir from a sprite strip and blinks
 * during the invulnerability countdown. reset must run before first use to set health, ammunition
 * and weapon values, and upgrade raises them one step per pickup kind.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The player's tank. Upgrade levels feed bullet power and range; the camera follows it with a dead
 * zone.
 */
public final class PlayerTank
{

	private short health = 0;
	/**
	 * Counts down once per update from 20; while it is above zero, paint skips even values, so the
	 * tank blinks.
	 */
	private short invulnTimer = 0;
	private short posX = 0;
	private short posY = 0;
	/**
	 * Screen position used by paint, recomputed after the camera moves.
	 */
	private short screenX = 0;
	private short screenY = 0;
	/**
	 * 0 right, 1 left, 2 up, 3 down, matching the moves in update.
	 */
	private byte dir = 2;
	private byte shellPower = 0;
	private byte shotRange = 0;
	private byte missilePower = 0;
	private byte armorLevel = 0;
	private byte missiles = 0;
	private long lastFireTime = 0L;
	private boolean rapidFire = false;

	public PlayerTank()
	{
	}

	/**
	 * Sets full health of 40, five missiles and the base weapon values. The screen position comes
	 * from the camera as it stands now.
	 */
	public final void reset(short x, short y, byte startDir)
	{
		health = 40;
		invulnTimer = 20;
		posX = x;
		posY = y;
		screenX = (short)(posX - TankCanvas.instance.cameraX);
		screenY = (short)(posY - TankCanvas.instance.cameraY);
		dir = startDir;
		missiles = 5;
		shellPower = 3;
		shotRange = 8;
		missilePower = 10;
		armorLevel = 8;
		rapidFire = false;
	}

	public final void update(boolean missile, boolean up, boolean left, boolean shell, boolean right, boolean down)
	{
		if(invulnTimer > 0)
		{
			invulnTimer--;
		}
		long currentTime = System.currentTimeMillis();
		boolean shellShot = false;
		// The missile key launches a counted missile; the shell key fires uncounted shots. The
		// missile key wins when both are held.
		if(missile)
		{
			shellShot = false;
		} else
		if(shell)
		{
			shellShot = true;
		}
		// The 350 ms interval needs rapidFire and the shell key; every other shot waits 500 ms.
		if(currentTime - lastFireTime > (shell && shellShot && rapidFire ? 350 : 500))
		{
			// The missile key does nothing with no missiles left, while shell key shots are
			// unlimited.
			if(missile && missiles > 0 || shell)
			{
				if(!shellShot)
				{
					TankMIDlet.soundPlayer.playClip(0);
					// Counted even if no free bullet slot is found below, and lastFireTime
					// restarts as well.
					missiles--;
				} else
				{
					TankMIDlet.soundPlayer.playClip(4);
				}
				for(int i = 0; i < TankCanvas.instance.bullets.length; i++)
				{
					if(!TankCanvas.instance.bullets[i].isActive())
					{
						// Each kind of shot carries its own power and both use shotRange; type 0
						// marks the owner as the player.
						TankCanvas.instance.bullets[i].activate(shellShot, (short)TankCanvas.instance.anchorCoord(true, posX, posY, TankCanvas.instance.tankSizes[0][0], TankCanvas.instance.tankSizes[1][0], dir), (short)TankCanvas.instance.anchorCoord(false, posX, posY, TankCanvas.instance.tankSizes[0][0], TankCanvas.instance.tankSizes[1][0], dir), dir, (shellShot ? shellPower : missilePower), (short)0, shotRange);
						break;
					}
				}

				lastFireTime = currentTime;
			}
		}
		// Only one key moves per tick, in the order up, left, right, down. The facing changes even
		// when the move is refused.
		if(up)
		{
			dir = 2;
			// canMove checks objects only; tile walls are handled after the move by alignToTile.
			if(canMove())
			{
				posY -= 4;
			}
		} else
		if(left)
		{
			dir = 1;
			if(canMove())
			{
				posX -= 4;
			}
		} else
		if(right)
		{
			dir = 0;
			if(canMove())
			{
				posX += 4;
			}
		} else
		if(down)
		{
			dir = 3;
			if(canMove())
			{
				posY += 4;
			}
		} else
		{
			// With no direction key, the position and the camera stay as they are.
			return;
		}
		posX = TankCanvas.instance.clamp(posX, (short)0, (short)(TankCanvas.instance.mapWidth * 16 - TankCanvas.instance.tankSizes[0][0]));
		posY = TankCanvas.instance.clamp(posY, (short)0, (short)(TankCanvas.instance.mapHeight * 16 - TankCanvas.instance.tankSizes[0][1]));
		alignToTile();
		screenX = (short)(posX - TankCanvas.instance.cameraX);
		screenY = (short)(posY - TankCanvas.instance.cameraY);
		// While the screen position stays within 42..66, the camera does not move. Outside that
		// range it shifts by the overshoot, bounded by 0 and by map size minus screen size.
		// Example: screenY 38 moves cameraY up by 4.
		if(screenY < 42)
		{
			TankCanvas.instance.cameraY = TankCanvas.instance.cameraY - (42 - screenY) > 0 ? TankCanvas.instance.cameraY - (42 - screenY) : 0;
		} else
		if(screenY > 66 && TankCanvas.instance.cameraY != TankCanvas.instance.mapHeight * 16 - TankCanvas.instance.screenHeight)
		{
			TankCanvas.instance.cameraY = TankCanvas.instance.cameraY + (screenY - 66) < TankCanvas.instance.mapHeight * 16 - TankCanvas.instance.screenHeight ? TankCanvas.instance.cameraY + (screenY - 66) : TankCanvas.instance.mapHeight * 16 - TankCanvas.instance.screenHeight;
		}
		if(screenX < 42)
		{
			TankCanvas.instance.cameraX = TankCanvas.instance.cameraX - (42 - screenX) > 0 ? TankCanvas.instance.cameraX - (42 - screenX) : 0;
		} else
		if(screenX > 66 && TankCanvas.instance.cameraX != TankCanvas.instance.mapWidth * 16 - TankCanvas.instance.screenWidth)
		{
			TankCanvas.instance.cameraX = TankCanvas.instance.cameraX + (screenX - 66) < TankCanvas.instance.mapWidth * 16 - TankCanvas.instance.screenWidth ? TankCanvas.instance.cameraX + (screenX - 66) : TankCanvas.instance.mapWidth * 16 - TankCanvas.instance.screenWidth;
		}
		// Recomputed because the camera may have just moved.
		screenX = (short)(posX - TankCanvas.instance.cameraX);
		screenY = (short)(posY - TankCanvas.instance.cameraY);
	}

	private boolean canMove()
	{
		return !TankCanvas.instance.hitsBarrel(posX, posY, dir, (byte)0) && !TankCanvas.instance.hitsPickup(posX, posY, dir, (byte)0) && !TankCanvas.instance.hitsUnit(posX, posY, dir, (byte)0) && !TankCanvas.instance.hitsTank(posX, posY, dir, (byte)0, false);
	}

	/**
	 * Probes the two leading-edge tiles 4 px in from each side, and if one blocks, snaps the tank
	 * back so the probe point leaves that tile. Example moving up: posY 26 gives row (26+4)/16 =
	 * 1; if that row blocks, posY becomes 2*16-4 = 28, and (28+4)/16 = 2 lands in the next row.
	 */
	private void alignToTile()
	{
		switch(dir)
		{
		case 2:
		case 3:
		{
			int leftCol = (posX + 4) / 16;
			int rightCol = (posX + TankCanvas.instance.tankSizes[0][0] - 4) / 16;
			int row;
			if(dir == 2)
			{
				row = (posY + 4) / 16;
			} else
			{
				row = (posY + TankCanvas.instance.tankSizes[1][0] - 4) / 16;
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
				if(dir == 2)
				{
					posY = (short)((row + 1) * 16 - 4);
					return;
				}
				posY = (short)(row * 16 - TankCanvas.instance.tankSizes[0][1] + 3);
				return;
			}
			break;
		}

		case 0:
		case 1:
		{
			int topRow = (posY + 4) / 16;
			int bottomRow = (posY + TankCanvas.instance.tankSizes[1][0] - 4) / 16;
			int col;
			if(dir == 1)
			{
				col = (posX + 4) / 16;
			} else
			{
				col = (posX + TankCanvas.instance.tankSizes[0][0] - 4) / 16;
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
				if(dir == 1)
				{
					// Same as the up case: the left probe at posX+4 lands exactly on the column's
					// right boundary.
					posX = (short)((col + 1) * 16 - 4);
					return;
				}
				posX = (short)(col * 16 - TankCanvas.instance.tankSizes[0][0] + 3);
				return;
			}
			break;
		}
		}
	}

	public final void paint(Graphics g)
	{
		// With 20 left the tank shows on 19, 17 and so on, and stays visible from 0. The offset
		// dir times width picks frame dir from the strip.
		if(invulnTimer > 0 && invulnTimer % 2 == 0)
		{
			return;
		}
		g.setClip(screenX, screenY, TankCanvas.instance.tankSizes[0][0], TankCanvas.instance.tankSizes[1][0]);
		g.drawImage(TankCanvas.instance.tankImages[0], screenX - dir * TankCanvas.instance.tankSizes[0][0], screenY, Graphics.TOP | Graphics.LEFT);
	}

	public final byte getMissiles()
	{
		return missiles;
	}

	public final short getHealth()
	{
		return health;
	}

	public final short getPosX()
	{
		return posX;
	}

	public final short getPosY()
	{
		return posY;
	}

	public final short getInvulnTimer()
	{
		return invulnTimer;
	}

	public final byte getDirection()
	{
		return dir;
	}

	public final void takeDamage(short damage)
	{
		// No floor and no check of invulnTimer here, so health may go negative.
		health -= damage;
	}

	/**
	 * Kind 1 refills health to the reset value of 40, and kind 4 adds nine missiles. Kinds 2 and 3
	 * advance fixed chains and stop changing once those end, and 0 or any unlisted kind does
	 * nothing.
	 */
	public final void upgrade(byte upgradeType)
	{
		switch(upgradeType)
		{
		case 1:
			health = 40;
			break;

		case 2:
			// Shell power 3 goes to 5, then shot range 8 goes to 10, then rapid fire.
			if(shellPower == 3)
			{
				shellPower += 2;
			} else
			if(shellPower == 5 && shotRange == 8)
			{
				shotRange += 2;
			} else
			if(shellPower == 5 && shotRange == 10)
			{
				rapidFire = true;
			}
			break;

		case 3:
			// Missile power goes from 10 to 12, then armorLevel from 8 to 10.
			if(missilePower == 10)
			{
				missilePower += 2;
			} else
			if(missilePower == 12 && armorLevel == 8)
			{
				armorLevel += 2;
			}
			break;

		case 4:
			missiles += 9;
			break;
		}
	}
}
