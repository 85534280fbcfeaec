/*
 * A Canvas that is the whole game: run repaints every 50 ms, and each paint is one frame that
 * moves the player from the key bits that keyPressed and keyReleased gather, draws the map, spawns
 * the objects its letters mark, and then draws every object. Objects keep screen coordinates, so a
 * scroll subtracts its amount from each of them, while tiles are placed at col * 24 - mapX. The
 * map, the object vectors, energy and score are public state that the other classes read and
 * change.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

public final class GameEngine extends Canvas implements Runnable
{

    /**
     * Static and set by the constructor, so static helpers such as isOnScreen can use it.
     */
    public static int screenWidth;
    public static Image elementsImage, effectsImage;
    /**
     * Picks the resource "/level" + level that the constructor reads as the map.
     */
    public static int level = 1;
    private static Random rnd = new Random();
    /**
     * The value 2 turns FIRE into a hit on the boss and stops the map from scrolling.
     */
    public byte bossMode;
    /**
     * The value 10 ends play with "LEVEL CLEARED".
     */
    public byte gameState;
    public Player player = new Player();
    /**
     * At most five enemies at a time: an 'E' that comes on screen while all five slots are taken
     * is marked as spawned but creates none.
     */
    public Enemy[] enemies = new Enemy[5];
    public BossEnemy boss;
    public int energy = 100;
    public int score;
    public byte shakeX, shakeY;
    public short[] elementRects, effectRects;
    // one char a 24-pixel tile; the last row is the ground
    public char[][] tileMap;
    /**
     * The map's scroll in pixels, kept between 0 and the map's width minus screenWidth.
     */
    public int mapX;
    Vector elements = new Vector();
    Vector effects = new Vector();
    // game actions held, and pressed since the last frame, one bit each
    private int keys, pressed;

    public GameEngine()
    {
        setFullScreenMode(true);
        screenWidth = getWidth();
        try
        {
            // The images are static, so only the first engine loads them.
            if(elementsImage == null)
            {
                elementsImage = Image.createImage("/elements.png");
                effectsImage = Image.createImage("/effects.png");
            }
            elementRects = parseShorts(readResource("/elements"));
            effectRects = parseShorts(readResource("/effects"));
            // the map: one line of text a row
            String text = new String(readResource("/level" + level));
            Vector rows = new Vector();
            int start = 0;
            // Running to i == length ends the last row even without a trailing newline, and the i
            // > start check skips empty lines, so "ab\n\ncd" gives two rows.
            for(int i = 0; i <= text.length(); i++)
            {
                if(i == text.length() || text.charAt(i) == '\n')
                {
                    if(i > start)
                        rows.addElement(text.substring(start, i).toCharArray());
                    start = i + 1;
                }
            }
            tileMap = new char[rows.size()][];
            rows.copyInto(tileMap);
        }
        catch(Exception e)
        {
            System.out.println("err in resources " + e);
        }
        // This runs outside the try, so it needs tileMap to have been read; with a 9-row map the
        // feet rest on the top of row 8, at y = 8 * 24 - 48 = 144.
        player.y = (tileMap.length - 1) * 24 - player.height;
    }

    public static byte[] readResource(String name) throws Exception
    {
        InputStream in = GameEngine.class.getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is read one byte at a time until read returns -1.
        for(int b = in.read(); b != -1; b = in.read())
            out.write(b);
        in.close();
        return out.toByteArray();
    }

    // the numbers written in a text, separated by commas or white space
    public static short[] parseShorts(byte[] data)
    {
        // Each number takes at least one digit and one separator, so n bytes hold at most n / 2 +
        // 1 numbers.
        short[] numbers = new short[data.length / 2 + 1];
        int count = 0, value = 0, sign = 1;
        boolean inNumber = false;
        // A virtual space after the last byte ends the final number, so "12,-3" gives 12 and -3;
        // values beyond the short range wrap in the cast.
        for(int i = 0; i <= data.length; i++)
        {
            int c = i < data.length ? data[i] : ' ';
            if(c == '-')
                sign = -1;
            else if(c >= '0' && c <= '9')
            {
                value = value * 10 + c - '0';
                inNumber = true;
            }
            else
            {
                if(inNumber)
                    numbers[count++] = (short)(sign * value);
                value = 0;
                sign = 1;
                inNumber = false;
            }
        }
        short[] result = new short[count];
        System.arraycopy(numbers, 0, result, 0, count);
        return result;
    }

    public static int random(int min, int max)
    {
        // min is inclusive and max exclusive, so max must be greater than min.
        return min + rnd.nextInt(max - min);
    }

    // a rectangle of width or height 0 is a point, and meets what holds it
    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        // The comparisons are strict, so rectangles that only share an edge do not meet:
        // (0,0,10,10) and (10,0,10,10) fail at 10 < 10.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    public boolean isOnScreen(int x, int y, int w, int h)
    {
        return intersects(x, y, w, h, 0, 0, screenWidth, getHeight());
    }

    public void addElement(GameElement e)
    {
        elements.addElement(e);
    }

    public void addEffect(GameElement e)
    {
        effects.addElement(e);
    }

    public void playSound(int n)
    {
        try
        {
            // The tone is MIDI note 60 + n, played for 150 ms at volume 80.
            Manager.playTone(60 + n, 150, 80);
        }
        catch(Exception e)
        {
            System.out.println("err in sound " + e);
        }
    }

    public void run()
    {
        while(true)
        {
            // serviceRepaints waits for paint to finish, so the game logic inside paint runs once
            // before each 50 ms sleep.
            repaint();
            serviceRepaints();
            try
            {
                Thread.sleep(50);
            }
            catch(Exception e)
            {
                System.out.println("err in loop " + e);
            }
        }
    }

    protected void keyPressed(int keyCode)
    {
        int action = getGameAction(keyCode);
        // Game actions are small constants, so each gets its own bit in an int; pressed keeps a
        // press even if the key is released before the next frame.
        keys |= 1 << action;
        pressed |= 1 << action;
    }

    protected void keyReleased(int keyCode)
    {
        keys &= ~(1 << getGameAction(keyCode));
    }

    // a frame: the player moves by the keys, then everything is drawn, each object moving first
    public void paint(Graphics g)
    {
        try
        {
            // Once the game is over, movement and spawning stop, but the map and the score text
            // are still drawn.
            boolean over = energy <= 0 || gameState == 10;
            if(!over)
                movePlayer();
            g.setColor(0x6080C0);
            g.fillRect(0, 0, screenWidth, getHeight());
            drawMap(g, !over);
            if(over)
            {
                g.setColor(0xFFFFFF);
                g.drawString(energy <= 0 ? "GAME OVER" : "LEVEL CLEARED", screenWidth >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
            }
            else
            {
                player.draw(g);
                for(int i = 0; i < enemies.length; i++)
                {
                    if(enemies[i] == null)
                        continue;
                    enemies[i].draw(g);
                    // A hit enemy keeps drawing itself sinking until its counter passes 12, and
                    // then its slot is freed.
                    if(enemies[i].hit && enemies[i].counter > 12)
                        enemies[i] = null;
                }
                drawAll(elements, g);
                if(boss != null)
                {
                    boss.draw(g);
                    if(boss.finished)
                        boss = null;
                }
                drawAll(effects, g);
            }
            g.setColor(0xFFFFFF);
            g.drawString("ENERGY " + energy, 2, 2, Graphics.TOP | Graphics.LEFT);
            g.drawString("SCORE " + score, 2, 2 + g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        catch(Exception e)
        {
            System.out.println("err in paint " + e);
        }
    }

    private void movePlayer()
    {
        // Actions 25 to 27 come from GAME_A to GAME_C plus 16; while one lasts, keys are ignored
        // and phase counts frames up to 9.
        if(player.action >= 25)
        {
            // a special attack: 25 and 27 hit at phase 2, 26 at phase 5
            player.phase++;
            // The exact phase match makes each attack act on the boss only once; the boss state is
            // the action minus 23, so 25, 26 and 27 give 2, 3 and 4.
            if(boss != null && boss.health > 0 && player.phase == (player.action == 26 ? 5 : 2))
            {
                boss.setState((byte)(player.action - 23));
                player.stunned = true;
            }
            if(player.phase > 8)
            {
                player.action = 0;
                player.phase = 0;
                player.stunned = false;
            }
        }
        else
        {
            // FIRE is read from pressed rather than keys, so holding it throws one knife, not one
            // a frame.
            if((pressed & 1 << FIRE) != 0)
            {
                if(bossMode == 2)
                {
                    if(boss != null && boss.health > 0)
                        boss.setState((byte)5);
                }
                else
                    addElement(new GameElement(player.x + (player.facing > 0 ? player.width : -8), player.y + 12, 8, 2, player.facing * 6, 0, false, 0, 0, 0, this));
            }
            // The action is rebuilt every frame: 8 while DOWN is held, else 0, and a new GAME_A to
            // GAME_C press overrides it, the highest one winning.
            player.action = (byte)((keys & 1 << DOWN) != 0 ? 8 : 0);
            for(int a = GAME_A; a <= GAME_C; a++)
                if((pressed & 1 << a) != 0)
                    player.action = (byte)(a + 16);
            // A ducking player (action 8) can still walk, but a special attack starts without a
            // step.
            int dx = player.action < 25 ? (keys >> RIGHT & 1) - (keys >> LEFT & 1) : 0;
            if(dx != 0)
                player.facing = (byte)dx;
            player.x += dx * 4;
            // past the middle of the screen the map scrolls instead
            int center = screenWidth - player.width >> 1;
            // The map scrolls only while the player moves away from the center, by enough to put
            // the player back there, clamped to the map's ends; starting at x 24, 40 frames right
            // give 160 pixels, leaving x at 80 and mapX at 184 - 80 = 104.
            int scroll = bossMode == 2 || dx * (player.x - center) <= 0 ? 0 : Math.max(-mapX, Math.min(player.x - center, tileMap[0].length * 24 - screenWidth - mapX));
            mapX += scroll;
            // At the map's ends the scroll is clamped, so the player walks on toward the screen
            // edge and stops there.
            player.x = Math.max(0, Math.min(player.x - scroll, screenWidth - player.width));
            for(int i = 0; i < elements.size(); i++)
                ((GameElement)elements.elementAt(i)).posX -= scroll;
            for(int i = 0; i < effects.size(); i++)
                ((GameElement)effects.elementAt(i)).posX -= scroll;
            for(int i = 0; i < enemies.length; i++)
                if(enemies[i] != null)
                    enemies[i].x -= scroll;
        }
        // pressed is cleared on every frame, including those of a special attack, so presses made
        // during an attack are dropped.
        pressed = 0;
        // what the player stands on and walks into
        int col = (player.x + (player.width >> 1) + mapX) / 24, row = (player.y + player.height) / 24;
        // A '~' underfoot starts an element of type 11 at that tile, but only while no other type
        // 11 element exists.
        if(tileMap[row][col] == '~')
        {
            // one fall at a time
            boolean falling = false;
            for(int i = 0; i < elements.size(); i++)
                falling |= ((GameElement)elements.elementAt(i)).type == 11;
            if(!falling)
                addElement(new GameElement(col * 24 - mapX, row * 24, 24, 24, 0, 6, false, 11, col, row, this));
        }
        // The tile just above the feet is the one the player walks into; clearing it to ' ' makes
        // each box pay once.
        char box = tileMap[row - 1][col];
        if(box == 'H' || box == 'P')
        {
            tileMap[row - 1][col] = ' ';
            if(box == 'H')
                energy = 100;
            else
                score += 500;
            addEffect(new GameElement(col * 24 - mapX, (row - 2) * 24, 24, 24, 0, 0, false, box == 'H' ? 3 : 4, col, row - 2, this));
            // The second effect is created with a width of 1 for 'H' and 2 for 'P'.
            addEffect(new GameElement(player.x, player.y, box == 'H' ? 1 : 2, 0, 0, 0, false, 12, 0, 0, this));
        }
    }

    // draws the tiles on screen and spawns what the map holds there
    private void drawMap(Graphics g, boolean spawn)
    {
        // Only the columns on screen are visited, from mapX / 24 to (mapX + screenWidth) / 24,
        // stopping at the map's last column.
        for(int col = mapX / 24; col <= (mapX + screenWidth) / 24 && col < tileMap[0].length; col++)
        {
            for(int row = 0; row < tileMap.length; row++)
            {
                int x = col * 24 - mapX, y = row * 24;
                char tile = tileMap[row][col];
                if(tile == '#' || tile == '~' || tile == 'H' || tile == 'P')
                {
                    g.setColor(tile == '#' ? 0x604020 : tile == '~' ? 0xA08040 : 0xE0C000);
                    // A '~' tile is drawn as an 8-pixel strip at the top of its cell.
                    g.fillRect(x, y, 24, tile == '~' ? 8 : 24);
                    continue;
                }
                // Any other capital letter marks something to spawn, and it spawns only while play
                // goes on and its cell is on screen.
                if(!spawn || tile < 'A' || tile > 'Z' || !isOnScreen(x, y, 24, 24))
                    continue;
                // Adding 32 makes the letter lowercase, so it is above 'Z' and never spawns again;
                // a capital that no case below matches is only marked.
                tileMap[row][col] += 32;
                int toPlayer = player.x < x ? -1 : 1;
                switch(tile)
                {
                case 'E':
                    for(int i = 0; i < enemies.length; i++)
                    {
                        if(enemies[i] == null)
                        {
                            enemies[i] = new Enemy(x, y, this);
                            break;
                        }
                    }
                    break;
                case 'R':
                    addElement(new GameElement(x, y, 24, 24, 0, 4, false, 2, col, row, this));
                    break;
                case 'O':
                    // The log rolls toward the player at 3 pixels a frame.
                    addElement(new GameElement(x, y, 24, 24, toPlayer * 3, 0, false, 6, col, row, this));
                    break;
                case 'C':
                    addElement(new GameElement(x, y, 24, 0, 0, 8, false, 8, col, row, this));
                    break;
                case 'S':
                    addElement(new GameElement(x, y, 24, 12, 0, 0, false, 9, col, row, this));
                    break;
                case 'K':
                    addElement(new GameElement(x, y, 24, 12, 0, 0, false, 10, col, row, this));
                    break;
                case 'B':
                    // the boss's feet are 58 pixels below its y
                    boss = new BossEnemy(x, player.y + player.height - 58, 34, 0, toPlayer, 0, this);
                    break;
                }
            }
        }
    }

    private void drawAll(Vector list, Graphics g)
    {
        for(int i = 0; i < list.size(); i++)
        {
            GameElement e = (GameElement)list.elementAt(i);
            // a rock breaks on the ground
            if(e.type == 2 && !e.collected && tileMap[(e.posY + e.height) / 24][e.col] == '#')
                e.collected = true;
            e.draw(g);
            if(e.finished)
                list.removeElementAt(i--);
        }
    }
}
