/*
 * run works on its own thread. It loads the sprites, shows each splash frame for one second, then
 * loads every asset and the first level of world 0, and switches to LEVEL. paint draws whatever
 * the screen byte names. keyPressed takes any key on LEVEL or HELP to MAP; on MAP, key 0 opens
 * help and the direction keys scroll the view offset that LevelMap keeps statically. Each key ends
 * in a repaint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The full-screen canvas that runs the game's screens in turn: splash, loading, level, then the
// map, with the help screen on key 0.
public final class GameScreen extends Canvas implements Runnable
{
    public static final byte SPLASH = 0;
    public static final byte LOADING = 1;
    public static final byte LEVEL = 2;
    public static final byte MAP = 3;
    public static final byte HELP = 4;
    /**
     * The text id of the help heading, "HELP" in TextTable.
     */
    public static final int HELP_HEADING = 38;
    /**
     * GameScreenTest reads this field by reflection under this name, so it must stay public. It is
     * written on the run and key threads and read by paint.
     */
    public byte screen = SPLASH;
    private int splashFrame;
    private LevelMap levelMap;

    public GameScreen()
    {
        setFullScreenMode(true);
        GameConfig.setCanvas(this);
    }

    public final void run()
    {
        LevelMap.loadSprites();
        for(int frame = 0; frame < LevelMap.splashFrameCount; frame++)
        {
            splashFrame = frame;
            repaint();
            try
            {
                Thread.sleep(1000L);
            }
            catch(InterruptedException ex) { }
        }

        // serviceRepaints forces the loading screen to draw before loadAssets blocks this thread;
        // loadAssets then moves the bar through trimMemory.
        screen = LOADING;
        repaint();
        serviceRepaints();
        LevelMap.loadAssets();
        // World and level are set to 0 first because loadCurrentMap reads the level they name.
        // loadAssets must come before the three map calls, which run in the same order as in the
        // tests.
        GameConfig.currentWorld = 0;
        GameConfig.currentLevel = 0;
        levelMap = new LevelMap();
        levelMap.loadCurrentMap();
        levelMap.mergeTileData();
        levelMap.loadLevelObjects();
        screen = LEVEL;
        repaint();
    }

    protected final void paint(Graphics graphics)
    {
        switch(screen)
        {
        case SPLASH:
            LevelMap.drawSplash(graphics, splashFrame);
            break;

        case LOADING:
            LevelMap.drawLoading(graphics);
            break;

        case LEVEL:
            GameConfig.drawBackground(graphics);
            LevelMap.drawLevelScreen(graphics);
            break;

        case MAP:
            levelMap.paint(graphics);
            break;

        case HELP:
            GameConfig.drawBackground(graphics);
            GameConfig.setTextStyle((byte)0);
            LevelMap.drawHelp(graphics, HELP_HEADING);
            break;
        }
    }

    protected final void keyPressed(int keyCode)
    {
        if(screen == LEVEL || screen == HELP)
        {
            // resetView makes the first map paint draw every tile, not just the strips a scroll
            // exposes.
            LevelMap.resetView();
            screen = MAP;
        } else
        if(screen == MAP)
        {
            if(keyCode == KEY_NUM0)
            {
                screen = HELP;
            } else
            {
                // A press moves the view by half a tile: with 16-pixel tiles, LEFT adds 8 to x, so
                // the map slides right. setViewOffset then clamps the result to the map's edges.
                Point view = LevelMap.getViewOffset();
                int action = getGameAction(keyCode);
                if(action == LEFT)
                    view.x += LevelMap.tileWidth / 2;
                if(action == RIGHT)
                    view.x -= LevelMap.tileWidth / 2;
                if(action == UP)
                    view.y += LevelMap.tileHeight / 2;
                if(action == DOWN)
                    view.y -= LevelMap.tileHeight / 2;
                LevelMap.setViewOffset(view);
            }
        }
        repaint();
    }

    // Back from being hidden, the next paint draws every tile.
    protected final void showNotify()
    {
        LevelMap.resetView();
    }
}
