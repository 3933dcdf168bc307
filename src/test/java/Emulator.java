import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.microedition.lcdui.Image;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

// Sets up MicroEmulator's default device, headless, so that Image and Graphics work in tests,
// and gives GameConfig the game's canvas; reads an Image's pixels.
final class Emulator
{
    private static boolean started;

    static synchronized void start() throws Exception
    {
        if(!started)
        {
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            Common common = (Common)field.get(new Headless());
            common.initParams(new ArrayList(), new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
            started = true;
        }
        GameConfig.setCanvas(new GameScreen());
    }

    static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
