/*
 * Runs a single boss opponent through a byte state machine and draws it each frame. draw is the
 * per-frame entry: it first calls update, which advances the tick and frame counters for the
 * current state, then draws the chosen frame from one of four sprite sheets using frameRects, and
 * finally draws a shaking health bar. setState starts each action sequence; it clears the shared
 * tick and timer counters and picks the sequence's first frame. Hits in states 4 and 5 cost 2
 * health. At zero health the boss blinks for a while, then sets finished and gameState 10.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BossEnemy
{

    private GameEngine game;
    public int posX;
    public int posY;
    public int width;
    /**
     * The sign picks the draw offset pair in frameRects; 0 counts with the positive side and uses
     * offsets 6 and 7.
     */
    public byte facing;
    public byte state;
    public boolean finished;
    public byte frame;
    /**
     * Counts update calls between frame advances; setState resets it.
     */
    private byte tick;
    public byte extra;
    /**
     * Selects one of the four sheets, and frameRects coordinates are read within that sheet.
     */
    private byte imageIndex;
    /**
     * Counts idle calls in state 0, and after death counts the blinking delay.
     */
    public byte timer;
    /**
     * Kept in the range 0 to 100 by the game; the bar fills health>>1 pixels, so full health fills
     * the 50-pixel outline.
     */
    public byte health = 100;
    // 8 values per frame: source x, y, width, height, then draw offset x/y facing left and x/y facing right
    public short frameRects[] = 
	{
		0,0, 34,93,    0,-35,   0,-35, 
		34,1, 34,92,   0,-34,   0,-34, 
		68,20, 38,73,  2,-16,   -6,-16, 
		106,33, 77,60, -39,-2,  -4,-2, 
		183,37, 77,56, 1,2,     -44,2, 
		0,7, 67,57,    0,2,     -33,2, 
		67,9, 46,55,   -1,3,    -11,3, 
		113,0, 83,64,  -44,-6,  -5,-6, 
		196,0, 83,64,  -44,-6,  -5,-6, 
		0,1, 43,72,    -4,-14,  -5,-14, 
		43,15, 66,58,  -5,0,    -27,0, 
		110,15, 66,58, -5,0,    -27,0, 
		177,24, 72,49, -39,9,   1,9, 
		0,0, 43,78,    1,-20,   -10,-20, 
		43,42, 53,36,  3,18,    -16,18, 
		96,53, 66,25,  -26,33,  -26,33, 
		43,42, 53,36,  3,18,    -16,18, 
		162,47, 64,31, -33,27,  -13,27, 
		260,0, 31,93,  0,-35,   0,-35
    };
    public Image images[];

	

    /**
     * Loads /b0.png to /b3.png and replaces the inline frameRects with the table parsed from
     * resource /b. If anything throws, the error is printed and the inline table stays.
     * game.bossMode is set to 2 either way.
     */
    public BossEnemy(int x, int y, int width, int extra, int facing, int frame, GameEngine game)
    {
    	this.game = game;
        posX = x;
        posY = y;
        this.width = width;
        this.facing = (byte)facing;
        this.extra = (byte)extra;
        try
        {
            images = new Image[4];
            for(int i = 0; i < images.length; i++)
            	images[i] = Image.createImage("/b" + i + ".png");
            
            frameRects = GameEngine.parseShorts(GameEngine.readResource("/b"));
        }
        catch(Exception e)
        {
            System.out.println("err in boss image " + e);
        }
        game.bossMode = 2;
    }

    /**
     * Called only from draw, so it runs once per drawn frame. Most states advance frame only when
     * tick passes 2, which is every third call, and return early between advances.
     */
    private void update()
    {
        try
        {
            // Death is handled before the switch. For 20 calls update returns here, freezing the
            // state machine while draw blinks the sprite. After that the boss is finished and
            // gameState becomes 10.
            if(health <= 0)
            {
                timer++;
                if(timer < 20)
                    return;
                finished = true;
                this.game.gameState = 10;
            }
            switch(state)
            {
            default:
                break;

            case 0:
                imageIndex = 0;
                tick++;
                if(tick > 3)
                {
                    frame++;
                    tick = 0;
                }
                if(frame > 1)
                    frame = 0;
                // Idle time does not build up while gameState is 18, so no attack starts then.
                if(this.game.gameState != 18)
                    timer++;
                // The boss holds a fixed gap of twice the player's width plus 10 (width 16 gives
                // 42). Any other gap sends it to state 7 to snap back.
                if(posX - this.game.player.x != (this.game.player.width << 1) + 10)
                {
                    state = 7;
                    timer = 0;
                    break;
                }
                // It attacks after more than 20 idle calls.
                if(timer > 20)
                {
                    setState((byte)1);
                    timer = 0;
                    break;
                }
                return;

            case 1:
                imageIndex = 0;
                // Attack frames 2 to 4 are each held for three calls. As frame reaches 3 the blow
                // lands, but only if the player is in action 0 and not already hit. It costs 5
                // energy and adds a type-5 effect beside the player.
                if(frame < 4)
                {
                    tick++;
                    if(tick > 2)
                    {
                        frame++;
                        tick = 0;
                        if(!this.game.player.hit && frame == 3 && this.game.player.action == 0)
                        {
                            this.game.player.hit = true;
                            this.game.energy -= 5;
                            // The effect goes one player width left of the player unless the
                            // player's facing is 1, and two widths to the right otherwise.
                            this.game.addEffect(new GameElement(this.game.player.x + (this.game.player.facing != 1 ? -this.game.player.width : this.game.player.width << 1), this.game.player.y + (this.game.player.height >> 1), 0, 0, 0, 0, false, 5, 0, 0, this.game));
                        }
                    } else
                    {
                        return;
                    }
                } else
                    setState((byte)0);
                break;

            case 2:
                imageIndex = 1;
                // States 2, 3 and 4 play up to frames 8, 12 and 16. They then hold the last frame
                // until the player is no longer stunned, and go back to idle.
                if(frame < 8)
                {
                    tick++;
                    if(tick > 2)
                    {
                        frame++;
                        tick = 0;
                    } else
                    {
                        return;
                    }
                } else
                if(!this.game.player.stunned)
                    setState((byte)0);
                break;

            case 3:
                imageIndex = 2;
                if(frame < 12)
                {
                    tick++;
                    if(tick > 2)
                    {
                        frame++;
                        tick = 0;
                    } else
                    {
                        return;
                    }
                } else
                if(!this.game.player.stunned)
                    setState((byte)0);
                break;

            case 4:
                imageIndex = 3;
                if(frame < 16)
                {
                    tick++;
                    if(tick > 2)
                    {
                        frame++;
                        tick = 0;
                    } else
                    {
                        return;
                    }
                } else
                if(!this.game.player.stunned)
                    setState((byte)0);
                break;

            case 5:
                imageIndex = 3;
                // Holds for 11 calls, then returns to idle.
                tick++;
                if(tick > 10)
                    setState((byte)0);
                else
                    return;
                break;

            case 6:
                imageIndex = 3;
                // Has no timer: it shows frame 17 while the player is stunned and frame 15
                // otherwise, until setState is called.
                if(this.game.player.stunned)
                    frame = 17;
                else
                    frame = 15;
                break;

            case 7:
                imageIndex = 0;
                // Entered from frame 0, this takes two calls. The first shows frame 18 and moves
                // posX, and the second sets frame 0 and returns to idle. Entered from frame 1, it
                // returns at once.
                frame = (byte)(frame != 0 ? 0 : 18);
                posX = this.game.player.x + ((this.game.player.width << 1) + 10);
                if(frame == 0)
                    state = 0;
                break;
            }
        }
        catch(Exception e)
        {
            System.out.println("err in boss update " + e);
        }
    }

    public final void draw(Graphics g)
    {
        try
        {
            update();
            // While dying, the sprite is drawn only on even timer values until timer passes 10,
            // which makes it blink and then stay solid.
            if(health > 0 || timer % 2 == 0 || timer > 10)
                g.drawRegion(images[imageIndex], frameRects[frame * 8], frameRects[frame * 8 + 1], frameRects[frame * 8 + 2], frameRects[frame * 8 + 3], 0, posX + frameRects[frame * 8 + (facing >= 0 ? 6 : 4)], posY + frameRects[frame * 8 + (facing >= 0 ? 7 : 5)], 0);
            if(health > 0)
            {
            	// shake the health bar while the player is stunned
            	if (game.player.stunned) {
            		// The offsets are seeded only when both are zero. Once seeded, shakeY is
            		// always ±2, so afterwards they are just negated each frame, swinging the bar,
            		// until the stun ends and zeroes them.
            		if (game.shakeX == 0 && game.shakeY == 0) {
            			game.shakeX = (byte)GameEngine.random(0, 2);
            			game.shakeY = (byte) (GameEngine.random(0, 10) < 5 ? 2 : -2);
            		}
            		game.shakeX = (byte) -game.shakeX;
            		game.shakeY = (byte) -game.shakeY;
            	} else {
            		game.shakeX = 0;
            		game.shakeY = 0;
            	}
            	g.setColor(0);
                g.drawRect(GameEngine.screenWidth - 52 - game.shakeX, 4 - game.shakeY, 50, 5);
                g.setColor(0xFF0000);
                // Health 100 fills 50 px; health 37 fills 18.
                g.fillRect(GameEngine.screenWidth - 52 - game.shakeX, 4 - game.shakeY, health >> 1, 5);
            }
        }
        catch(Exception e)
        {
            System.out.println("err in boss draw>>" + e);
        }
    }
    

    /**
     * Always clears timer and tick, even for values outside 0 to 6; those values leave state
     * unchanged. State 7 is entered only from update.
     */
    public final void setState(byte state)
    {
        timer = 0;
        tick = 0;
        switch(state)
        {
        default:
            break;

        case 0:
            this.state = state;
            imageIndex = 0;
            frame = 0;
            break;

        case 1:
            game.playSound(4);
            this.state = state;
            imageIndex = 1;
            frame = 2;
            break;

        case 2:
            this.state = state;
            imageIndex = 1;
            frame = 5;
            break;

        case 3:
            this.state = state;
            imageIndex = 2;
            frame = 9;
            break;

        case 4:
            // Each hit removes 2, so 50 hits empty it from 100. Health 1 becomes -1, which update
            // still treats as dead.
            health = (byte)(health > 0 ? health - 2 : 0);
            this.state = state;
            imageIndex = 3;
            frame = 13;
            break;

        case 5:
            health = (byte)(health > 0 ? health - 2 : 0);
            this.state = state;
            imageIndex = 3;
            frame = 13;
            break;

        case 6:
            this.state = state;
            imageIndex = 3;
            frame = 15;
            break;
        }
    }
    
}
