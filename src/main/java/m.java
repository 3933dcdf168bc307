import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The game's SoundPlayer over the media API, loaded by name in LevelMap.initSound: one MIDI
// player for each of LevelMap.soundNames. A sound that cannot be made or played is left out.
public final class m implements SoundPlayer
{
    public Player[] players;
    private Player playing;

    public final void start()
    {
        players = new Player[LevelMap.soundNames.length];
        for(int idx = 0; idx < players.length; idx++)
            try
            {
                Player player = Manager.createPlayer(new ByteArrayInputStream(LevelMap.loadBytes(LevelMap.soundNames[idx])), "audio/midi");
                player.realize();
                players[idx] = player;
            }
            catch(Exception ex) { }

        play(0);
    }

    public final void play(int soundId)
    {
        pause();
        try
        {
            (playing = players[soundId]).setMediaTime(0L);
            playing.start();
        }
        catch(Exception ex)
        {
            playing = null;
        }
    }

    public final void pause()
    {
        try
        {
            if(playing != null)
                playing.stop();
        }
        catch(Exception ex) { }
    }

    public final void stop()
    {
        for(int idx = 0; idx < players.length; idx++)
            if(players[idx] != null)
                players[idx].close();

        playing = null;
    }
}
