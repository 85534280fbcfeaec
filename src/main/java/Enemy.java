/*
 * Enemy runs its own timing inside draw, which the engine calls once a frame: counter counts
 * frames, and past 40 it switches to phase 3, a throw that adds one knife element and then starts
 * the wait again.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy
{

    private GameEngine game;
    public int x;
    public int y;
    public int width = 16;
    public int height = 48;
    public byte facing;
    public boolean hit;
    public int damage;
    public int maxHealth = 30;
    // 0 stands, 3 throws a knife
    public byte phase;
    public byte animFrame;
    public byte counter;

    public Enemy(int x, int y, GameEngine game)
    {
        this.game = game;
        this.x = x;
        this.y = y;
    }

    public final void draw(Graphics g)
    {
        try
        {
            // counter is reset only when a throw ends, so a cycle is 41 frames of waiting and then
            // 9 of throwing.
            counter++;
            g.setColor(0x802020);
            if(hit)
            {
                // the death: it sinks into the ground
                g.fillRect(x, y + counter * 4, width, height - counter * 4);
                return;
            }
            // The enemy turns toward the player every frame, so the knife leaves on the player's
            // side.
            facing = (byte)(game.player.x < x ? -1 : 1);
            if(phase == 3)
            {
                animFrame++;
                // One knife per throw, at animFrame 4, from the front edge (x + width facing
                // right, x - 8 facing left), moving 4 pixels a frame.
                if(animFrame == 4)
                    game.addElement(new GameElement(x + (facing > 0 ? width : -8), y + 8, 8, 2, facing * 4, 0, false, 1, 0, 0, game));
                if(animFrame > 8)
                {
                    phase = 0;
                    counter = 0;
                }
                g.fillRect(facing > 0 ? x + width : x - 8, y + 8, 8, 4);
            }
            else if(counter > 40)
            {
                phase = 3;
                animFrame = 0;
            }
            g.fillRect(x, y, width, height);
        }
        catch(Exception e)
        {
            System.out.println("err in enemy draw " + e);
        }
    }
}
