/*
 * Static holder for the emblem image and the small sprite sheet.
 */
import javax.microedition.lcdui.Image;

public final class ImageStore
{
    public static Image emblemImage;
    public static ResourceLoader smallSheet;
}
