/*
 * Two fixed instances each own at most one MediaPlayer. Every play call first releases that
 * instance's previous player, so a song never overlaps another song and a sound never overlaps
 * another sound. A song and a sound can still play together. isPlaying and pause act on whichever
 * player the instance currently holds.
 */
package ddcg;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Two players: the song player streams a clip from its URL, the sound player plays short effects
 * from raw resources.
 */
public class MusicManager {
    private static final MusicManager SONG = new MusicManager();
    private static final MusicManager SOUND = new MusicManager();
    private MediaPlayer player;

    public static MusicManager getInstance() {
        return SONG;
    }

    public static MusicManager getSoundInstance() {
        return SOUND;
    }

    /**
     * Playback starts only once asynchronous preparation completes. If the data source fails, the
     * error is logged and the new, unstarted player stays held until the next release.
     */
    public void play(String url) {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            Logger.log("MusicManager", "play " + url + " " + e);
        }
    }

    public void playSound(Context context, int rawRes) {
        release();
        // MediaPlayer.create returns null when the resource cannot be played, so player may be
        // null afterwards and isPlaying then reports false.
        player = MediaPlayer.create(context, rawRes);
        if (player != null) {
            player.start();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
