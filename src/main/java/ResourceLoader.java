import javax.microedition.lcdui.Image;

// A sheet of images read from the archive. A kind 0 sheet has a frame table, the kind 1 entry
// under the image's name without ".png": x, y, width and height per frame. A kind 1 sheet is cut
// in equal cells, and its table is made from them.
public final class ResourceLoader
{
    public byte kind;
    public Image[] images;
    public short[] frames;
    public int cellWidth;
    public int cellHeight;

    public ResourceLoader(byte kind)
    {
        this.kind = kind;
    }

    public final void load(String name)
    {
        images = new Image[1];
        images[0] = LevelMap.loadImage(name);
        loadFrames(name.substring(0, name.length() - 4));
    }

    // Reads prefix0.png to prefix(count - 1).png, with one frame table under the prefix.
    public final void load(String prefix, int count)
    {
        images = new Image[count];
        for(int idx = 0; idx < count; idx++)
            images[idx] = LevelMap.loadImage((new StringBuffer()).append(prefix).append(idx).append(".png").toString());

        loadFrames(prefix);
    }

    public final boolean load(String name, int cellWidth, int cellHeight)
    {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        load(name);
        return images[0] != null;
    }

    private void loadFrames(String name)
    {
        if(kind == 0)
        {
            frames = LevelMap.loadShorts(name);
        } else
        if(images[0] != null)
        {
            int cols = images[0].getWidth() / cellWidth;
            int count = cols * (images[0].getHeight() / cellHeight);
            frames = new short[count * 4];
            for(int idx = 0; idx < count; idx++)
            {
                frames[idx * 4] = (short)((idx % cols) * cellWidth);
                frames[idx * 4 + 1] = (short)((idx / cols) * cellHeight);
                frames[idx * 4 + 2] = (short)cellWidth;
                frames[idx * 4 + 3] = (short)cellHeight;
            }
        }
    }
}
