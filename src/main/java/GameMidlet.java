/*
 * Starts the game once: the null check keeps a startApp call on resume from building a second
 * engine and a second loop thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet
{

    private GameEngine game;

    protected void startApp()
    {
        if(game != null)
            return;
        game = new GameEngine();
        Display.getDisplay(this).setCurrent(game);
        new Thread(game).start();
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}
