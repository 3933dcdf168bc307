/*
 * Builds small levels by hand: 16-pixel tile strips whose colours encode tile set, strip and cell,
 * hand-set flag bytes, and map and record data for two flat level slots. It then loads world 1's
 * level through loadCurrentMap, mergeTileData and loadLevelObjects, in that order. The tests check
 * tile reads, quadrant flags and blocking, the entities and objects made from records and tiles,
 * the start point, view clamping and painting. Each test reads the shared statics that this load
 * leaves behind.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class LevelMapTest
{
    private static final int COLS = 20;
    private static final int ROWS = 24;
    private LevelMap levelMap;

    @Before
    public void setUp() throws Exception
    {
        Emulator.start();
        LevelMap.tileImages = new Image[3];
        LevelMap.altTileImages = new Image[3];
        LevelMap.colData = new byte[3][84];
        for(int set = 0; set < 3; set++)
        {
            LevelMap.tileImages[set] = strip(set, false);
            LevelMap.altTileImages[set] = strip(set, true);
        }
        // Tile t's four flags start at byte (t - 1) × 4, in the order top-left, top-right,
        // bottom-left, bottom-right. Setting bytes 17 and 18 gives tile 5 the flags 0, 1, 2, 0,
        // and bytes 0 to 3 block all of tile 1.
        LevelMap.collisionData = new byte[84];
        for(int idx = 0; idx < 4; idx++)
            LevelMap.collisionData[idx] = 1;
        LevelMap.collisionData[17] = 1;
        LevelMap.collisionData[18] = 2;
        // The tile set 1 flags that tile 22 reads, at byte (22 - 1) × 4 = 84, just past
        // collisionData.
        for(int idx = 0; idx < 4; idx++)
            LevelMap.colData[1][idx] = 2;
        LevelMap.mapData = new byte[20][];
        LevelMap.spawnData = new byte[20][];
        // World 0 level 0: tiles that differ from their neighbours, for painting.
        byte[] painted = map(6);
        for(int row = 0; row < ROWS; row++)
            for(int col = 0; col < COLS; col++)
                painted[2 + row * COLS + col] = (byte)(1 + (col + 2 * row) % 24);
        LevelMap.mapData[0] = painted;
        LevelMap.spawnData[0] = new byte[] {0, 0};
        // World 1 level 0, the third level in flat order: a level with things on it.
        byte[] things = map(6);
        put(things, 1, 1, 2);
        put(things, 3, 1, 3);
        put(things, 4, 1, 5);
        put(things, 1, 2, 4);
        put(things, 3, 2, 13);
        put(things, 1, 4, 13);
        put(things, 6, 6, 22);
        put(things, 7, 7, 0);
        LevelMap.mapData[2] = things;
        // Records are three bytes each, and a trailing pair follows them. The first four are
        // player spawns at row 3, of which spawnsLeft lets three through. Then come four entity
        // records, two start records of 15, and two object records. The final 0, 7 become startX
        // and startY.
        LevelMap.spawnData[2] = new byte[] {
            2, 3, 1,  3, 3, 1,  4, 3, 1,  5, 3, 1,
            4, 1, 6,  2, 2, 6,  2, 1, 5,  3, 2, 7,
            12, 15, 15,  2, 3, 15,  3, 3, 30,  4, 3, 31,
            0, 7};
        GameConfig.spawnsLeft = 3;
        GameConfig.wrapEdges = false;
        load(1, 0);
    }

    private void load(int world, int level)
    {
        GameConfig.currentWorld = world;
        GameConfig.currentLevel = level;
        levelMap = new LevelMap();
        levelMap.loadCurrentMap();
        levelMap.mergeTileData();
        levelMap.loadLevelObjects();
    }

    /**
     * The layout a level map uses: byte 0 holds the columns, byte 1 the rows, then tiles row by
     * row from byte 2.
     */
    private static byte[] map(int fill)
    {
        byte[] map = new byte[2 + COLS * ROWS];
        map[0] = COLS;
        map[1] = ROWS;
        for(int idx = 2; idx < map.length; idx++)
            map[idx] = (byte)fill;
        return map;
    }

    private static void put(byte[] map, int col, int row, int tile)
    {
        map[2 + row * COLS + col] = (byte)tile;
    }

    /**
     * The red byte is cell × 10 + 5, the green byte is set × 60 + 20, and the blue byte is 0xc0
     * for the alternative strip or 0x40 otherwise. This makes every set, strip and cell a distinct
     * colour.
     */
    private static int color(int set, boolean alt, int cell)
    {
        return (cell * 10 + 5) << 16 | (set * 60 + 20) << 8 | (alt ? 0xc0 : 0x40);
    }

    private static Image strip(int set, boolean alt)
    {
        Image image = Image.createImage(21 * 16, 16);
        Graphics graphics = image.getGraphics();
        for(int cell = 0; cell < 21; cell++)
        {
            graphics.setColor(color(set, alt, cell));
            graphics.fillRect(cell * 16, 0, 16, 16);
        }
        return image;
    }

    @Test
    public void loadsTheLevelAtItsFlatIndexWithItsWorldsTileSet()
    {
        // World 1 level 0 is flat slot 2, because world 0 has two levels; this is why its data
        // sits at mapData[2].
        assertEquals(COLS * 16, LevelMap.mapWidthPx);
        assertEquals(ROWS * 16, LevelMap.mapHeightPx);
        assertEquals(5, LevelMap.getTile(4, 1));
        assertEquals(13, LevelMap.getTile(1, 4));
        assertEquals(6, LevelMap.getTile(COLS - 1, ROWS - 1));
        Image screen = Image.createImage(176, 220);
        LevelMap.setViewOffset(new Point(0, 0));
        levelMap.paint(screen.getGraphics());
        // Tile 5 comes from cell 4 of set 1's strip, since a tile draws from cell t - 1. Tile 22
        // comes from cell 0 of the alternative strip, since tiles above 21 use cell t - 22.
        assertEquals(color(1, false, 4), Emulator.pixel(screen, 4 * 16 + 8, 16 + 8));
        assertEquals(color(1, true, 0), Emulator.pixel(screen, 6 * 16 + 8, 6 * 16 + 8));
    }

    @Test
    public void readsQuadrantFlagsOfTheTileAndItsTileSet()
    {
        // Tile 5 at column 4, row 1 has flags 0, 1, 2, 0; an offset of half a tile counts as
        // left and top.
        assertEquals(0, LevelMap.getCellType(new Point(66, 18)));
        // 72,24 is 8,8 inside the tile at 64,16, exactly half a tile, and reads the top-left flag
        // 0.
        assertEquals(0, LevelMap.getCellType(new Point(72, 24)));
        assertEquals(1, LevelMap.getCellType(new Point(76, 18)));
        assertEquals(2, LevelMap.getCellType(new Point(66, 28)));
        assertEquals(0, LevelMap.getCellType(new Point(76, 28)));
        assertFalse(LevelMap.isBlockedAt(new Point(66, 18)));
        assertTrue(LevelMap.isBlockedAt(new Point(76, 18)));
        assertTrue(LevelMap.isBlockedAt(new Point(66, 28)));
        // Tile 22 reads the tile set's flags, which follow the 84 bytes of x.col.
        assertEquals(2, LevelMap.getCellType(new Point(6 * 16 + 2, 6 * 16 + 2)));
    }

    @Test
    public void blocksOutsideTheMapAndOutOfRangeFlags()
    {
        // A point left of the map reads 1. A point past the right edge, at 320 + 3, is blocked
        // too.
        assertEquals(1, LevelMap.getCellType(new Point(-20, 5)));
        assertTrue(LevelMap.isBlockedAt(new Point(COLS * 16 + 3, 5)));
        // Tile 0 reads a flag before the first.
        assertEquals(2, LevelMap.getCellType(new Point(7 * 16 + 2, 7 * 16 + 2)));
        assertTrue(LevelMap.isBlockedAt(new Point(7 * 16 + 2, 7 * 16 + 2)));
    }

    @Test
    public void capsPlayerSpawnsBySpawnsLeft()
    {
        // The three spawns used up spawnsLeft, and the fourth player record at column 5 made no
        // entity.
        assertEquals(0, GameConfig.spawnsLeft);
        for(int idx = 0; idx < 3; idx++)
        {
            Entity spawn = Entity.entities[idx];
            assertEquals(0, spawn.type);
            assertEquals(idx * 8, spawn.slot);
            assertEquals(idx == 0, spawn.primary);
            assertEquals((2 + idx) * 16, spawn.position.x);
        }
        assertEquals(7, Entity.entities.length);
    }

    @Test
    public void placesEntitiesByRecordType()
    {
        Entity onTileFive = Entity.entities[3];
        assertEquals(3, onTileFive.type);
        assertEquals(4 * 16 + 7, onTileFive.position.x);
        assertEquals(16 + 6, onTileFive.position.y);
        assertTrue(onTileFive.mirrored);
        assertEquals(6, onTileFive.state);
        Entity onFloor = Entity.entities[4];
        assertEquals(32, onFloor.position.x);
        assertFalse(onFloor.mirrored);
        assertEquals(1, Entity.entities[5].type);
        assertEquals(4, Entity.entities[6].type);
        assertEquals(13, Entity.entities[6].state);
        // Seven entities, then one for the tile 4 and two for the tiles 13.
        assertEquals(10, Entity.entityCount);
    }

    @Test
    public void makesObjectsInOrderAndCountsThem()
    {
        // Objects come first from the two object records in record order, at 3,3 and 4,3. Then
        // they come from tiles in row order: tile 2 at 1,1, tile 3 at 3,1, tile 4 at 1,2, and the
        // two tiles 13.
        byte[] types = {4, 5, 8, 7, 1, 0, 0};
        int[][] places = {{3, 3}, {4, 3}, {1, 1}, {3, 1}, {1, 2}, {3, 2}, {1, 4}};
        assertEquals(types.length, GameObject.objects.length);
        for(int idx = 0; idx < types.length; idx++)
        {
            assertEquals(types[idx], GameObject.objects[idx].type);
            assertEquals(places[idx][0] * 16, GameObject.objects[idx].position.x);
            assertEquals(places[idx][1] * 16, GameObject.objects[idx].position.y);
        }
        assertEquals(2, GameConfig.rareCount);
        assertEquals(2, GameConfig.coinCount);
    }

    @Test
    public void firstStartRecordCentresTheView()
    {
        assertEquals(12 * 16, GameConfig.playerStart.x);
        assertEquals(15 * 16, GameConfig.playerStart.y);
        // setPlayerStart gives 88 - 192 = -104 and 110 - 240 = -130. Both lie inside the clamp
        // range of -144 and -164, so the view stays centred on the start.
        assertEquals(88 - 12 * 16, LevelMap.viewOffset.x);
        assertEquals(110 - 15 * 16, LevelMap.viewOffset.y);
    }

    @Test
    public void keepsTheTrailingBytesAndRaisesZeroWhenWrapping()
    {
        assertEquals(0, GameConfig.startX);
        assertEquals(7, GameConfig.startY);
        GameConfig.wrapEdges = true;
        load(1, 0);
        // Loading again with wrapEdges on turns the trailing 0 into 1 and leaves the 7 unchanged.
        assertEquals(1, GameConfig.startX);
        assertEquals(7, GameConfig.startY);
    }

    @Test
    public void clampsTheViewToTheMap()
    {
        LevelMap.setViewOffset(new Point(50, 50));
        assertEquals(0, LevelMap.viewOffset.x);
        assertEquals(0, LevelMap.viewOffset.y);
        LevelMap.setViewOffset(new Point(-1000, -1000));
        // The offset can go no lower than the screen size minus the map size: 176 - 320 = -144 and
        // 220 - 384 = -164.
        assertEquals(176 - COLS * 16, LevelMap.viewOffset.x);
        assertEquals(220 - ROWS * 16, LevelMap.viewOffset.y);
        LevelMap.setViewOffset(new Point(-10, -20));
        Point onScreen = LevelMap.toViewRelative(new Point(100, 100));
        // toViewRelative adds the offset: 100 - 10 = 90 and 100 - 20 = 80.
        assertEquals(90, onScreen.x);
        assertEquals(80, onScreen.y);
    }

    @Test
    public void paintsEveryTileThenTheStripsThatScrollingExposes()
    {
        load(0, 0);
        Image screen = Image.createImage(176, 220);
        // The first view paints the whole screen. Each view after it scrolls by an uneven amount,
        // ending at the clamped far corner, so every newly exposed strip must be drawn correctly.
        int[][] views = {{0, 0}, {-37, -21}, {-40, -30}, {-13, -5}, {-144, -164}};
        for(int idx = 0; idx < views.length; idx++)
        {
            LevelMap.setViewOffset(new Point(views[idx][0], views[idx][1]));
            levelMap.paint(screen.getGraphics());
            for(int y = 0; y < 220; y += 3)
                for(int x = 0; x < 176; x += 3)
                {
                    // The screen x maps to map x - offset. Tile t is expected from cell t - 1, or
                    // from alternative cell t - 22 once t - 1 reaches 21.
                    int tile = LevelMap.getTile((x - views[idx][0]) / 16, (y - views[idx][1]) / 16) - 1;
                    int expected = tile >= 21 ? color(0, true, tile - 21) : color(0, false, tile);
                    assertEquals("view " + idx + " at " + x + "," + y, expected, Emulator.pixel(screen, x, y));
                }
        }
    }
}
