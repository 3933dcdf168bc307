/*
 * Runs against the shipped archive, after Emulator.start makes Image usable. It checks that
 * loadAssets fills each sheet, strip and table at the expected sizes in ten loading steps. It
 * checks that each of the four levels loads from its flat index into a map larger than the screen.
 * It also checks that lookups count places within a kind and give -1 or null for a name that is
 * absent.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

// Reads the shipped archive through LevelMap's own resource call.
public class ArchiveTest
{
    @Before
    public void setUp() throws Exception
    {
        Emulator.start();
    }

    @Test
    public void loadAssetsFillsEveryAssetOfTheGame()
    {
        // Reset first, so the 10 counts only the trimMemory steps taken inside loadAssets.
        GameConfig.loadProgress = 0;
        LevelMap.loadAssets();
        assertEquals(10, GameConfig.loadProgress);
        for(int set = 0; set < 3; set++)
        {
            // Each tile strip holds 21 tiles of 16 pixels, and each tile set has 84 flag bytes,
            // four per tile.
            assertEquals(21 * 16, LevelMap.tileImages[set].getWidth());
            assertEquals(21 * 16, LevelMap.altTileImages[set].getWidth());
            assertEquals(84, LevelMap.colData[set].length);
        }
        assertEquals(84, LevelMap.collisionData.length);
        assertEquals(16, GameObject.gameSheet.frames.length);
        assertNotNull(GameObject.gameSheet.images[0]);
        assertEquals(8, GameConfig.viewSheet.frames.length);
        assertNotNull(Entity.spriteSheet.images[1]);
        assertEquals(8, Entity.spriteSheet.frames.length);
        assertEquals(24, GameConfig.wideSheet.frames[4]);
        assertEquals(16, GameConfig.cursorSheet.frames[4]);
        assertEquals(9, ImageStore.smallSheet.frames[3]);
        assertNotNull(ImageStore.emblemImage);
        assertNotNull(GameObject.objectImage);
        assertNotNull(LevelMap.overlayImage);
        // Every level loads as the game joins it, larger than the screen, with its things.
        LevelMap levelMap = new LevelMap();
        int index = 0;
        for(int world = 0; world < GameConfig.worldLevels.length; world++)
            for(int level = 0; level < GameConfig.worldLevels[world][1]; level++, index++)
            {
                // 2 header bytes plus 20 columns by 24 rows. index runs across worlds: 0 and 1 for
                // world 0, then 2 and 3.
                assertEquals(2 + 20 * 24, LevelMap.mapData[index].length);
                GameConfig.currentWorld = world;
                GameConfig.currentLevel = level;
                GameConfig.spawnsLeft = 3;
                levelMap.loadCurrentMap();
                levelMap.mergeTileData();
                levelMap.loadLevelObjects();
                // 176 by 220 is the default device screen set up by Emulator.start.
                assertTrue(LevelMap.mapWidthPx > 176 && LevelMap.mapHeightPx > 220);
                assertEquals(7, GameObject.objects.length);
                assertTrue(Entity.entities[2].mirrored);
                assertTrue(LevelMap.isBlockedAt(new Point(1, 1)));
                assertFalse(LevelMap.isBlockedAt(GameConfig.playerStart));
            }
        // The four levels are 2 + 1 + 1 from worldLevels, so the slot after them stays empty.
        assertNull(LevelMap.mapData[index]);
    }

    @Test
    public void findsEachNameAtItsPlaceAmongItsKind()
    {
        // x.col is entry 25 overall but place 22 among kind 0 entries, because the three kind 1
        // entries g, v and a come before it. v is the second kind 1 entry.
        assertEquals(22, LevelMap.findArchiveIndex("x.col"));
        assertEquals(1, LevelMap.loadBytes("x.col")[0]);
        assertEquals(1, LevelMap.findArchiveIndex("v"));
        assertArrayEquals(new short[] {0, 0, 16, 16, 16, 0, 16, 16}, LevelMap.loadShorts("v"));
    }

    @Test
    public void missingNameGivesNull()
    {
        assertEquals(-1, LevelMap.findArchiveIndex("none.png"));
        assertNull(LevelMap.loadBytes("none.png"));
        assertNull(LevelMap.loadImage("none.png"));
    }
}
