/*
 * JUnit tests drive whole engines with no screen: each test builds an engine, replaces its map
 * with a small one, feeds keys through keyPressed and keyReleased, and steps frames by calling
 * paint on an offscreen image's Graphics. The expected numbers follow from the code: 4 pixels a
 * step, 24-pixel tiles, and fixed frame counts for throws, attacks and falls.
 */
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
        // The emulator field is private, so reflection reaches the Common instance in order to
        // initialise the default device.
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
            game.tileMap[r] = (r < 9 - rows.length ? rows[0].replaceAll(".", " ") : rows[r - 9 + rows.length]).toCharArray();
        return game;
    }

    private static void frames(GameEngine game, int n)
    {
        for(int i = 0; i < n; i++)
            game.paint(g);
    }

    private static void press(GameEngine game, int action)
    {
        // getKeyCode turns the game action back into a key code, so keyPressed's getGameAction
        // recovers the same action.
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
        // 30 frames are enough for the knife to leave the screen and be removed.
        frames(game, 30);
        assertEquals(0, game.elements.size());
        press(game, Canvas.RIGHT);
        frames(game, 40);
        assertEquals(80, game.player.x);
        assertEquals(104, game.mapX);
        game.keyReleased(game.getKeyCode(Canvas.RIGHT));
        press(game, Canvas.LEFT);
        // Leftward, the map scrolls back 4 pixels a frame for 26 frames until mapX is 0, and then
        // the player walks the 80 pixels to x 0 in 20 more, well within 60.
        frames(game, 60);
        assertEquals(0, game.mapX);
        assertEquals(0, game.player.x);
    }

    @Test
    public void knivesKillAnEnemyForAHundredPoints()
    {
        GameEngine game = game(new String[] {"     E          ", "                ", "################"});
        for(int i = 0; i < 3; i++)
        {
            press(game, Canvas.FIRE);
            frames(game, 15);
        }
        assertEquals(100, game.score);
        frames(game, 15);
        // 15 more frames let the dead enemy's counter pass 12, which frees its slot; its tile now
        // reads 'e'.
        assertNull(game.enemies[0]);
        assertEquals('e', game.tileMap[6][5]);
    }

    @Test
    public void enemyKnivesPassOverADuckingPlayerAndASpecialAttackKnocksALogAway()
    {
        String[] map = {"     E          ", "                ", "################"};
        GameEngine standing = game(map), ducking = game(map);
        press(ducking, Canvas.DOWN);
        boolean hit = false, duckingHit = false;
        // 80 frames cover the enemy's first throw, which comes after 41 waiting frames and 4
        // throwing frames.
        for(int i = 0; i < 80; i++)
        {
            frames(standing, 1);
            frames(ducking, 1);
            hit |= standing.player.hit;
            duckingHit |= ducking.player.hit;
        }
        assertTrue(hit);
        assertFalse(duckingHit);

        GameEngine game = game(new String[] {"      O         ", "################"});
        frames(game, 1);
        // The test waits for the rolling log to come within reach before pressing the raw key
        // code, whose game action comes from the device's key mapping.
        while(((GameElement)game.elements.elementAt(0)).posX > 70)
            frames(game, 1);
        game.keyPressed(Canvas.KEY_NUM1);
        frames(game, 3);
        assertEquals(0, count(game.elements, 6));
        assertEquals(1, count(game.effects, 7));
        assertFalse(game.player.hit);
    }

    @Test
    public void aRockFallsOnThePlayerAndBreaksAndBoxesGiveTheirBonus()
    {
        GameEngine game = game(new String[] {" R              ", "                ", "                ", "   H P          ", "################"});
        game.energy = 50;
        frames(game, 25);
        assertEquals(45, game.energy);
        assertEquals(0, game.elements.size());
        press(game, Canvas.RIGHT);
        // The player walks right until the box tile is cleared, at most 30 frames.
        for(int i = 0; i < 30 && game.tileMap[7][3] == 'H'; i++)
            frames(game, 1);
        assertEquals(100, game.energy);
        assertEquals(1, count(game.effects, 3));
        // The last effect is the one created with width 1 for an 'H' box.
        assertEquals(1, ((GameElement)game.effects.lastElement()).width);
        for(int i = 0; i < 30 && game.tileMap[7][5] == 'P'; i++)
            frames(game, 1);
        assertEquals(500, game.score);
        assertEquals(1, count(game.effects, 4));
        assertEquals(2, ((GameElement)game.effects.lastElement()).width);
    }

    @Test
    public void trapsComeBackTheBridgeFallsBothWaysAndTheBladeSparesADuckingPlayer()
    {
        GameEngine game = game(new String[] {"   S                          ", "##############################"});
        press(game, Canvas.RIGHT);
        frames(game, 40);
        // After 40 frames of walking right, the trap's tile reads 'S' again.
        assertEquals('S', game.tileMap[7][3]);
        game.keyReleased(game.getKeyCode(Canvas.RIGHT));
        press(game, Canvas.LEFT);
        frames(game, 10);
        assertEquals('s', game.tileMap[7][3]);
        assertEquals(1, count(game.elements, 9));

        game = game(new String[] {"#~~~~~##########"});
        // x 72 puts the player's center over column 3, one of the '~' tiles.
        game.player.x = 72;
        frames(game, 2);
        assertEquals(1, count(game.elements, 11));
        frames(game, 40);
        // After the fall, each of the five bridge tiles reads '@'.
        assertEquals("#@@@@@#", new String(game.tileMap[8], 0, 7));

        String[] blade = {"    K           ", "                ", "################"};
        GameEngine standing = game(blade), ducking = game(blade);
        press(standing, Canvas.RIGHT);
        press(ducking, Canvas.RIGHT);
        press(ducking, Canvas.DOWN);
        frames(standing, 30);
        frames(ducking, 30);
        assertEquals(0, standing.energy);
        assertEquals(100, ducking.energy);
    }

    @Test
    public void theBossIsFoughtFromItsSpawnToTheLevelCleared()
    {
        GameEngine game = game(new String[] {"    B           ", "################"});
        press(game, Canvas.RIGHT);
        frames(game, 20);
        BossEnemy boss = game.boss;
        assertEquals(2, game.bossMode);
        // Walking 20 frames right brings the player to x 104, past the center of 80, yet mapX
        // stays 0 because bossMode 2 stops the scroll.
        assertEquals(0, game.mapX);
        assertEquals(-35, boss.frameRects[5]);
        game.keyReleased(game.getKeyCode(Canvas.RIGHT));
        game.keyPressed(Canvas.KEY_NUM7);
        frames(game, 3);
        // KEY_NUM7 must map to an action that gives boss state 4, that is action 27, since 27 - 23
        // = 4; that attack acts at phase 2, so 3 frames are enough.
        assertEquals(4, boss.state);
        assertEquals(98, boss.health);
        frames(game, 10);
        for(int i = 0; i < 49; i++)
        {
            press(game, Canvas.FIRE);
            frames(game, 1);
        }
        assertEquals(0, boss.health);
        frames(game, 25);
        assertNull(game.boss);
        // gameState 10 makes paint show "LEVEL CLEARED" and stop play.
        assertEquals(10, game.gameState);
    }

    @Test
    public void theBossStrikesAStandingPlayerOnlyAndItsBarShakesWhileStunned()
    {
        String[] map = {"    B           ", "################"};
        GameEngine standing = game(map), ducking = game(map);
        press(ducking, Canvas.DOWN);
        frames(standing, 40);
        frames(ducking, 40);
        assertEquals(95, standing.energy);
        assertEquals(100, ducking.energy);
        standing.keyPressed(Canvas.KEY_NUM3);
        // Action 26 acts at phase 5, which is reached on the sixth frame, so after 7 frames the
        // player is stunned; 4 more frames take phase past 8, which ends the attack and the stun.
        frames(standing, 7);
        assertEquals(3, standing.boss.state);
        assertTrue(standing.player.stunned);
        assertTrue(standing.shakeY != 0);
        frames(standing, 4);
        assertFalse(standing.player.stunned);
        assertEquals(0, standing.shakeY);
    }
}
