// The player that LevelMap.initSound loads by class name.
public interface SoundPlayer
{
    public abstract void start();

    public abstract void stop();

    public abstract void play(int soundId);

    public abstract void pause();
}
