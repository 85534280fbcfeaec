import java.lang.reflect.Field;
import java.util.ArrayList;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import static org.junit.Assert.*;

public class GameTest
{
    private static Graphics g;

    // MicroEmulator's device, set up as its Headless launcher does, and the MIDlet the resources load through
    @BeforeClass
    public static void device() throws Exception
    {
        Field emulator = Headless.class.getDeclaredField("emulator");
        emulator.setAccessible(true);
        ((Common)emulator.get(new Headless())).initParams(new ArrayList(), new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        new GameMidlet();
        g = Image.createImage(176, 220).getGraphics();
    }

    // an engine on a map of 9 rows whose last rows are these; the player stands on the last one
    private static GameEngine game(String[] rows)
    {
        GameEngine game = new GameEngine();
        game.tileMap = new char[9][];
        for(int r = 0; r < 9; r++)
            game.tileMap[r] = (r < 9 - rows.length ? rows[0].replace('#', ' ') : rows[r - 9 + rows.length]).toCharArray();
        return game;
    }

    private static void frames(GameEngine game, int n)
    {
        for(int i = 0; i < n; i++)
            game.paint(g);
    }

    private static void press(GameEngine game, int action)
    {
        game.keyPressed(game.getKeyCode(action));
    }

    private static int count(java.util.Vector list, int type)
    {
        int n = 0;
        for(int i = 0; i < list.size(); i++)
            if(((GameElement)list.elementAt(i)).type == type)
                n++;
        return n;
    }

    @Test
    public void walksBothWaysWithTheMapScrollingDucksAndThrows()
    {
        GameEngine game = game(new String[] {"##############################"});
        press(game, Canvas.DOWN);
        frames(game, 1);
        assertEquals(8, game.player.action);
        game.keyReleased(game.getKeyCode(Canvas.DOWN));
        press(game, Canvas.FIRE);
        frames(game, 1);
        assertEquals(0, game.player.action);
        assertEquals(1, count(game.elements, 0));
        frames(game, 30);
        assertEquals(0, game.elements.size());
        press(game, Canvas.RIGHT);
        frames(game, 40);
        assertEquals(80, game.player.x);
        assertEquals(104, game.mapX);
        game.keyReleased(game.getKeyCode(Canvas.RIGHT));
        press(game, Canvas.LEFT);
        frames(game, 60);
        assertEquals(0, game.mapX);
        assertEquals(0, game.player.x);
    }
}
