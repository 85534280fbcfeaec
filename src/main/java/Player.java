/*
 * Holds the player state that the engine writes, and draws it: the full body, the lower half while
 * ducking, a bar ahead during a special attack.
 */
import javax.microedition.lcdui.Graphics;

public final class Player
{

    public int x = 24;
    public int y;
    public int width = 16;
    public int height = 48;
    public byte facing = 1;
    public boolean hit;
    public boolean stunned;
    // 0 stand or walk, 8 duck, 25, 26, 27 special attacks
    public byte action;
    public byte phase;
    private byte hitTimer;

    public final void draw(Graphics g)
    {
        // blink a few frames after a hit
        if(hit && ++hitTimer > 12)
        {
            hit = false;
            hitTimer = 0;
        }
        if(hit && hitTimer % 2 == 1)
            return;
        g.setColor(0x2040FF);
        if(action == 8)
            g.fillRect(x, y + (height >> 1), width, height >> 1);
        else
            g.fillRect(x, y, width, height);
        if(action >= 25)
            g.fillRect(facing > 0 ? x + width : x - (width << 1), y + 8, width << 1, 4);
    }
}
