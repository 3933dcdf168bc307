/*
 * A placed level object: a map position and a type byte, with the shared object list, sheet and
 * image held statically.
 */
import javax.microedition.lcdui.Image;

public final class GameObject
{
    public static GameObject[] objects;
    public static ResourceLoader gameSheet;
    public static Image objectImage;
    public Point position;
    public byte type;

    public GameObject(Point position, byte type)
    {
        this.position = position;
        this.type = type;
    }
}
