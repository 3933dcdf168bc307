public final class Point
{
    public int x;
    public int y;

    public Point(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public Point(Point point)
    {
        this(point.x, point.y);
    }

    public final Point copy()
    {
        return new Point(this);
    }

    // Returns a new point moved by the given one; toViewRelative turns map points into screen
    // points with it.
    public final Point offset(Point point)
    {
        return new Point(x + point.x, y + point.y);
    }
}
