import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The game's settings and the screen state its parts share.
public final class GameConfig
{
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    // Per world {tile set, number of levels}.
    public static int[][] worldLevels = {{0, 2}, {1, 1}, {2, 1}};
    public static int currentWorld;
    public static int currentLevel;
    public static int selectedWorld;
    public static int selectedLevel;
    public static int spawnsLeft = 3;
    public static int rareCount;
    public static int coinCount;
    public static int statOne;
    public static int statTwo;
    public static int statThree;
    public static int statFour;
    public static Point playerStart;
    public static int startX;
    public static int startY;
    public static boolean wrapEdges = false;
    public static Image cachedLevel;
    public static int loadProgress;
    public static ResourceLoader viewSheet;
    public static ResourceLoader wideSheet;
    public static ResourceLoader cursorSheet;
    public static byte textStyle;
    public static TextTable textRenderer = new TextTable();
    public static Canvas canvas;

    public static final void setCanvas(Canvas gameCanvas)
    {
        canvas = gameCanvas;
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
    }

    public static final void setPlayerStart(Point point)
    {
        playerStart = new Point(point);
        LevelMap.setViewOffset(new Point(centerX - point.x, centerY - point.y));
    }

    // Called once per loading step: frees what it can and advances the loading bar, which the
    // canvas shows at once.
    public static final void trimMemory()
    {
        System.gc();
        loadProgress++;
        canvas.repaint();
        canvas.serviceRepaints();
    }

    // Puts the name this device gives the fire key where the text marks it.
    public static final String localize(String text)
    {
        return TextTable.fill(text, canvas.getKeyName(canvas.getKeyCode(Canvas.FIRE)));
    }

    public static final void drawBackground(Graphics graphics)
    {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    // The band behind the world heading, from y down.
    public static final void drawMenuPanel(Graphics graphics, int y)
    {
        graphics.setColor(0x203060);
        graphics.fillRect(0, y, screenWidth, TextTable.font((byte)1).getHeight() + 14);
    }

    // 0 plain rows, 1 headings.
    public static final void setTextStyle(byte style)
    {
        textStyle = style;
    }
}
