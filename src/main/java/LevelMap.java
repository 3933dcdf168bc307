/*
 * Loads every game asset from one packed archive resource, builds the current level's tile grid
 * and its objects and entities, scrolls and draws that grid, and answers per-quadrant collision
 * queries. It also draws the splash, loading, level-intro and help screens and forwards sound
 * calls to an optional player. All state is static and shared, so call order matters. loadAssets
 * fills the tile images and map data that loadCurrentMap reads, and loadCurrentMap fills the grid
 * that loadLevelObjects scans. mergeTileData must run before any collision query, and the
 * constructor must create the back buffers before paint. Archive lookups load the archive lazily
 * on their first call.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelMap
{
    /**
     * Map size in tiles, read from the first two bytes of the current map entry.
     */
    private static int mapCols;
    private static int mapRows;
    /**
     * Map size in pixels; setViewOffset uses it to keep the view inside the map.
     */
    public static int mapWidthPx;
    public static int mapHeightPx;
    public static int tileWidth = 16;
    public static int tileHeight = 16;
    /**
     * Holds zero or a negative value on each axis; its negation is the map pixel at the screen's
     * top-left corner.
     */
    public static Point viewOffset;
    /**
     * Indexed [row][col]. Holds 1-based tile numbers, and getTile subtracts nothing, so drawing
     * subtracts one to get the strip frame.
     */
    private static byte[][] tileGrid;
    /**
     * Four flag bytes per tile, one per quadrant: the shared collision set followed by the current
     * world's set.
     */
    private static byte[] tileFlags;
    /**
     * Tiles numbered 22 and up (frame 21 and up after the minus one) are drawn from this strip
     * instead of tileImage.
     */
    private static Image tileImageAlt = null;
    private static Image tileImage = null;
    /**
     * The two screen-sized buffers swap roles each frame: one holds the previous frame, and the
     * other receives it shifted, plus the newly exposed strips.
     */
    private static Image backBufferA = null;
    private static Image backBufferB = null;
    private static Graphics graphicsA = null;
    private static Graphics graphicsB = null;
    /**
     * Chooses which buffer drawMap writes into; drawMap flips it, and paint shows the buffer just
     * written.
     */
    private static boolean bufferToggle;
    /**
     * View position drawn last frame. The value -999 forces the next frame to redraw the whole
     * screen.
     */
    private static int lastViewX;
    private static int lastViewY;
    public static final int screenCenterX = GameConfig.centerX;
    private static DataInputStream dataStream = null;
    private static InputStream resourceStream = null;
    private static int entryLength = 0;
    public static Image[] tileImages;
    public static Image[] altTileImages;
    public static int tileSetCount = 3;
    public static byte[][] mapData;
    public static byte[][] spawnData;
    public static byte[] collisionData;
    public static byte[][] colData;
    public static byte splashFrameCount = 3;
    public static Image[] splashImages;
    public static byte loadingFrameCount = 3;
    public static Image[] loadingImages;
    public static Image overlayImage;
    public static boolean archiveLoaded = false;
    public static final int[][] spriteStats = {
        {0,5,16,8,25},{5,8,12,20,32},{13,9,11,0,0},{23,10,10,0,0},{32,11,12,0,0},
        {43,13,13,0,0},{56,32,18,16,0},{0,0,0,0,0},{0,0,0,0,0},{0,0,0,0,0}
    };
    public static final int[][] layoutPositions = {{2,42},{22,50}};
    public static final int[][] enemyTable = {
        {2,20,0},{2,38,0},{21,28,0},{19,46,0},{18,8,1},{34,22,1},{37,38,1},{36,1,1},{47,16,1},{47,33,1}
    };
    public static final byte[][] boundsTable = {{8,8},{8,8},{0,0}};
    public static final int[][] levelRanges = {{0,13},{13,24},{37,34},{71,37},{108,35}};
    public static final int[] rangeLimits = {90};
    /**
     * Byte-kind archive entries in archive order; findArchiveIndex returns positions into this
     * array or into archiveShorts, according to the entry's kind.
     */
    public static byte[][] archiveEntries;
    public static short[][] archiveShorts;
    private static SoundPlayer soundPlayer = null;
    public static final String[] soundNames = {"sntit","snvic","sndef","snsht","snbst","sndie","sngun","snbzk","snexp"};

    /**
     * Creates the two back buffers and their Graphics; paint and drawMap use these static fields,
     * so an instance must be built first.
     */
    public LevelMap()
    {
        backBufferA = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
        backBufferB = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
        graphicsA = backBufferA.getGraphics();
        graphicsB = backBufferB.getGraphics();
    }

    /**
     * Builds tileFlags by placing the current world's flag bytes after the shared set, so tile
     * numbers past the shared set index into the world set. For example, if collisionData held 80
     * bytes, tile 21 would map to index (21-1)*4 = 80, the first byte of the world set.
     */
    public final void mergeTileData()
    {
        byte[] collision = collisionData;
        byte[] colBytes = colData[GameConfig.worldLevels[GameConfig.currentWorld][0]];
        tileFlags = new byte[collision.length + colBytes.length];
        int pos = 0;
        for(int idx = 0; idx < collision.length; idx++)
        {
            tileFlags[pos] = collision[idx];
            pos++;
        }
        for(int idx = 0; idx < colBytes.length; idx++)
        {
            tileFlags[pos] = colBytes[idx];
            pos++;
        }

    }

    /**
     * Finds the flat position of the current level by counting every level of the earlier worlds
     * and then the levels before it in this world. For example, with worlds of 4 and 5 levels,
     * world 1 level 2 gives index 6. The grid is then filled from that entry.
     */
    public final void loadCurrentMap()
    {
        int mapIndex = 0;
        int found = 0;
        for(int world = 0; world < GameConfig.worldLevels.length; world++)
        {
            for(int level = 0; level < GameConfig.worldLevels[world][1]; level++)
            {
                if(world == GameConfig.currentWorld && level == GameConfig.currentLevel)
                {
                    found = 1;
                    break;
                }
                mapIndex++;
            }
            if(found != 0)
                break;
        }

        byte[] map;
        // The entry is cols, rows, then the tiles in row-major order. The sizes are signed bytes,
        // so each must stay within 127.
        mapCols = (map = mapData[mapIndex])[0];
        mapRows = map[1];
        mapWidthPx = mapCols * tileWidth;
        mapHeightPx = mapRows * tileHeight;
        tileGrid = new byte[mapRows][mapCols];
        for(int row = 0; row < mapRows; row++)
            for(int col = 0; col < mapCols; col++)
            {
                int index = row * mapCols + col;
                tileGrid[row][col] = map[index + 2];
            }

        // Resets the scroll and picks the tile strips for this world's tileset, which is column 0
        // of worldLevels.
        viewOffset = new Point(0, 0);
        tileImageAlt = altTileImages[GameConfig.worldLevels[GameConfig.currentWorld][0]];
        tileImage = tileImages[GameConfig.worldLevels[GameConfig.currentWorld][0]];
        // Sentinel values far from any real view, so the first drawMap treats the whole screen as
        // newly exposed.
        lastViewX = -999;
        lastViewY = -999;
    }

    /**
     * Rebuilds the objects and entities of the current level. It needs loadCurrentMap to have
     * filled tileGrid for the same level. Static objects come from grid tiles 2, 3, 4 and 13 and
     * from spawn records 30 and 31; entities come from spawn records 1, 5, 6 and 7.
     */
    public final void loadLevelObjects()
    {
        // Drops the previous level's objects and entities before the collector runs, so their
        // memory can be reclaimed before the new arrays are allocated.
        GameObject.objects = null;
        Entity.clearAll();
        System.gc();
        // Same flat level index as in loadCurrentMap; spawnData uses the same ordering as mapData.
        int mapIndex = 0;
        int found = 0;
        for(int world = 0; world < GameConfig.worldLevels.length; world++)
        {
            for(int level = 0; level < GameConfig.worldLevels[world][1]; level++)
            {
                if(world == GameConfig.currentWorld && level == GameConfig.currentLevel)
                {
                    found = 1;
                    break;
                }
                mapIndex++;
            }
            if(found != 0)
                break;
        }

        byte[] spd = spawnData[mapIndex];
        int countThirteen = 0;
        int countFour = 0;
        int countThree = 0;
        int countTwo = 0;
        // Counts grid tiles that become objects, so the object array can be sized exactly in one
        // allocation.
        for(int row = 0; row < mapRows; row++)
            for(int col = 0; col < mapCols; col++)
            {
                if(tileGrid[row][col] == 2)
                    countTwo++;
                if(tileGrid[row][col] == 3)
                    countThree++;
                if(tileGrid[row][col] == 4)
                    countFour++;
                if(tileGrid[row][col] == 13)
                    countThirteen++;
            }

        int playerSpawns   = 0;
        int enemySpawns    = 0;
        int rareCount      = 0;
        // Spawn data is three-byte records of column, row and type, and the bound skips a partial
        // record. This pass only counts, so the object array and entity reservation are sized
        // before anything is created.
        for(int idx = 0; idx < spd.length - 2; idx += 3)
            switch(spd[idx + 2])
            {
            default:
                break;

            case 1:
                playerSpawns++;
                break;

            case 5:
            case 6:
            case 7:
                enemySpawns++;
                break;

            case 30:
            case 31:
                rareCount++;
                break;
            }

        // Player spawns are capped by the remaining spawn budget, which matches how many the
        // creation pass will actually add.
        if(GameConfig.spawnsLeft <= playerSpawns)
            playerSpawns = GameConfig.spawnsLeft;
        Entity.reserve(playerSpawns + enemySpawns);
        GameConfig.rareCount = rareCount;
        GameConfig.coinCount = countThirteen;
        int total;
        // If nothing counts, objects stays null; the fill steps below run only for counted tiles
        // and records.
        if((total = countThirteen + countFour + rareCount + countThree + countTwo) > 0)
            GameObject.objects = new GameObject[total];
        boolean first = true;
        // Each created player spawn gets slot 0, 8, 16 and so on, in record order.
        int    spawnSlot   = 0;
        int objectIdx       = 0;
        int startSet        = 0;
        int endIdx;
        for(endIdx = 0; endIdx < spd.length - 2; endIdx += 3)
            switch(spd[endIdx + 2])
            {
            default:
                break;

            case 1:
                // Only the first player spawn created is marked primary. Once spawnsLeft reaches
                // zero, further player records are skipped.
                if(GameConfig.spawnsLeft > 0)
                {
                    Entity spawn;
                    (spawn = new Entity(new Point(spd[endIdx] * tileWidth, spd[endIdx + 1] * tileHeight), (byte)0)).setPrimary(first);
                    first = false;
                    spawn.slot = spawnSlot * 8;
                    Entity.add(spawn);
                    spawnSlot++;
                    GameConfig.spawnsLeft--;
                }
                break;

            case 5:
            {
                Entity spawn;
                (spawn = new Entity(new Point(spd[endIdx] * tileWidth, spd[endIdx + 1] * tileHeight), (byte)1)).setState(6, null);
                Entity.add(spawn);
                break;
            }

            case 6:
            {
                Entity spawn;
                // Spawn records store column then row, while the grid is indexed row first. When
                // the type-6 entity sits on tile 5, it is shifted 7 px right and 6 px down and
                // mirrored.
                if(tileGrid[spd[endIdx + 1]][spd[endIdx]] == 5)
                {
                    (spawn = new Entity(new Point(spd[endIdx] * tileWidth + 7, spd[endIdx + 1] * tileHeight + 6), (byte)3)).mirrored = true;
                } else
                {
                    spawn = new Entity(new Point(spd[endIdx] * tileWidth, spd[endIdx + 1] * tileHeight), (byte)3);
                }
                spawn.setState(6, null);
                Entity.add(spawn);
                break;
            }

            case 7:
            {
                Entity spawn;
                (spawn = new Entity(new Point(spd[endIdx] * tileWidth, spd[endIdx + 1] * tileHeight), (byte)4)).setState(13, null);
                Entity.add(spawn);
                break;
            }

            // Only the first type-15 record sets the player start; later ones are ignored.
            case 15:
                if(startSet == 0)
                {
                    GameConfig.setPlayerStart(new Point(spd[endIdx] * tileWidth, spd[endIdx + 1] * tileHeight));
                    startSet = 1;
                }
                break;

            case 30:
                GameObject.objects[objectIdx] = new GameObject(new Point(spd[endIdx] * tileWidth, spd[endIdx + 1] * tileHeight), (byte)4);
                objectIdx++;
                break;

            case 31:
                GameObject.objects[objectIdx] = new GameObject(new Point(spd[endIdx] * tileWidth, spd[endIdx + 1] * tileHeight), (byte)5);
                objectIdx++;
                break;
            }

        // After the loop, endIdx points just past the last whole record, so the two bytes that
        // follow are read as the start cell.
        GameConfig.startX = spd[endIdx];
        GameConfig.startY = spd[endIdx + 1];
        // With edge wrapping on, a start on row or column 0 is moved to 1.
        if(GameConfig.wrapEdges)
        {
            if(GameConfig.startX == 0)
                GameConfig.startX = 1;
            if(GameConfig.startY == 0)
                GameConfig.startY = 1;
        }
        // Fills the rest of the object array after the spawn-record objects, in row-major grid
        // order. Tiles 4 and 13 also raise Entity.entityCount.
        for(int row = 0; row < mapRows; row++)
            for(int col = 0; col < mapCols; col++)
            {
                if(tileGrid[row][col] == 2)
                {
                    GameObject.objects[objectIdx] = new GameObject(new Point(col * tileWidth, row * tileHeight), (byte)8);
                    objectIdx++;
                }
                if(tileGrid[row][col] == 3)
                {
                    GameObject.objects[objectIdx] = new GameObject(new Point(col * tileWidth, row * tileHeight), (byte)7);
                    objectIdx++;
                }
                if(tileGrid[row][col] == 4)
                {
                    GameObject.objects[objectIdx] = new GameObject(new Point(col * tileWidth, row * tileHeight), (byte)1);
                    objectIdx++;
                    Entity.entityCount++;
                }
                if(tileGrid[row][col] == 13)
                {
                    GameObject.objects[objectIdx] = new GameObject(new Point(col * tileWidth, row * tileHeight), (byte)0);
                    objectIdx++;
                    Entity.entityCount++;
                }
            }

    }

    /**
     * Any cell outside the map reads as tile 1, so off-map lookups use tile 1's frame and
     * collision flags.
     */
    public static final int getTile(int col, int row)
    {
        if(col >= 0 && row >= 0 && col < mapCols && row < mapRows)
            return tileGrid[row][col];
        else
            return 1;
    }

    /**
     * Returns a new Point built from the offset, not the shared field itself.
     */
    public static final Point getViewOffset()
    {
        return new Point(viewOffset);
    }

    /**
     * Clamps the offset to the range from screen minus map size up to 0. The lower clamp runs
     * first, so a map narrower than the screen ends at 0. For example, a 320 px map on a 176 px
     * screen allows x from -144 to 0.
     */
    public static final void setViewOffset(Point point)
    {
        viewOffset = new Point(point);
        int screenW = GameConfig.screenWidth;
        int screenH = GameConfig.screenHeight;
        if(viewOffset.x + mapWidthPx < screenW)
            viewOffset.x = screenW - mapWidthPx;
        if(viewOffset.y + mapHeightPx < screenH)
            viewOffset.y = screenH - mapHeightPx;
        if(viewOffset.x > 0)
            viewOffset.x = 0;
        if(viewOffset.y > 0)
            viewOffset.y = 0;
    }

    public static final Point toViewRelative(Point point)
    {
        return point.offset(viewOffset);
    }

    // Copies the previous frame shifted by the scroll delta into the other buffer,
    // then redraws only the newly exposed column and row strips.
    private static void drawMap()
    {
        // View positions in map pixels, taken as the negated offsets.
        int viewX = -viewOffset.x;
        int viewY = -viewOffset.y;
        Graphics graphics;
        Image image;
        // When the toggle is true, the frame is written into A using B as the previous frame;
        // otherwise into B from A.
        if(bufferToggle)
        {
            graphics = graphicsA;
            image = backBufferB;
        } else
        {
            graphics = graphicsB;
            image = backBufferA;
        }
        bufferToggle = !bufferToggle;
        int dx = viewX - lastViewX;
        int dy = viewY - lastViewY;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Shifting the previous frame by the negative delta reuses every pixel still on screen;
        // only the strips it leaves uncovered are redrawn below.
        graphics.drawImage(image, -dx, -dy, Graphics.TOP | Graphics.LEFT);
        int dirtyX;
        // dirtyX is the map x of the newly exposed strip: the old view's right edge when moving
        // right, the new view's left edge otherwise. dirtyScreenX is that edge in screen
        // coordinates. Example with a 176 px screen, view x 100 to 104: dirtyX 276, dirtyScreenX
        // 172, strip 4 px wide.
        int dirtyScreenX = (dirtyX = dx >= 0 ? lastViewX + GameConfig.screenWidth : viewX) - viewX;
        int dirtyY;
        int dirtyScreenY = (dirtyY = dy >= 0 ? lastViewY + GameConfig.screenHeight : viewY) - viewY;
        lastViewX = viewX;
        lastViewY = viewY;
        int absDx = Math.abs(dx);
        int absDy = Math.abs(dy);
        // Redraws the exposed column strip over the full screen height. lastCol is the tile
        // holding the strip's last pixel, minus one when the end falls exactly on a tile edge: for
        // x 276 to 280, both ends lie in column 17, so one column is drawn at screen x 172 - 4 =
        // 168.
        if(absDx != 0)
        {
            int firstCol = dirtyX / tileWidth;
            int endX;
            int lastCol = (endX = dirtyX + absDx) % tileWidth == 0 ? endX / tileWidth - 1 : endX / tileWidth;
            int firstRow = viewY / tileHeight;
            int endY;
            int lastRow = (endY = viewY + GameConfig.screenHeight) % tileHeight == 0 ? endY / tileHeight - 1 : endY / tileHeight;
            // Vertical screen position of the first visible row, as zero or a negative pixel
            // offset.
            int startY = -viewY % tileHeight;
            int drawX = dirtyScreenX - dirtyX % tileWidth;
            int tileCol = firstCol;
            while(tileCol <= lastCol)
            {
                int drawY = startY;
                int tileRow = firstRow;
                while(tileRow <= lastRow)
                {
                    // Converts the 1-based tile to a strip frame. Frames 21 and up come from the
                    // alternate strip, 21 frames lower. For example, tile 25 gives frame 24, which
                    // is drawn as frame 3 of tileImageAlt.
                    int tileVal = getTile(tileCol, tileRow) - 1;
                    // The clip is reset to the strip for each tile and then narrowed to the tile
                    // cell, so drawing the whole strip image shows only the one frame inside this
                    // cell.
                    graphics.setClip(dirtyScreenX, 0, absDx, GameConfig.screenHeight);
                    graphics.clipRect(drawX, drawY, tileWidth, tileHeight);
                    // Shifting the strip left by frame times tileWidth lines the wanted frame up
                    // with drawX.
                    graphics.drawImage(tileVal >= 21 ? tileImageAlt : tileImage, drawX - (tileVal - (tileVal >= 21 ? 21 : 0)) * tileWidth, drawY, Graphics.TOP | Graphics.LEFT);
                    tileRow++;
                    drawY += tileHeight;
                }
                tileCol++;
                drawX += tileWidth;
            }
        }
        // Row strip for vertical movement. It uses the new view x and spans the full width, so a
        // diagonal move also covers the corner the column pass drew.
        if(absDy != 0)
        {
            int firstRow = dirtyY / tileHeight;
            int endY;
            int lastRow = (endY = dirtyY + absDy) % tileHeight == 0 ? endY / tileHeight - 1 : endY / tileHeight;
            int firstCol = viewX / tileWidth;
            int endX;
            int lastCol = (endX = viewX + GameConfig.screenWidth) % tileWidth == 0 ? endX / tileWidth - 1 : endX / tileWidth;
            int startX = -viewX % tileWidth;
            int drawY = dirtyScreenY - dirtyY % tileHeight;
            int tileRow = firstRow;
            while(tileRow <= lastRow)
            {
                graphics.setClip(0, dirtyY, GameConfig.screenWidth, absDy);
                int drawX = startX;
                int tileCol = firstCol;
                while(tileCol <= lastCol)
                {
                    int tileVal = getTile(tileCol, tileRow) - 1;
                    // dirtyScreenY is the strip's top edge in screen coordinates, mirroring
                    // dirtyScreenX for columns.
                    graphics.setClip(0, dirtyScreenY, GameConfig.screenWidth, absDy);
                    graphics.clipRect(drawX, drawY, tileWidth, tileHeight);
                    graphics.drawImage(tileVal >= 21 ? tileImageAlt : tileImage, drawX - (tileVal - (tileVal >= 21 ? 21 : 0)) * tileWidth, drawY, Graphics.TOP | Graphics.LEFT);
                    tileCol++;
                    drawX += tileWidth;
                }
                tileRow++;
                drawY += tileHeight;
            }
        }
    }

    /**
     * Builds the frame in a back buffer and copies it to the screen. After drawMap flipped the
     * toggle, the selected buffer is the one just written.
     */
    public final void paint(Graphics graphics)
    {
        drawMap();
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(bufferToggle ? backBufferB : backBufferA, 0, 0, Graphics.TOP | Graphics.LEFT);
        lastViewX = -viewOffset.x;
        lastViewY = -viewOffset.y;
    }

    /**
     * An index outside the flag table returns 2, which isBlockedAt treats as blocked.
     */
    public static final int getCollisionFlag(int index)
    {
        if(index >= 0 && index < tileFlags.length)
            return tileFlags[index];
        else
            return 2;
    }

    // Each tile has four flags, one per quadrant of the tile.
    public static final int getCellType(Point point)
    {
        // Finds the tile and the pixel offset inside it. Offsets up to half the tile size count as
        // the left or top half. For example, (40, 20) with 16 px tiles gives column 2, row 1,
        // offsets 8 and 4, so quadrant 0.
        int quadrant;
        Point local;
        int col = (local = point.copy()).x / tileWidth;
        int row = local.y / tileHeight;
        int offX = local.x - col * tileWidth;
        int offY = local.y - row * tileHeight;
        int halfW = tileWidth / 2;
        int halfH = tileHeight / 2;
        if(offX <= halfW && offY <= halfH)
            quadrant = 0;
        else
        if(offX > halfW && offY <= halfH)
            quadrant = 1;
        else
        if(offX <= halfW && offY > halfH)
            quadrant = 2;
        else
        if(offX > halfW && offY > halfH)
            quadrant = 3;
        else
            quadrant = 0;
        // Reads flag (tile - 1) * 4 + quadrant, so tile 1 uses flags 0 to 3.
        return getCollisionFlag((getTile(col, row) - 1) * 4 + quadrant);
    }

    /**
     * Flags 1 and 2 block movement, and so do out-of-range flag indices, since those return 2.
     */
    public static final boolean isBlockedAt(Point point)
    {
        int cell;
        if((cell = getCellType(point)) == 2 || cell == 1)
            return true;
        else
            return false;
    }

    /**
     * Clears the cached level and forces the next frame to redraw the whole screen.
     */
    public static final void resetView()
    {
        GameConfig.cachedLevel = null;
        lastViewX = -999;
        lastViewY = -999;
    }

    public static final void loadSprites()
    {
        // Frame images are named by prefix and index, s0.png and t0.png onward; a missing entry
        // leaves a null slot.
        splashImages = new Image[splashFrameCount];
        for(int idx = 0; idx < splashFrameCount; idx++)
            splashImages[idx] = loadImage((new StringBuffer()).append("s").append(idx).append(".png").toString());

        loadingImages = new Image[loadingFrameCount];
        for(int idx = 0; idx < loadingFrameCount; idx++)
            loadingImages[idx] = loadImage((new StringBuffer()).append("t").append(idx).append(".png").toString());

    }

    /**
     * Loads all assets in a fixed sequence, running the collector and trimming memory between
     * large loads to limit peak heap use. The first archive lookup also reads the whole archive
     * into memory.
     */
    public static final void loadAssets()
    {
        System.gc();
        GameConfig.trimMemory();
        ResourceLoader gameLoader;
        (gameLoader = new ResourceLoader((byte)0)).load("g.png");
        GameObject.gameSheet = gameLoader;
        System.gc();
        GameConfig.trimMemory();
        ResourceLoader viewLoader;
        (viewLoader = new ResourceLoader((byte)0)).load("v.png");
        GameConfig.viewSheet = viewLoader;
        System.gc();
        GameConfig.trimMemory();
        tileImages = new Image[tileSetCount];
        altTileImages = new Image[tileSetCount];
        colData = new byte[tileSetCount][];
        // Each tileset has a main strip, an alternate strip and its own collision flags, all named
        // by the tileset index.
        for(int idx = 0; idx < tileSetCount; idx++)
        {
            tileImages[idx] = loadImage((new StringBuffer()).append("x").append(idx).append(".png").toString());
            altTileImages[idx] = loadImage((new StringBuffer()).append("y").append(idx).append(".png").toString());
            colData[idx] = loadBytes((new StringBuffer()).append("y").append(idx).append(".col").toString());
        }

        collisionData = loadBytes("x.col");
        System.gc();
        GameConfig.trimMemory();
        ResourceLoader spriteLoader;
        (spriteLoader = new ResourceLoader((byte)0)).load("a", 2);
        Entity.spriteSheet = spriteLoader;
        System.gc();
        GameConfig.trimMemory();
        ImageStore.emblemImage = loadImage("e.png");
        System.gc();
        GameConfig.trimMemory();
        GameObject.objectImage = loadImage("m.png");
        System.gc();
        GameConfig.trimMemory();
        GameConfig.wideSheet = loadSpriteSheet("w.png", 24, 16);
        GameConfig.cursorSheet = loadSpriteSheet("c.png", 16, 16);
        ImageStore.smallSheet = loadSpriteSheet("s.png", 9, 9);
        System.gc();
        GameConfig.trimMemory();
        int mapIdx = 0;
        // Maps and spawn data are stored flat in world, level order, so the total level count
        // across worlds must not exceed 20.
        mapData = new byte[20][];
        spawnData = new byte[20][];
        // Entries are named world.level.map and world.level.spd, and they fill the slots in the
        // same flat order that loadCurrentMap and loadLevelObjects use to find them.
        for(int worldIdx = 0; worldIdx < GameConfig.worldLevels.length; worldIdx++)
            for(int levelIdx = 0; levelIdx < GameConfig.worldLevels[worldIdx][1]; levelIdx++)
            {
                mapData[mapIdx]   = loadBytes((new StringBuffer()).append(worldIdx).append(".").append(levelIdx).append(".map").toString());
                spawnData[mapIdx] = loadBytes((new StringBuffer()).append(worldIdx).append(".").append(levelIdx).append(".spd").toString());
                mapIdx++;
            }

        System.gc();
        GameConfig.trimMemory();
        overlayImage = loadImage("p.png");
        initSound();
        startSound();
        System.gc();
        GameConfig.trimMemory();
        // Replaces text 90 with its localized form after everything else has loaded.
        TextTable.strings[90] = GameConfig.localize(TextTable.get(90));
    }

    // Entries are stored back to back in index order; kind 0 is raw bytes, kind 1 is shorts.
    public static final void loadArchive()
    {
        // The resource path is absolute, so the class it is resolved against does not affect where
        // the file is found.
        resourceStream = "archive.dat".getClass().getResourceAsStream("/asset/archive.dat");
        int byteCount = 0;
        int shortCount = 0;
        // Counts entries of each kind so the two arrays can hold them all; kinds other than 0 and
        // 1 get no slot and no bytes read.
        for(int idx = 0; idx < ArchiveIndex.kinds.length; idx++)
        {
            if(ArchiveIndex.kinds[idx] == 0)
                byteCount++;
            if(ArchiveIndex.kinds[idx] == 1)
                shortCount++;
        }

        archiveEntries = new byte[byteCount][];
        archiveShorts = new short[shortCount][];

        // Without the resource, both arrays keep only null slots, and every later lookup returns
        // null.
        if (resourceStream == null) {
            resourceStream = null;
            System.gc();
        } else {
            dataStream = new DataInputStream(resourceStream);

            if (dataStream != null) {
                int byteIdx = 0;
                int shortIdx = 0;

                for (int entry = 0; entry < ArchiveIndex.names.length; entry++) {
                    // Sizes are in bytes; for short entries the count is halved, so an odd size
                    // leaves one byte unread before the next entry.
                    entryLength = ArchiveIndex.sizes[entry];

                    if (ArchiveIndex.kinds[entry] == 0) {
                        try {
                            byte[] data = new byte[entryLength];

                            // readFully blocks until the whole entry is read, because entries have
                            // no separators and a short read would misalign every following entry.
                            dataStream.readFully(data, 0, entryLength);

                            archiveEntries[byteIdx] = data;
                            byteIdx++;
                        } catch (IOException ex) {
                        }
                    }
                    if (ArchiveIndex.kinds[entry] == 1) {
                        entryLength /= 2;

                        short[] shorts = new short[entryLength];

                        try {
                            for (int k = 0; k < entryLength; k++)
                                shorts[k] = dataStream.readShort();
                            archiveShorts[shortIdx] = shorts;
                            shortIdx++;
                        } catch (IOException ex) {
                        }

                    }
                }
                try {
                    dataStream.close();
                } catch (IOException ex) {
                }
                dataStream = null;
            }
            resourceStream = null;
            System.gc();
        }
    }

    /**
     * Loads the archive on the first call and sets the flag even if the resource was missing, so
     * it is never read twice. Returns the entry's position among entries of its own kind. For
     * example, with kinds {0, 1, 0} the third entry returns 1. A name not in the index returns -1.
     */
    public static final int findArchiveIndex(String name)
    {
        if(!archiveLoaded)
        {
            loadArchive();
            archiveLoaded = true;
        }
        int found = 0;
        byte kind = 0;
        int byteIndex = 0;
        int shortIndex = 0;
        for(int idx = 0; idx < ArchiveIndex.names.length; idx++)
        {
            if(name.equals(ArchiveIndex.names[idx]))
            {
                found = 1;
                kind = ArchiveIndex.kinds[idx];
                break;
            }
            if(ArchiveIndex.kinds[idx] == 0)
                byteIndex++;
            if(ArchiveIndex.kinds[idx] == 1)
                shortIndex++;
        }

        if(found != 0)
            if(kind == 0)
                return byteIndex;
            else
                return shortIndex;
        else
            return -1;
    }

    /**
     * Returns null for unknown names, or for names whose slot was never filled.
     */
    public static final byte[] loadBytes(String name)
    {
        int idx;
        if((idx = findArchiveIndex(name)) != -1)
            return archiveEntries[idx];
        else
            return null;
    }

    public static final short[] loadShorts(String name)
    {
        int idx;
        if((idx = findArchiveIndex(name)) != -1)
            return archiveShorts[idx];
        else
            return null;
    }

    /**
     * Any failure returns null. A missing entry makes data null, so reading its length throws
     * inside the try block.
     */
    public static final Image loadImage(String name)
    {
        Image image = null;
        try
        {
            byte[] data;
            image = Image.createImage(data = loadBytes(name), 0, data.length);
            System.gc();
        }
        catch(Exception ex) { }
        return image;
    }

    /**
     * Returns null when the loader reports the sheet could not be loaded.
     */
    public static final ResourceLoader loadSpriteSheet(String name, int cellWidth, int cellHeight)
    {
        ResourceLoader loader;
        if(!(loader = new ResourceLoader((byte)1)).load(name, cellWidth, cellHeight))
            loader = null;
        return loader;
    }

    /**
     * The frame must be below splashFrameCount. Nothing is drawn until loadSprites has run.
     */
    public static final void drawSplash(Graphics graphics, int frame)
    {
        if(splashImages != null)
        {
            GameConfig.drawBackground(graphics);
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawImage(splashImages[frame], GameConfig.centerX, GameConfig.centerY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public static final void drawLoading(Graphics graphics)
    {
        GameConfig.drawBackground(graphics);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if(loadingImages != null)
        {
            graphics.drawImage(loadingImages[1], 0, 11, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(loadingImages[0], GameConfig.centerX, GameConfig.centerY, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(loadingImages[2], 0, GameConfig.screenHeight - 27, Graphics.TOP | Graphics.LEFT);
        }
        // The bar shows only while progress is below 10. Each step adds a ninth of the inner
        // width, capped to it: on a 176 px screen, each step is 166 / 9 = 18 px, so progress 5
        // fills 90 px.
        if(GameConfig.loadProgress < 10)
        {
            graphics.setColor(0xff0000);
            graphics.drawRect(5, GameConfig.screenHeight - 6, GameConfig.screenWidth - 10, 4);
            int barWidth;
            if((barWidth = GameConfig.loadProgress * ((GameConfig.screenWidth - 10) / 9)) > GameConfig.screenWidth - 10)
                barWidth = GameConfig.screenWidth - 10;
            graphics.fillRect(5, GameConfig.screenHeight - 6, barWidth, 4);
        }
    }

    /**
     * Each text call returns the y below what it drew, and that value, plus a gap, becomes the
     * next line's top, so lines stack without fixed positions.
     */
    public static final void drawLevelScreen(Graphics graphics)
    {
        GameConfig.setTextStyle((byte)0);
        String statusText = (new StringBuffer()).append(TextTable.get(27)).append(" ").append(GameConfig.statThree).append(" : ").append(GameConfig.statFour).append(" ").append(TextTable.get(28)).toString();
        int y1 = GameConfig.textRenderer.drawRow(graphics, GameConfig.centerX, 1, statusText) + 10;
        String worldText = TextTable.format(TextTable.get(15), GameConfig.currentWorld + 1, -1);
        GameConfig.setTextStyle((byte)1);
        GameConfig.drawMenuPanel(graphics, y1 - 7);
        int y2 = GameConfig.textRenderer.drawHeading(graphics, GameConfig.centerX, y1, worldText) + 5;
        String levelText = TextTable.format(TextTable.get(17), GameConfig.currentLevel + 1, GameConfig.worldLevels[GameConfig.currentWorld][1]);
        GameConfig.setTextStyle((byte)0);
        int y3 = GameConfig.textRenderer.drawRow(graphics, GameConfig.centerX, y2, levelText) + 10;
        int levelOffset = 0;
        // Level names are stored after text 43 in the flat world, level order.
        for(int world = 0; world < GameConfig.currentWorld; world++)
            levelOffset += GameConfig.worldLevels[world][1];

        String levelName = TextTable.get(levelOffset + GameConfig.currentLevel + 43);
        GameConfig.setTextStyle((byte)0);
        int y5 = GameConfig.textRenderer.drawWrapped(graphics, GameConfig.centerX, y3, levelName, GameConfig.screenWidth - 10) + 8;
        // The lives shown are the remaining spawns plus the entity bonus count.
        String livesText = TextTable.format(TextTable.get(29), GameConfig.spawnsLeft + Entity.bonusCount, -1);
        GameConfig.setTextStyle((byte)0);
        int y6 = GameConfig.textRenderer.drawRow(graphics, GameConfig.centerX, y5, livesText) + 10;
        String hint = TextTable.get(30);
        int hintY = y6 - 5;
        GameConfig.setTextStyle((byte)1);
        GameConfig.textRenderer.drawRow(graphics, GameConfig.centerX, hintY, hint);
    }

    /**
     * Draws a heading and then wrapped lines, each starting where the previous one ended. It shows
     * the selected world and level and two stats.
     */
    public static final void drawHelp(Graphics graphics, int textId)
    {
        int y = GameConfig.textRenderer.drawHeading(graphics, GameConfig.centerX, 20, TextTable.get(textId)) + 10;
        int y1 = GameConfig.textRenderer.drawWrapped(graphics, GameConfig.centerX, y, TextTable.get(39), GameConfig.screenWidth);
        int y2 = GameConfig.textRenderer.drawWrapped(graphics, GameConfig.centerX, y1, TextTable.format(TextTable.get(15), GameConfig.selectedWorld + 1, -1), GameConfig.screenWidth);
        int y3 = GameConfig.textRenderer.drawWrapped(graphics, GameConfig.centerX, y2, (new StringBuffer()).append(TextTable.get(16)).append(" ").append(GameConfig.selectedLevel + 1).toString(), GameConfig.screenWidth);
        int y4 = GameConfig.textRenderer.drawWrapped(graphics, GameConfig.centerX, y3 + 10, TextTable.get(40), GameConfig.screenWidth);
        int y5 = GameConfig.textRenderer.drawWrapped(graphics, GameConfig.centerX, y4, (new StringBuffer()).append(TextTable.get(27)).append(" ").append(GameConfig.statOne).toString(), GameConfig.screenWidth);
        GameConfig.textRenderer.drawWrapped(graphics, GameConfig.centerX, y5, (new StringBuffer()).append(TextTable.get(28)).append(" ").append(GameConfig.statTwo).toString(), GameConfig.screenWidth);
    }

    /**
     * Creates the player only when the media API class exists. Any failure leaves soundPlayer
     * null, so every sound call does nothing.
     */
    public static final void initSound()
    {
        soundPlayer = null;
        try
        {
            Class.forName("javax.microedition.media.Manager");
            soundPlayer = (SoundPlayer)Class.forName("m").newInstance();
        }
        catch(Exception ex) { }
    }

    public static final void startSound()
    {
        if(soundPlayer != null)
            soundPlayer.start();
    }

    /**
     * Also drops the player, so after stopSound, startSound and playSound do nothing until
     * initSound runs again.
     */
    public static final void stopSound()
    {
        if(soundPlayer != null)
            soundPlayer.stop();
        soundPlayer = null;
    }

    public static final void playSound(int soundId)
    {
        if(soundPlayer != null)
            soundPlayer.play(soundId);
    }

    public static final void pauseSound()
    {
        if(soundPlayer != null)
            soundPlayer.pause();
    }
}
