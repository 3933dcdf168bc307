// One entry per entry of /asset/archive.dat, in its order. Kind 0 is bytes, kind 1 big-endian
// shorts; sizes are in bytes.
public final class ArchiveIndex
{
    /**
     * Looked up by name, and the index found here is the index into kinds and sizes. Only entries
     * 22 to 24 (g, v and a) are kind 1: they are the frame tables that ResourceLoader reads under
     * a sheet's name or prefix.
     */
    public static final String[] names = {
        "g.png", "v.png", "x0.png", "x1.png", "x2.png", "y0.png", "y1.png", "y2.png",
        "a0.png", "a1.png", "e.png", "m.png", "w.png", "c.png", "s.png", "p.png",
        "s0.png", "s1.png", "s2.png", "t0.png", "t1.png", "t2.png", "g", "v",
        "a", "x.col", "y0.col", "y1.col", "y2.col", "0.0.map", "0.0.spd", "0.1.map",
        "0.1.spd", "1.0.map", "1.0.spd", "2.0.map", "2.0.spd", "sntit", "snvic", "sndef",
        "snsht", "snbst", "sndie", "sngun", "snbzk", "snexp"
    };
    public static final byte[] kinds = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    /**
     * A kind 1 size halves when counted in shorts. For example, v's 16 bytes are 8 shorts, which
     * is two frames of x, y, width and height. Each .map entry is 482 = 2 + 20 × 24 bytes.
     */
    public static final int[] sizes = {
        100, 86, 199, 199, 199, 199, 197, 199, 86, 86, 79, 100,
        106, 84, 81, 96, 187, 186, 188, 164, 139, 134, 32, 16,
        16, 84, 84, 84, 84, 482, 26, 482, 26, 482, 26, 482,
        26, 45, 45, 45, 37, 37, 37, 37, 37, 37
    };
}
