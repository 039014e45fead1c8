/*
 * Runs one attack at a time as up to three projectile slots: activate picks a behaviour from the
 * shooter and preset, update advances it each tick, and render draws it. The behaviour is held in
 * state, which is also the bullet image index: 8 is a chaining bullet, 0–1 a three-bullet spread,
 * 2–3 a single straight shot, and 4–7 a single shot that flips between two frames. A slot ends on
 * its step limit, on leaving the stage's base tile, or on a hit, and then shows an explosion
 * counted by animationOffset until the whole move goes inactive. Collision and drawing use the
 * shared TankCanvas.instance tables and camera.
 */
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

// A class that controls most attacks in the game.
public final class MoveController
{
	// The active state of the move.
	private boolean active = false;
	
	// Boolean arrays to determine if a bullet sprite in a particular slot is in use.
	private boolean[] slotUsed = new boolean[3];
	
	// Arrays to hold information about a bullet sprite.
	private short[][] positions = new short[2][3];
	/**
	 * maxSteps is the tick limit set from duration; stepCount is compared to it by exact equality,
	 * so a move ends on its count only when the count reaches that value.
	 */
	private short maxSteps = 0, stepCount = 0;
	/**
	 * mode holds the preset and picks the collision targets in update: 0 hits enemies, units and
	 * pickups, and anything else hits the player.
	 */
	private short mode = 0;
	/**
	 * Live x (row 0) and y (row 1) of each slot. These are the positions that update moves and
	 * tests and that render draws.
	 */
	private short[][] shadowPositions = new short[2][3];
	
	// State of the move, direction of the move, and the frame of the move.
	private boolean chaining = false;
	/**
	 * state is also the index into bulletImages, and state / 2 picks the column of bulletSizes
	 * used for hit boxes (8 gives column 4). frame indexes TankCanvas.transforms.
	 */
	private byte direction = 0, state = 0, frame = 0;
	
	// The animation type of the move.
	private byte animation;
	
	// Animation timing offsets for the move.
	private byte[] animationOffset = new byte[3];
	
	// Power of the attack.
	private short power = 0;
	
	/**
	 * activates the attack move.
	 * @param isPlayer Whether the attack was issued by the player.
	 * @param posX The attack's starting posX.
	 * @param posY The attack's starting posY.
	 * @param direction The attack's direction.
	 * @param powerLevel The power of the attack.
	 * @param movePreset The id of the moves preset.
	 * @param duration The amount of time that the move will be alive.
	 */
	public final void activate(boolean isPlayer, short posX, short posY, byte direction, short powerLevel, short movePreset, short duration)
	{
		// Every field the later code reads is reset here, so a controller can be reused for a new
		// shot once the old one is inactive.
		active = true;
		maxSteps = duration;
		power = powerLevel;
		chaining = isPlayer;
		mode = movePreset;
		stepCount = 0;
		this.direction = direction;
		
		// -1 means no explosion is playing. Resetting it stops a dead slot of the last shot from
		// drawing here.
		for(int i = 0; i < animationOffset.length; i++)
		{
			animationOffset[i] = -1;
		}
		
		if(!isPlayer)
		{
			switch(mode)
			{
				case 0 :
					// Enemy preset 0 flips between two frames (states 4–7) and explodes with
					// explosion image 1. It still counts as mode 0 for collision.
					setOriginDelayed(posX, posY);
	                animation = 1;
					break;
				case 1 :
				case 2 :
				case 3 :
					setOrigin(posX, posY);
					break;
				case 4 :
				case 5 :
					setOrigin(posX, posY);
					// Enemy presets 4 and 5 force chaining, so they leave a three-bullet trail
					// even though an enemy fired them.
					chaining = true;
					break;
				case 6 :
					// Enemy preset 6 is set up the same way as the player's preset 0: a single
					// state-3 shot with explosion image 0.
					slotUsed[0] = true;
					positions[0][0] = posX;
					positions[1][0] = posY;
					shadowPositions[0][0] = posX;
			        shadowPositions[1][0] = posY;
			        state = 3;
			        setDirection(direction);
			        animation = 0;
					break;
			}
		}
		else
		{
			switch(mode)
			{
				case 0 :
					slotUsed[0] = true;
					positions[0][0] = posX;
					positions[1][0] = posY;
					shadowPositions[0][0] = posX;
			        shadowPositions[1][0] = posY;
			        state = 3;
			        setDirection(direction);
			        animation = 0;
					break;
				case 1 :
				case 2 :
					// Player presets 1 and 2 chain because chaining was set from isPlayer above.
					setOrigin(posX, posY);
					break;
				case 3 :
					// All three slots start at once, each shifted from the tank's edge by
					// direction, and they then move in parallel.
					for(int i = 0; i < slotUsed.length; i++)
					{
						slotUsed[i] = true;
						// Rows 0-2 of edgeOffsets give each bullet's x offset and rows 3-5 its y
						// offset, per direction.
						positions[0][i] = (short) (posX + TankCanvas.edgeOffsets[i][direction]);
						positions[1][i] = (short) (posY + TankCanvas.edgeOffsets[i + 3][direction]);
						shadowPositions[0][i] = positions[0][i];
						shadowPositions[1][i] = positions[1][i];
					}
					
					// Directions above 3 use bullet image 1 instead of 0. The same split shows up
					// in setOriginDelayed (6/7 against 4/5).
					if(direction > 3)
					{
						state = 1;
					}
					else
					{
						state = 0;
					}
					
					setDirection(direction);
					animation = 2;
					break;
				case 4 :
					// Player preset 4 uses the flipping states with explosion image 3. Being a
					// nonzero mode, it tests against the player and plays a shorter 3-step
					// explosion.
					setOriginDelayed(posX, posY);
	                animation = 3;
					break;
			}
		}
	}
	
	/**
	 * Sets the double bullet movepreset.
	 * @param posX The posX to set it at.
	 * @param posY The posY to set it at.
	 */
	private void setOrigin(short posX, short posY)
	{
		slotUsed[0] = true;
        positions[0][0] = posX;
        positions[1][0] = posY;
        shadowPositions[0][0] = posX;
        shadowPositions[1][0] = posY;
        // State 8 keeps frame 0, so chained bullets are always drawn with transforms[0], whatever
        // their direction. It never calls setDirection and never draws an explosion.
        state = 8;
        frame = 0;
	}
	
	/*
	 * Sets the double bullet movepreset with two animation steps to show sequential sprite look.
	 * @param posX The posX to set it at.
	 * @param posY The posY to set it at.
	 */
	private void setOriginDelayed(short posX, short posY)
	{
		slotUsed[0] = true;
        positions[0][0] = posX;
        positions[1][0] = posY;
        shadowPositions[0][0] = posX;
        shadowPositions[1][0] = posY;
        
		// The starting state is the first of a two-frame pair. update then moves it back and forth
		// within 4–5 or within 6–7.
		if(direction > 3)
		{
			state = 6;
		}
		else
		{
			state = 4;
		}
		
		setDirection(direction);
	}
	
	/**
	 * Sets the rendering direction of a bullet sprite.
	 * @param dir The direction to set.
	 */
	private void setDirection(byte dir)
	{
		// Maps the 8 directions to a transform index. Directions 4 and 5 reuse the frames of 0 and
		// 1, and a value outside 0–7 leaves frame as it was.
		switch(dir)
		{
			case 0:
				frame = 1;
				break;
	
			case 1:
				frame = 0;
				break;
	
			case 2:
				frame = 5;
				break;
	
			case 3:
				frame = 3;
				break;
				
			case 4 :
				frame = 1;
				break;
		
			case 5 :
				frame = 0;
				break;
		
			case 6 :
				frame = 4;
				break;
		
			case 7 :
				frame = 2;
				break;
		}
	}
	
	/**
	 * Updates the movecontroller and any attack move. Also handles attack/obstacle collision.
	 */
	public final void update()
	{
		if(!active)
		{
			return;
		}
		
		// Handles double bullet movepreset movement.
		if(state == 8)
		{
			// The chain is cleared as a whole: reaching the step limit, or any one live slot being
			// on a tile other than the stage's first code, ends every slot at once.
			stepCount++;
			if(stepCount == maxSteps)
			{
				active = false;
				
				for(int i = 0; i < slotUsed.length; i++)
				{
					slotUsed[i] = false;
				}
				
				return;
			}
			
			// The tile test runs before this tick's movement, so a slot is tested at the spot it
			// reached on the last tick.
			for(int i = 0; i < shadowPositions[0].length; i++)
			{
		    	if(slotUsed[i] && TankCanvas.instance.tileAt(shadowPositions[0][i], shadowPositions[1][i]) != TankCanvas.instance.stageCodes[TankCanvas.instance.stage - 1][0])
		    	{
		    		for(int j = 0; j < slotUsed.length; j++)
		    		{
		    			slotUsed[j] = false;
		    		}
		    	
		    		active = false;
		    		
		    		return;
		    	}
		    }
			
			// The chain fills one slot per tick, and only slots already in flight move. Tick 1:
			// slot 1 takes slot 0's spot P and slot 0 goes to P+d. Tick 2: slot 2 takes slot 1's
			// spot P, and slots 0 and 1 go to P+2d and P+d. From then on all three move by d and
			// stay d apart.
			if(chaining && !slotUsed[1])
			{
				slotUsed[1] = true;
				positions[0][1] = shadowPositions[0][0];
				positions[1][1] = shadowPositions[1][0];
				shadowPositions[0][1] = positions[0][1];
				shadowPositions[1][1] = positions[1][1];
				shadowPositions[0][0] += TankCanvas.directionOffsets[0][direction];
				shadowPositions[1][0] += TankCanvas.directionOffsets[1][direction];
			}
			else if(chaining && !slotUsed[2])
			{
				slotUsed[2] = true;
				positions[0][2] = shadowPositions[0][1];
				positions[1][2] = shadowPositions[1][1];
				shadowPositions[0][2] = positions[0][2];
				shadowPositions[1][2] = positions[1][2];
				
				for(int i = 0; i < slotUsed.length - 1; i++)
				{
					shadowPositions[0][i] += TankCanvas.directionOffsets[0][direction];
		            shadowPositions[1][i] += TankCanvas.directionOffsets[1][direction];
				}
			}
			else
			{
				// Without chaining only slot 0 is ever set, so this moves a single bullet one step
				// per tick.
				for(int i = 0; i < slotUsed.length; i++)
				{
					if(slotUsed[i])
					{
						shadowPositions[0][i] += TankCanvas.directionOffsets[0][direction];
			            shadowPositions[1][i] += TankCanvas.directionOffsets[1][direction];
					}
				}
			}
		}
		else if(state == 0 || state == 1)
		{
			stepCount++;
			
	        if(stepCount == maxSteps)
	        {
	        	// At the step limit every slot dies at once and starts its explosion from -1. The
	        	// loop below then raises each to 0 on this same tick.
	        	for(int i = 0; i < slotUsed.length; i++)
				{
					slotUsed[i] =false;
					animationOffset[i] = -1;
				}
	        }
	        
	        
	        for(int i = 0; i < shadowPositions[0].length; i++)
			{
	        	if(slotUsed[i] && TankCanvas.instance.tileAt(shadowPositions[0][i],
		                shadowPositions[1][i]) != TankCanvas.instance.stageCodes[TankCanvas.instance.stage - 1][0])
		        {
		        	slotUsed[i] = false;
		        	animationOffset[i] = -1;
		        }
			}
	        
	        // Each dead slot counts its explosion up from -1 to 6, one per tick. A slot counts as
	        // finished only at 6, so the move ends after all three have played out. Because
	        // slotDead is checked inside the loop, the move can only end at the third slot.
	        int slotDead = 0;
	        
	        for(int i = 0; i < slotUsed.length; i++)
	        {
	        	if(!slotUsed[i] && animationOffset[i] < 6)
        		{
        			animationOffset[i]++;
        		}

	        	if(!slotUsed[i] && animationOffset[i] >= 6)
        		{
        			slotDead++;
        		}
	        	
	        	if(slotDead == slotUsed.length)
                {
                    active = false;

                    return;
                }
        	}
	        
	        for(int i = 0; i < slotUsed.length; i++)
			{
				if(slotUsed[i])
				{
			        // Live spread bullets move two direction steps per tick.
			        shadowPositions[0][i] += TankCanvas.directionOffsets[0][direction] * 2;
			        shadowPositions[1][i] += TankCanvas.directionOffsets[1][direction] * 2;
				}
			}
		}
		
		else if(state == 2 || state == 3)
		{
			// The pre-increment counts a tick only while the bullet is live. Reaching the limit
			// starts the explosion and returns, which skips this tick's hit tests.
			if(slotUsed[0] && ++stepCount == maxSteps)
	        {
	        	slotUsed[0] = false;
	        	animationOffset[0] = -1;
	        	
	        	return;
	        }
			
			if(slotUsed[0])
			{
		        shadowPositions[0][0] += TankCanvas.directionOffsets[0][direction] * 2;
		        shadowPositions[1][0] += TankCanvas.directionOffsets[1][direction] * 2;
			}
	        
	        // The wall test comes after the move, so a bullet that reaches a blocking tile
	        // explodes there on the same tick.
	        if(slotUsed[0] && TankCanvas.instance.tileAt(shadowPositions[0][0],
	                shadowPositions[1][0]) != TankCanvas.instance.stageCodes[TankCanvas.instance.stage - 1][0])
	        {
	        	slotUsed[0] = false;
	        	animationOffset[0] = -1;
	        }
	        
	        // The explosion runs offsets 0 to 5. The tick after it reaches 5, the move goes
	        // inactive.
	        if(!slotUsed[0] && animationOffset[0] < 5)
        	{
        		animationOffset[0]++;
        	}
	        else if(!slotUsed[0] && animationOffset[0] >= 5)
        	{
		        active = false;
	        	
	        	return;
        	}
		}
		else if(state >= 4 && state <= 7)
		{
			if(slotUsed[0])
			{
				stepCount++;
				
				if(stepCount == maxSteps)
				{
					slotUsed[0] = false;
					animationOffset[0] = -1;
					
					return;
				}
				else
				{
					shadowPositions[0][0] += TankCanvas.directionOffsets[0][direction] * 2;
					shadowPositions[1][0] += TankCanvas.directionOffsets[1][direction] * 2;
				}
			}
	        
			// Keeps state inside its pair. For example, 4 becomes 5, stays (5-4)%2+4 = 5, and the
			// next tick 5 becomes 6, then (6-4)%2+4 = 4. The pair 6/7 works the same way.
			if(state < 6)
			{
				state++;
				state = (byte) (((state - 4) % 2) + 4);
			}
			else
			{
				state++;
				state = (byte) (((state - 6) % 2) + 6);
			}
			
			if(slotUsed[0] && TankCanvas.instance.tileAt(shadowPositions[0][0],
	                shadowPositions[1][0]) != TankCanvas.instance.stageCodes[TankCanvas.instance.stage - 1][0])
	        {
	        	slotUsed[0] = false;
	        	animationOffset[0] = -1;
	        }
			
			// Enemy preset 0 plays its explosion to offset 6, and player preset 4 only to offset
			// 3.
			if(!slotUsed[0] && animationOffset[0] < (mode == 0 ? 6 : 3))
	        {
	        	animationOffset[0]++;
	        }
	        else if(!slotUsed[0] && animationOffset[0] >= (mode == 0 ? 6 : 3))
	        {
	        	active = false;
	        	
	        	return;
	        }
		}
		
		// Mode 0 is checked against enemy tanks, units and pickups, and any other mode against the
		// player. Enemy preset 0 and player preset 0 both take this branch.
		if(mode == 0)
		{
			// Only slot 0 is tested here, because modes 0 only ever use that slot. The bullet box
			// is centred on its position. Its width and height come from bulletSizes and swap for
			// directions above 1.
			if(slotUsed[0])
			{
				for(int i = 0; i < TankCanvas.instance.enemyTanks.length; i++)
				{
					if(TankCanvas.instance.enemyTanks[i].isAlive()
							&& TankCanvas.instance.rectsOverlap(shadowPositions[0][0]
							- (TankCanvas.instance.bulletSizes[direction <= 1 ? 0 : 1][state / 2] / 2),
							shadowPositions[1][0]
							- (TankCanvas.instance.bulletSizes[direction <= 1 ? 1 : 0][state / 2] / 2),
							direction <= 1 ? TankCanvas.instance.bulletSizes[0][state / 2] : TankCanvas.instance.bulletSizes[1][state / 2],
							direction <= 1 ? TankCanvas.instance.bulletSizes[1][state / 2] : TankCanvas.instance.bulletSizes[0][state / 2],
							TankCanvas.instance.enemyTanks[i].getPosX(),
							TankCanvas.instance.enemyTanks[i].getPosY(),
							TankCanvas.instance.tankSizes[0][TankCanvas.instance.enemyTanks[i].getType()],
							TankCanvas.instance.tankSizes[1][TankCanvas.instance.enemyTanks[i].getType()])
							)
					{
						slotUsed[0] = false;
						animationOffset[0] = -1;
						// A tank hit uses up the bullet; the remaining tanks are still checked, so
						// a second overlapping tank can also be damaged.
						TankCanvas.instance.enemyTanks[i].takeDamage(power);
					}
				}
			}
			
	        if(slotUsed[0])
	        {
	            // Units are tested as boxes that rise from their y, since the top edge is getY()
	            // minus the height. The tests stop once a tank hit has cleared the slot.
	            for(int i = 0; i < TankCanvas.instance.units.length; i++)
	            {
	                if(TankCanvas.instance.units[i].getHealth() > 0
	                        && TankCanvas.instance.rectsOverlap(shadowPositions[0][0]
	                        - (TankCanvas.instance.bulletSizes[direction <= 1 ? 0 : 1][state / 2] / 2),
	                        shadowPositions[1][0]
	                        - (TankCanvas.instance.bulletSizes[direction <= 1 ? 1 : 0][state / 2] / 2),
	                        direction <= 1 ? TankCanvas.instance.bulletSizes[0][state / 2] : TankCanvas.instance.bulletSizes[1][state / 2],
	                        direction <= 1 ? TankCanvas.instance.bulletSizes[1][state / 2] : TankCanvas.instance.bulletSizes[0][state / 2],
	                        TankCanvas.instance.units[i].getX(),
	                        TankCanvas.instance.units[i].getY() - TankCanvas.instance.units[i].getHeight(),
	                        TankCanvas.instance.units[i].getWidth(),
	                        TankCanvas.instance.units[i].getHeight()))
	                {
	                    slotUsed[0] = false;
	                    animationOffset[0] = -1;
	                    TankCanvas.instance.units[i].damage(power);
	                }
	            }
	        }
			
	        if(slotUsed[0])
	        {
	            for(int i = 0; i < TankCanvas.instance.pickups[0].length; i++)
	            {
	            	// Only pickups whose third row holds 2 can be shot. A hit lowers that value to
	            	// 1 and uses up the bullet. The box sits 15 above the pickup's y, and its size
	            	// depends on whether this is stage 1.
	            	if(TankCanvas.instance.pickups[2][i] == 2 && TankCanvas.instance.rectsOverlap(shadowPositions[0][0]
	            		- (TankCanvas.instance.bulletSizes[direction <= 1 ? 0 : 1][state / 2] / 2),
		                shadowPositions[1][0]
		                - (TankCanvas.instance.bulletSizes[direction <= 1 ? 1 : 0][state / 2] / 2),
		                direction <= 1 ? TankCanvas.instance.bulletSizes[0][state / 2] : TankCanvas.instance.bulletSizes[1][state / 2],
		                direction <= 1 ? TankCanvas.instance.bulletSizes[1][state / 2] : TankCanvas.instance.bulletSizes[0][state / 2],
		                TankCanvas.instance.pickups[0][i], TankCanvas.instance.pickups[1][i] - 15,
		                TankCanvas.instance.stage == 1 ? 10 : 18, TankCanvas.instance.stage == 1 ? 15 : 14))
	                {
		            	TankCanvas.instance.pickups[2][i]--;
	                    slotUsed[0] = false;
	                    animationOffset[0] = -1;
	                }
	            }
	        }
		}
		else
		{
			// Player hits test every slot, so each bullet of a spread or chain can deal damage. No
			// slot hits while the player's invulnerability timer is above 0.
			if(TankCanvas.instance.player.getHealth() > 0)
			{
		        for(int i = 0; i < slotUsed.length; i++)
		        {
		        	if(slotUsed[i] && TankCanvas.instance.player.getInvulnTimer() <= 0
		            		&& TankCanvas.instance.rectsOverlap(shadowPositions[0][i]
		                                  - (TankCanvas.instance.bulletSizes[direction <= 1 ? 0 : 1][state / 2] / 2),
		                        shadowPositions[1][i]
		                                  - (TankCanvas.instance.bulletSizes[direction <= 1 ? 1 : 0][state / 2] / 2),
		                        direction <= 1 ? TankCanvas.instance.bulletSizes[0][state / 2] : TankCanvas.instance.bulletSizes[1][state / 2],
		                        direction <= 1 ? TankCanvas.instance.bulletSizes[1][state / 2] : TankCanvas.instance.bulletSizes[0][state / 2],
		                        TankCanvas.instance.player.getPosX(),
		                        TankCanvas.instance.player.getPosY(),
		                        TankCanvas.instance.player.getDirection() <= 1 ? TankCanvas.instance.tankSizes[0][0] : TankCanvas.instance.tankSizes[1][0],
		                        TankCanvas.instance.player.getDirection() <= 1 ? TankCanvas.instance.tankSizes[1][0] : TankCanvas.instance.tankSizes[0][0]))
		        	{
		        		slotUsed[i] = false;
		        		
		        		// Only states below 8 get an explosion. A chained bullet that hits just
		        		// vanishes, because render never draws explosions for state 8.
		        		if(state < 8)
		        		{
		        			animationOffset[i] = -1;
		        		}
		        		
		        		TankCanvas.instance.player.takeDamage(power);
		        	}
		        }
			}
		}
	}
	
	/**
	 * Renders the shot to the given graphics.
	 * @param g The graphics to draw on.
	 */
	public final void render(final Graphics g)
	{
		if(!active)
		{
			return;
		}
		
		 for(int i = 0; i < slotUsed.length; i++)
		 {
			 if(slotUsed[i])
			 {
				 // Live bullets are drawn centred through the Nokia DirectGraphics so the
				 // transform for frame can rotate or flip the image.
				 DirectUtils.getDirectGraphics(g).drawImage(TankCanvas.instance.bulletImages[state],
			                shadowPositions[0][i] - TankCanvas.instance.cameraX,
			                shadowPositions[1][i] - TankCanvas.instance.cameraY,
			                Graphics.VCENTER | Graphics.HCENTER, TankCanvas.transforms[frame]);
			 }
			 else if(state < 8 && animationOffset[i] >= 0)
			 {
			     // The clip is one explosion frame in size, centred on the slot. Flipping-state
			     // shots move it three direction steps forward.
			     g.setClip(shadowPositions[0][i] - TankCanvas.instance.cameraX
		    		 - (TankCanvas.instance.explosionSizes[0][animation] / 2)
		    		 + ((state >= 4 && state <= 7) ? TankCanvas.directionOffsets[0][direction] * 3 : 0),
		    		 shadowPositions[1][i] - TankCanvas.instance.cameraY
		    		 - (TankCanvas.instance.explosionSizes[1][animation] / 2)
		    		 + ((state >= 4 && state <= 7) ? TankCanvas.directionOffsets[1][direction] * 3 : 0),
		    		 TankCanvas.instance.explosionSizes[0][animation],
		    		 TankCanvas.instance.explosionSizes[1][animation]
		    		 );
		    
		         // The explosion image is a strip of frames. Its left edge is moved left by width
		         // × offset from the clip, so only frame offset shows. For example, width 20 and
		         // offset 2 give pos - 50, against a clip left of pos - 10.
		         g.drawImage(TankCanvas.instance.explosionImages[animation],
	                shadowPositions[0][i] - TankCanvas.instance.cameraX
	                    - ((TankCanvas.instance.explosionSizes[0][animation])
	                    * (1 + (animationOffset[i]) * 2)) / 2
	                    + ((state >= 4 && state <= 7)
                        ? TankCanvas.directionOffsets[0][direction] * 3 : 0),
	                    shadowPositions[1][i] - TankCanvas.instance.cameraY
	                    - (TankCanvas.instance.explosionSizes[1][animation]) / 2 
	                    + ((state >= 4 && state <= 7)
                        ? TankCanvas.directionOffsets[1][direction] * 3 : 0),
	                    Graphics.TOP | Graphics.LEFT);
		    
		         // The clip goes back to the full screen so that later drawing is not cut to the
		         // explosion box.
		         g.setClip(0, 0, TankCanvas.instance.screenWidth, TankCanvas.instance.screenHeight);
			 }
		 }
	}
	
	/**
	 * Checks if the move is alive or not.
	 * @return True if the move is active, false if not.
	 */
	public final boolean isActive()
	{
		// An inactive controller is skipped by both update and render and can take a new activate
		// call.
		return active;
	}
}
