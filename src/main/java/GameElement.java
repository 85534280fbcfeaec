/*
 * Holds every short-lived object of a level in one class, with type choosing its behaviour:
 * projectiles (0, 1, 6), a falling object that hurts on contact (2), rising two-part effects (3,
 * 4), brief effects (5, 7, 12), growing or pulsing hazards (8, 9, 10), and a tile effect that
 * spreads (11). draw is the per-frame entry. It moves and animates the object, draws it from
 * GameEngine's elements or effects sheet, marks it finished when it leaves the screen, and then
 * calls checkCollision against the player or the enemies. col and row tie the hazard types to a
 * tileMap cell, which is edited when they spread or end. finished is the end signal; draw never
 * removes the object itself.
 */
import javax.microedition.lcdui.Graphics;

public final class GameElement
{
    
    private GameEngine game;
    public int posX, posY, width, height;
    /**
     * Per-call movement for most types. Type 8 uses dy as its growth step and slice height, type 5
     * uses dx to choose which sides to draw, and type 11 uses dy as its drift per drawn frame.
     */
    public byte dx, dy;
    public byte frame;
    public byte type;
    public boolean finished;
    public boolean collected;
    /**
     * Types 8 and 9 use it as a pause counter, where 0 means animating; type 11 uses it as a
     * vertical draw offset.
     */
    private int phase; 
    private int spriteIndex;
    /**
     * Direction flag for type 8 growth and type 9 animation.
     */
    private boolean reverse;
    /**
     * The tileMap cell used by types 8 to 11.
     */
    public int col, row;
    private byte animFrame = 0;
    
    public GameElement(int x, int y, int width, int height, int dx, int dy, boolean finished, int type, int col, int row, GameEngine game)
    {
    	this.game = game;
        posX = x;
        posY = y;
        this.width = width;
        this.height = height;
        this.dx = (byte)dx;
        this.dy = (byte)dy;
        this.finished = finished;
        this.col = col;
        this.row = row;
        this.type = (byte)type;
    }
    
    public final void draw(Graphics g)
    {
        try
        {
            switch(type)
            {
            // Types 0 and 1 draw the same way: move first, then a grey box with a two-line trail
            // running back twice the velocity; dx 4 gives a trail 8 px long.
            case 0: 
                posX += dx;
                posY += dy;
                g.setColor(0xADADAD);
                g.fillRect(posX, posY, width, height);
                g.setColor(0xB8A300);
                g.drawLine(posX, posY, posX - 2 * dx, posY - 2 * dy);
                g.setColor(0x4E1A00);
                g.drawLine(posX + 1, posY + 1, posX - 2 * dx + 1, posY - 2 * dy + 1);
                break;

            case 1: 
                posX += dx;
                posY += dy;
                g.setColor(0xADADAD);
                g.fillRect(posX, posY, width, height);
                g.setColor(0xB8A300);
                g.drawLine(posX, posY, posX - 2 * dx, posY - 2 * dy);
                g.setColor(0x4E1A00);
                g.drawLine(posX + 1, posY + 1, posX - 2 * dx + 1, posY - 2 * dy + 1);
                break;

            case 2:
            	// When collected, frames 6 to 9 of the element sheet are drawn twice, 24 px apart,
            	// one frame per call, and the object ends after four calls. Until then sprite 5
            	// falls by dy.
            	if (collected) {
            		spriteIndex = 6 + frame;
                    g.drawRegion(GameEngine.elementsImage, game.elementRects[spriteIndex << 2], game.elementRects[(spriteIndex << 2) + 1], game.elementRects[(spriteIndex << 2) + 2], game.elementRects[(spriteIndex << 2) + 3], 0, posX + 24, posY, 0);
                    g.drawRegion(GameEngine.elementsImage, game.elementRects[spriteIndex << 2], game.elementRects[(spriteIndex << 2) + 1], game.elementRects[(spriteIndex << 2) + 2], game.elementRects[(spriteIndex << 2) + 3], 0, posX, posY, 0);
                    frame++;
                    if(frame > 3) {
                        finished = true;
                    }
				} else {
					spriteIndex = 5;
					g.drawRegion(GameEngine.elementsImage, game.elementRects[spriteIndex << 2], game.elementRects[(spriteIndex << 2) + 1], game.elementRects[(spriteIndex << 2) + 2], game.elementRects[(spriteIndex << 2) + 3], 0, posX, posY, 0);
					posY += dy;
				}
            	
            	break;
            case 3: 
            	spriteIndex = 3;
            	// Sprite 3 sits 24 px below posY as a base, while the second sprite is centred in
            	// a 24-px width and climbs with frame. (24 - w) >> 1 parses as a halved
            	// difference, so w 10 gives posX+7. frame grows by 2 per call and ends past 24, so
            	// after 13 calls the sprite has moved from posY+12 up to posY-12.
            	g.drawRegion(GameEngine.effectsImage, game.effectRects[spriteIndex * 6 + 0], game.effectRects[spriteIndex * 6 + 1], 
            			game.effectRects[spriteIndex * 6 + 2], game.effectRects[spriteIndex * 6 + 3], 0, posX, posY + 24, 0);
            	
            	spriteIndex = 5;
            	g.drawRegion(GameEngine.effectsImage, game.effectRects[spriteIndex * 6 + 0], game.effectRects[spriteIndex * 6 + 1], game.effectRects[spriteIndex * 6 + 2], 
            			game.effectRects[spriteIndex * 6 + 3], 0, posX + (24 - game.effectRects[spriteIndex * 6 + 2] >> 1), posY - frame + 12, 0);
            	
                frame += 2;
                if (frame > 24) {
                    finished = true;
                }
            	break;
            	
            case 4: 
            	spriteIndex = 3;
            	g.drawRegion(GameEngine.effectsImage, game.effectRects[spriteIndex * 6 + 0], game.effectRects[spriteIndex * 6 + 1], 
            			game.effectRects[spriteIndex * 6 + 2], game.effectRects[spriteIndex * 6 + 3], 0, posX, 
            			posY + 24, 0);
            	
            	// Same as type 3 but with effect sprite 6 on top.
            	spriteIndex = 6; 
            	g.drawRegion(GameEngine.effectsImage, game.effectRects[spriteIndex * 6 + 0], game.effectRects[spriteIndex * 6 + 1], game.effectRects[spriteIndex * 6 + 2], 
            			game.effectRects[spriteIndex * 6 + 3], 0, posX + (24 - game.effectRects[spriteIndex * 6 + 2] >> 1), posY - frame + 12, 0);
            	
                frame += 2;
                if (frame > 24) {
                    finished = true;
                }
            	
            	break;
            	
            case 5: 
            	// Effect rows are 6 values wide. animFrame 0 to 2 picks sprites 7 to 9, and the
            	// effect ends after three calls.
            	spriteIndex = (7 + animFrame) * 6;
            	// dx 0 draws both halves. dx 1 draws only the left half, ending at posX, and dx -1
            	// only the mirrored right half, starting at posX (transform 2 is the MIDP mirror).
            	// Both halves are centred vertically on posY.
            	if (dx == 0 || dx == 1) {
	            	g.drawRegion(GameEngine.effectsImage, game.effectRects[spriteIndex + 0], game.effectRects[spriteIndex + 1], game.effectRects[spriteIndex + 2], 
	    	    			game.effectRects[spriteIndex + 3], 0, posX - game.effectRects[spriteIndex + 2], 
	    	    			posY - (game.effectRects[spriteIndex + 3] >> 1), 0);
            	}
            	if (dx == 0 || dx == -1) {
	            	g.drawRegion(GameEngine.effectsImage, game.effectRects[spriteIndex + 0], game.effectRects[spriteIndex + 1], game.effectRects[spriteIndex + 2], 
	    	    			game.effectRects[spriteIndex + 3], 2,	posX, posY - (game.effectRects[spriteIndex + 3] >> 1), 0);
            	}
            	animFrame++;
            	if (animFrame > 2) {
            		finished = true;
            	}
            	
            	break;
            	
            case 6: 
            	// animFrame never changes for type 6, so element sprite 29 is always drawn before
            	// moving by dx.
            	spriteIndex = (29 + animFrame) << 2;
            	g.drawRegion(GameEngine.elementsImage, game.elementRects[spriteIndex], game.elementRects[spriteIndex + 1], game.elementRects[spriteIndex + 2], 
	    	    			game.elementRects[spriteIndex + 3], 0, posX, posY, 0);
            	posX += dx;
            	
            	break;
            	
            case 7: 
            	spriteIndex = (10 + animFrame) * 6;
            	// Column 4 of the effect row is used as both the x and the y offset; the effect
            	// ends after three calls.
            	g.drawRegion(GameEngine.effectsImage, game.effectRects[spriteIndex + 0], game.effectRects[spriteIndex + 1], game.effectRects[spriteIndex + 2], 
    	    			game.effectRects[spriteIndex + 3], 0, posX + game.effectRects[spriteIndex + 4], posY + game.effectRects[spriteIndex + 4], 0);
            	animFrame++;
            	if (animFrame > 2) {
            		finished = true;
            	}
            	
            	break;
            	
            case 8: 
            	// grow or shrink the column, then pause for a few frames before turning
            	if (phase == 0) 
	            {
	            	if (reverse) 
	            	{
	            		height -= dy;
	            		if (height <= 0) 
	            		{
	            			reverse = false;
	            			phase++;
	            		}
	            	} 
	           		else 
	           		{
	           			height += dy;
	        			// Growth stops at 96 px (12<<3) and shrinking stops at 0 or below. At each
	        			// turn phase becomes 1 and the else branch counts it up to 10 and then
	        			// back to 0, so the column pauses ten calls before moving again.
	        			if (height >= 12 << 3) 
		            	{
        					reverse = true;
	        				phase++;
		            	}
	           		}
	            } 
	            else 
	            {
	            	phase = phase < 10 ? phase + 1 : 0;
	            }
	            spriteIndex = (31 + animFrame) << 2;
            	// The body is drawn as dy-high slices of sprite 31 down to height, then sprite 32
            	// is drawn as a cap at posY+height.
            	for (int i = 0; i < height; i += dy) {
	            	g.drawRegion(GameEngine.elementsImage, game.elementRects[spriteIndex], game.elementRects[spriteIndex + 1], 
	            			game.elementRects[spriteIndex + 2], dy, 0, posX, 
	            			posY + i, 0);
            	}
            	spriteIndex = (32 + animFrame) << 2;
            	g.drawRegion(GameEngine.elementsImage, game.elementRects[spriteIndex], game.elementRects[spriteIndex + 1], game.elementRects[spriteIndex + 2], game.elementRects[spriteIndex + 3], 
            			0, posX, posY + height, 0);
            	
            	break;
            	
            case 9: 
            	// animFrame steps 0 to 2 and back, one step per call. Each end is followed by an
            	// eight-call pause while phase counts up to 8.
            	if (phase == 0) 
	            {
	            	if (reverse) 
	            	{
	            		animFrame--;
	            		if (animFrame <= 0) 
	            		{
	            			reverse = false;
	            			phase++;
	            		}
	            	} 
	            	else 
	            	{
	            		animFrame++;
	            		if (animFrame >= 2) 
		            	{
		            		reverse = true;
	            			phase++;
		            	}
	            		
	            	}
	            } 
	            else 
	            {
	            	phase = phase < 8 ? phase + 1 : 0;
	            }
	            // Index 104 is element entry 26. Its frames lie side by side, so the source x
	            // moves one sprite width per animFrame.
	            spriteIndex = 104;
	            g.drawRegion(GameEngine.elementsImage, game.elementRects[spriteIndex] + game.elementRects[spriteIndex + 2] * animFrame, game.elementRects[spriteIndex + 1], 
	            		game.elementRects[spriteIndex + 2], game.elementRects[spriteIndex + 3], 0, posX, posY + height, 0);
	            
	            break;
            	
            case 10: 
            	// animFrame is never advanced for type 10, so the first frame of entry 14 on level
            	// 5, or of entry 26 on other levels, is always drawn.
            	spriteIndex = (GameEngine.level == 5 ? 14 : 26) << 2;
	            g.drawRegion(GameEngine.elementsImage, game.elementRects[spriteIndex] + game.elementRects[spriteIndex + 2] * animFrame, game.elementRects[spriteIndex + 1], 
	            		game.elementRects[spriteIndex + 2], game.elementRects[spriteIndex + 3], 0, posX, posY + height, 0);
	            
	            break;
            	
            case 11:
            	// spreads to neighbouring '~' tiles of the map
            	spriteIndex = (GameEngine.level == 5 ? 5 : 33) + animFrame;
            	// Level 5 draws element entries 5 to 9 and other levels 33 to 37, as animFrame
            	// runs 0 to 4.
            	spriteIndex <<= 2;
            	frame++;
            	// Nothing is drawn for the first two calls. From the third call on, the cell is
            	// marked '@' and each call draws the next sprite lower by dy.
            	if (frame >= 3) {
                    if(game.tileMap[row][col] == '~')
                         game.tileMap[row][col] = '@';
                    g.drawRegion(GameEngine.elementsImage, game.elementRects[spriteIndex], game.elementRects[spriteIndex + 1], game.elementRects[spriteIndex + 2], 
            				game.elementRects[spriteIndex + 3], 0, 
            				posX, posY + phase, 0);
	            	phase += dy;
	                animFrame++;
            	} 
                // Neighbours are spawned once, on the fourth call, after this cell is already '@',
                // so a spawned neighbour cannot spawn back into it. The object ends on the seventh
                // call, when animFrame passes 4.
                if (frame == 4) {
                	if (game.tileMap[row][col + 1] == '~') {
	                	game.addElement(new GameElement(posX + 24, posY,
	                			24, 24, 0, 6, false, 11, col + 1, row, game));
                	} 
                	if (game.tileMap[row][col - 1] == '~') {
	                	game.addElement(new GameElement(posX - 24, posY,
	                			24, 24, 0, 6, false, 11, col - 1, row, game));
                	} 
                } else if (animFrame > 4) {
                	frame = 0;
                	finished = true;
                }
                
                
                break;
            case 12:
            	// width is reused as the frame selector: odd values take source x 112 and even
            	// ones 134, while values under 3 take y 87 and the rest 109. For example, 3 gives
            	// 112,109, drawn 24 px above the player.
            	animFrame = (byte) width;
            	// Skipping calls where frame is a multiple of 4 makes it blink; it ends after 11
            	// calls.
            	if(frame % 4 != 0) {
	                g.drawRegion(GameEngine.effectsImage,112 + (animFrame % 2 == 1 ? 0 : 22), 
                			87 + (animFrame < 3 ? 0 : 22), 
                			22, 22, 0, 
                			game.player.x, game.player.y - 24, 0);
            	}
            	frame++;
                if (frame > 10) {
                	finished = true;
                }
                
                break;
            }
        }
        catch(Exception e)
        {
            System.out.println(animFrame + "err in Elements draw " + type + " type>>" + e);
        }
        
    	// Type 11 is exempt so its spreading can finish off screen. Hazard types 8 to 10 subtract
    	// 32 from their tileMap cell as they leave.
    	if(!game.isOnScreen(posX, posY, width, height) && type != 11)
        {
            finished = true;
            if(type == 8 || type == 9 || type == 10) {
                game.tileMap[row][col] -= 32;
            }
        }
        // Collision runs after drawing, even on the call that set finished, so several branches
        // test !finished themselves.
        checkCollision();
    }
    
    private void checkCollision() {
		
    	try {
    		switch (type) {
    			
    	        case 0:
	        		// Only the first overlapping enemy that is not yet hit takes the shot, because
	        		// of the break. Each hit adds 10 damage, so maxHealth 30 needs three hits. On
	        		// reaching maxHealth the enemy is marked hit, the score gains 100, and its
	        		// animFrame is reset according to its phase; phase 2 is left as it is.
	        		for (int i = 0; i < game.enemies.length; i++) {
	        			if (game.enemies[i] != null && !game.enemies[i].hit && 
	        					GameEngine.intersects(posX, posY, width, height, 
	        						game.enemies[i].x, game.enemies[i].y, game.enemies[i].width, game.enemies[i].height)) {
	        				game.enemies[i].damage += 10;
	        				if (game.enemies[i].damage >= game.enemies[i].maxHealth) {
	        					game.enemies[i].hit = true;
	        					game.score += 100;
	        					if (game.enemies[i].phase < 2) {
			        				game.enemies[i].animFrame = 0;
			        			} else if (game.enemies[i].phase == 3) {
			        				game.enemies[i].animFrame = 4;
			        			}
			        			game.enemies[i].counter = 0;
	        				}
	        				
	        				game.addEffect(new GameElement(posX, posY,
		        					0, 0, 0, 0, 
		        					false, 7, 0, 0, game));
		    				finished = true;
	        				break;
	        			}
	        		}
	        		
	        		break;
	        		
	            case 6:
	            case 1:
	            	// Type 6 shares this branch. A matching player attack cancels the projectile
	            	// first. Otherwise actions 8, 15 and 13 shrink the player's box to its lower
	            	// half, so height 40 tests y+20 with 20 high.
	            	if(!finished && checkSpecialContact()) {
	            		finished = true;
	            		game.addEffect(new GameElement(posX, posY,
	        					0, 0, 0, 0, 
	        					false, 7, 0, 0, game));
	            		
	            		break;
	            	}
	            	
	                if(!game.player.hit && !finished && !collected)
	                {
	                    if(GameEngine.intersects(posX, posY, width, height, game.player.x, 
	                    		game.player.y + (game.player.action == 8 || game.player.action == 15 || 
		            				game.player.action == 13 ?
	                    		game.player.height / 2 : 0), 
	                    		game.player.width, 
	                    		game.player.height / 
	                    		(game.player.action == 8 || game.player.action == 15 || 
		            				game.player.action == 13 ? 2 : 1)))
	                    {
		                    // Only the hit flag is set here; no energy is taken.
		                    game.player.hit = true;
		                    finished = true;
		                    
		                    game.addEffect(new GameElement(posX, posY,
		                			0, 0, 0, 0, 
		                			false, 7, 0, 0, game));
	                    }
	                }
	                break;

	            case 2:
	                // Hurts only while falling, never after being collected.
	                if(!game.player.hit && !finished && !collected)
	                {
	                    if(GameEngine.intersects(posX, posY, width, height, game.player.x, game.player.y, game.player.width, game.player.height))
	                    {
	                        game.player.hit = true;
	                        game.energy -= 5;
	                    }
	                }
	                break;

	            case 8:
	            	if (!game.player.hit && !finished && !collected) {
	            		// Only the 24-px cap below the column hurts. It is tested against the
	            		// player's upper half, or with action 8 against the band from half to
	            		// three quarters of the height.
	            		if(GameEngine.intersects(posX, posY + height, width, 24, game.player.x, 
	                    		game.player.y + (game.player.action == 8 ? game.player.height / 2 : 0), 
	                    		game.player.width, 
	                    		game.player.height / (game.player.action == 8 ? 4 : 2)))
	                    {
		                    game.player.hit = true;
		                    game.energy -= 5;
	                    }
	                    
		            }
	            	// the column blocks the player sideways
	            	if(GameEngine.intersects(game.player.x, game.player.y, 
							game.player.width, game.player.height, posX, posY, width, height + 24)) {
						// Pushes the player out to whichever side of the column (cap included) its
						// left edge lies on.
						if (game.player.x < posX) {
							game.player.x = posX - game.player.width;
						} else {
							game.player.x = posX + width;
						}
					}
	            	break;
	            case 9:
                    if(!game.player.hit && !finished) {
                    	// Hurts only while animFrame is 0, the rest position between pulses.
                    	if (animFrame == 0 && GameEngine.intersects(posX, posY + 12, width, height, game.player.x, 
                        		game.player.y + (game.player.action == 8 ? game.player.height / 2 : 0), 
                        		game.player.width, 
                        		game.player.height / (game.player.action == 8 ? 2 : 1))) {
	                        game.player.hit = true;
	                        game.energy -= 5;
		                }
                    }
		            
                    break;

                case 10:
                	if (!game.player.hit && !finished) {
		            	if (GameEngine.intersects(posX, posY + 12, width, height, game.player.x, 
		            		game.player.y + (game.player.action == 8 ? game.player.height / 2 : 0), 
		            		game.player.width, 
		            		game.player.height / (game.player.action == 8 ? 2 : 1))) {
		            	// Contact drains all energy rather than 5.
		            	game.energy = 0;
		            }
		            }
		            
                    break;
	            }
    		}
	    	catch(Exception e)
	        {
	            System.out.println("err in elements type " + type + " checkCollison>>" + e);
	        }
    	
	}
    
    /**
     * Returns true when the player's attack reaches this object: action 25 or 27 at phase 2, or
     * action 26 at phase 5. The tested box is two player widths wide, starts 12 px above the
     * player and lies just past the facing side; x 100 and width 16 facing left spans 68 to 100.
     */
    private boolean checkSpecialContact() {
		switch (game.player.action) {
        case 25:
        	if (game.player.phase == 2) {
        		if (GameEngine.intersects(game.player.facing > 0 ? 
        				game.player.x + game.player.width : 
    					game.player.x - (game.player.width << 1), game.player.y - 12, game.player.width << 1, 
    					game.player.height, posX, posY, width, height)) {
    				return true;
        		}
        	}
        	
        	break;
        	
        case 26:
        	if (game.player.phase == 5) {
        		if (GameEngine.intersects(game.player.facing > 0 ? 
        				game.player.x + game.player.width : 
    					game.player.x - (game.player.width << 1), game.player.y - 12, game.player.width << 1, 
    					game.player.height, posX, posY, width, height)) {
    				return true;
        		}
        	}
        	
        	break;
        	
        case 27:
        	if (game.player.phase == 2) {
        		if (GameEngine.intersects(game.player.facing > 0 ? 
        				game.player.x + game.player.width : 
    					game.player.x - (game.player.width << 1), game.player.y - 12, game.player.width << 1, 
    					game.player.height, posX, posY, width, height)) {
    				return true;
        		}
        	}
        	
        	break;
        	
		}
		
		return false;
	}
}
