import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Starts the game: shows its canvas and sets the canvas's thread going.
public final class GameMIDlet extends MIDlet
{
    private GameScreen screen;

    protected final void startApp()
    {
        if(screen == null)
        {
            screen = new GameScreen();
            Display.getDisplay(this).setCurrent(screen);
            (new Thread(screen)).start();
        }
    }

    protected final void pauseApp()
    {
        LevelMap.pauseSound();
    }

    protected final void destroyApp(boolean unconditional)
    {
        LevelMap.stopSound();
    }
}
