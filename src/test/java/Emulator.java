import java.lang.reflect.Field;
import java.util.ArrayList;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

// Sets up MicroEmulator's default device, headless, so that Image and Graphics work in tests,
// and gives GameConfig the game's canvas.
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
}
