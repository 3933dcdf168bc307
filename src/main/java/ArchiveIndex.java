// One entry per entry of /asset/archive.dat, in its order. Kind 0 is bytes, kind 1 big-endian
// shorts; sizes are in bytes.
public final class ArchiveIndex
{
    public static final String[] names = {};
    public static final byte[] kinds = {};
    public static final int[] sizes = {};
}
