/*
 * Draws the game's screens into a 176 by 220 off-screen image and checks sampled pixels against
 * the colours the drawing code sets. One test instead boots the whole MIDlet in the emulator and
 * presses a key to reach the map. Each test first runs Emulator.start and LevelMap.loadSprites, so
 * the splash and loading images exist.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

public class GameScreenTest
{
    private Image screen;
    private Graphics graphics;

    @Before
    public void setUp() throws Exception
    {
        Emulator.start();
        LevelMap.loadSprites();
        screen = Image.createImage(176, 220);
        graphics = screen.getGraphics();
    }

    private int pixel(int x, int y)
    {
        return Emulator.pixel(screen, x, y);
    }

    private static int pixel(Image image)
    {
        return Emulator.pixel(image, 0, 0);
    }

    // The game as the emulator runs it: its own class loader reading the game's class path.
    @Test
    public void startsInTheEmulatorAndReachesTheMapOfTheFirstLevel() throws Exception
    {
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common common = (Common)field.get(new Headless());
        // The same setup as Emulator.start, but with the MIDlet class and a class path of
        // target/classes, so the emulator loads the game itself.
        common.initParams(new ArrayList(Arrays.asList(new String[] {"--appclasspath", "target/classes", "GameMIDlet"})), new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        common.initMIDlet(true);
        Canvas canvas = null;
        Field shown = null;
        // Polls every 100 ms for up to 30 seconds, because the splash alone takes one second per
        // frame. It stops once the current canvas's screen byte reads LEVEL.
        for(long end = System.currentTimeMillis() + 30000L; System.currentTimeMillis() < end; Thread.sleep(100L))
        {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if(midlet != null && (canvas = (Canvas)Display.getDisplay(midlet).getCurrent()) != null
                && (shown = canvas.getClass().getField("screen")).getByte(canvas) == GameScreen.LEVEL)
                break;
        }
        // The emulator's own loader defines its own GameScreen class. Because of this, the test
        // reaches keyPressed and the statics only through reflection and that loader.
        assertNotSame(GameScreen.class, canvas.getClass());
        Method keyPressed = canvas.getClass().getDeclaredMethod("keyPressed", new Class[] {Integer.TYPE});
        keyPressed.setAccessible(true);
        // Any key other than 0 takes LEVEL to MAP; KEY_NUM5 is just one such key.
        keyPressed.invoke(canvas, new Object[] {new Integer(Canvas.KEY_NUM5)});
        assertEquals(GameScreen.MAP, shown.getByte(canvas));
        // GameConfig and LevelMap from this loader are separate classes, with their own statics,
        // from the ones the test itself links to.
        ClassLoader loader = canvas.getClass().getClassLoader();
        Class config = loader.loadClass("GameConfig");
        assertEquals(10, config.getField("loadProgress").getInt(null));
        assertEquals(0, config.getField("currentWorld").getInt(null));
        assertEquals(0, config.getField("currentLevel").getInt(null));
        // The first level is 20 columns of 16 pixels.
        assertEquals(20 * 16, loader.loadClass("LevelMap").getField("mapWidthPx").getInt(null));
    }

    @Test
    public void loadingBarGrowsWithProgressAndGoesAtTen()
    {
        GameConfig.loadProgress = 4;
        LevelMap.drawLoading(graphics);
        // The bar grows 18 pixels per step from x = 5. At progress 4 its last red pixel is x = 5 +
        // 72 - 1 = 76, and x = 77 is not red.
        assertEquals(0xff0000, pixel(5 + 4 * 18 - 1, 216));
        assertNotEquals(0xff0000, pixel(5 + 4 * 18, 216));
        // One loading image is centred on 88,110, and the other is drawn from the top-left corner.
        assertEquals(pixel(LevelMap.loadingImages[0]), pixel(88, 110));
        assertEquals(pixel(LevelMap.loadingImages[1]), pixel(0, 11));
        GameConfig.loadProgress = 10;
        LevelMap.drawLoading(graphics);
        // At ten steps, loading is done and no bar is drawn.
        for(int x = 0; x < 176; x++)
            assertNotEquals(0xff0000, pixel(x, 216));
    }

    @Test
    public void splashShowsItsFrameCentredOnWhite()
    {
        LevelMap.drawSplash(graphics, 1);
        assertEquals(pixel(LevelMap.splashImages[1]), pixel(88, 110));
        assertEquals(0xffffff, pixel(2, 2));
    }

    @Test
    public void levelScreenShowsItsTexts()
    {
        GameConfig.currentWorld = 0;
        GameConfig.currentLevel = 0;
        GameConfig.drawBackground(graphics);
        LevelMap.drawLevelScreen(graphics);
        int heading = 0;
        int rows = 0;
        for(int y = 0; y < 220; y++)
            for(int x = 0; x < 176; x++)
            {
                // TextTable.draw uses 0xffcc00 for headings and white for plain rows, so each
                // colour found proves that kind of text was drawn.
                if(pixel(x, y) == 0xffcc00)
                    heading++;
                if(pixel(x, y) == 0xffffff)
                    rows++;
            }
        assertTrue(heading > 0 && rows > 0);
        assertEquals("LEVEL 1 OF 2", TextTable.format(TextTable.get(17), 1, 2));
        assertEquals("LIVES 3", TextTable.format(TextTable.get(29), 3, -1));
    }

    @Test
    public void wrapsAtSpacesIntoLinesNoWiderThanTheWidth()
    {
        GameConfig.setTextStyle((byte)0);
        int line = TextTable.font((byte)0).getHeight();
        assertEquals(10 + line, GameConfig.textRenderer.drawWrapped(graphics, 88, 10, "THE LAST TOWER", 176));
        // At width 40 "THE LAST TOWER" is too wide, so drawWrapped cuts back to "THE LAST", then
        // to "THE". Next, "LAST TOWER" cuts to "LAST", and "TOWER" is the third line. Each line
        // adds one font height to the returned y.
        assertEquals(10 + 3 * line, GameConfig.textRenderer.drawWrapped(graphics, 88, 10, "THE LAST TOWER", 40));
    }

    @Test
    public void localizeNamesTheDevicesFireKey()
    {
        // The default device's name for the FIRE key fills the % of text 90.
        assertEquals("PRESS SELECT TO FIRE", GameConfig.localize(TextTable.get(90)));
    }
}
