import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The game's texts by id, and the renderer that draws them in the style GameConfig.setTextStyle
// chose. A '%' in a text marks where a number or a key name goes.
public final class TextTable
{
    public static String[] strings = new String[91];

    static
    {
        strings[15] = "WORLD %";
        strings[16] = "LEVEL";
        strings[17] = "LEVEL % OF %";
        strings[27] = "WINS";
        strings[28] = "LOSSES";
        strings[29] = "LIVES %";
        strings[30] = "PRESS A KEY";
        strings[38] = "HELP";
        strings[39] = "YOU ARE PLAYING";
        strings[40] = "YOUR RECORD";
        strings[43] = "THE GATE";
        strings[44] = "THE OLD MILL";
        strings[45] = "DEEP CAVES";
        strings[46] = "THE LAST TOWER";
        strings[90] = "PRESS % TO FIRE";
    }

    public static final String get(int id)
    {
        return strings[id];
    }

    // Fills the first marker with a and the second with b; b of -1 means none.
    public static final String format(String text, int a, int b)
    {
        text = fill(text, String.valueOf(a));
        if(b != -1)
            text = fill(text, String.valueOf(b));
        return text;
    }

    public static final String fill(String text, String value)
    {
        int at;
        if((at = text.indexOf('%')) < 0)
            return text;
        else
            return (new StringBuffer()).append(text.substring(0, at)).append(value).append(text.substring(at + 1)).toString();
    }

    public static final Font font(byte style)
    {
        return Font.getFont(Font.FACE_SYSTEM, style == 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, style == 1 ? Font.SIZE_LARGE : Font.SIZE_SMALL);
    }

    // Each draw returns the y below what it drew.
    public final int drawRow(Graphics graphics, int x, int y, String text)
    {
        return draw(graphics, x, y, text, GameConfig.textStyle);
    }

    public final int drawHeading(Graphics graphics, int x, int y, String text)
    {
        return draw(graphics, x, y, text, (byte)1);
    }

    // Breaks the text at spaces into centred lines no wider than width. A word wider than that
    // stands on a line of its own.
    public final int drawWrapped(Graphics graphics, int x, int y, String text, int width)
    {
        Font font = font(GameConfig.textStyle);
        int start = 0;
        while(start < text.length())
        {
            int end = text.length();
            int space;
            while(font.substringWidth(text, start, end - start) > width && (space = text.lastIndexOf(' ', end - 1)) > start)
                end = space;
            y = drawRow(graphics, x, y, text.substring(start, end));
            start = end + 1;
        }
        return y;
    }

    private static int draw(Graphics graphics, int x, int y, String text, byte style)
    {
        Font font = font(style);
        graphics.setFont(font);
        graphics.setColor(style == 1 ? 0xffcc00 : 0xffffff);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
        return y + font.getHeight();
    }
}
