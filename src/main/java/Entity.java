/**
 * Keeps a level's entities in one shared static list. clearAll empties it, reserve sizes it and
 * add fills it in order. Each entity carries a map position, a type byte, a primary flag, a slot,
 * mirroring, and a state with an argument.
 */
public final class Entity
{
    public static Entity[] entities;
    public static int entityCount;
    public static int bonusCount;
    public static ResourceLoader spriteSheet;
    public Point position;
    public byte type;
    public boolean primary;
    public int slot;
    public boolean mirrored;
    public int state;
    public Object stateArg;

    public Entity(Point position, byte type)
    {
        this.position = position;
        this.type = type;
    }

    // Called after clearAll, so the list holds exactly the n entities added next.
    public static final void reserve(int n)
    {
        entities = new Entity[n];
    }

    public static final void add(Entity entity)
    {
        // Nothing checks entityCount, so an add past the length given to reserve throws
        // ArrayIndexOutOfBoundsException.
        entities[entityCount] = entity;
        entityCount++;
    }

    public static final void clearAll()
    {
        entities = null;
        entityCount = 0;
    }

    public final void setPrimary(boolean primary)
    {
        this.primary = primary;
    }

    public final void setState(int state, Object arg)
    {
        this.state = state;
        stateArg = arg;
    }
}
