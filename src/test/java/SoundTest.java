/*
 * Checks through reflection that sound playback starts track 0, switches to track 3 while halting
 * track 0, pauses track 3, and leaves it closed after a stop.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest
{
    @Test
    public void playsPausesAndStopsTheGamesSounds() throws Exception
    {
        Emulator.start();
        LevelMap.initSound();
        LevelMap.startSound();
        // The field is static, so get takes null.
        Field field = LevelMap.class.getDeclaredField("soundPlayer");
        field.setAccessible(true);
        Player[] players = ((m)field.get(null)).players;
        assertEquals(Player.STARTED, players[0].getState());
        LevelMap.playSound(3);
        assertEquals(Player.STARTED, players[3].getState());
        // Starting track 3 must take track 0 out of STARTED.
        assertNotEquals(Player.STARTED, players[0].getState());
        LevelMap.pauseSound();
        assertNotEquals(Player.STARTED, players[3].getState());
        LevelMap.stopSound();
        LevelMap.playSound(3);
        // After stopSound, playing again must not reopen track 3.
        assertEquals(Player.CLOSED, players[3].getState());
    }
}
