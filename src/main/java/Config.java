/*
 * Plays the game's sounds through MMAPI on two channels kept in a static Player array. init must
 * run first; until then start returns at once. load maps each sound id to a resource file by
 * probing each extension through Storage.resourceSize. playTrack, play and playSound all go
 * through start, which closes the channel's current player before it creates, realizes, sets the
 * volume of and starts a new one. level is shared state that start and setVolume read, and apply
 * pushes a changed level to the live players.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's sound, through MMAPI. Ids 0..GameScreen.musicTrackId-1 are effects,
 * GameScreen.musicTrackId is the music; they play on two channels, [0] music and [1] effects. Any
 * MMAPI failure (no audio device, a type the device cannot play) only leaves the sound silent.
 */
public final class Config {

    /** Sound file extensions, in probe order, and their content types. */
    private static final String[] EXT = {".mid", ".amr", ".mp3", ".wav"};
    /**
     * Matched to EXT by index: start uses the type at the index of the extension the path ends
     * with.
     */
    private static final String[] TYPE = {"audio/midi", "audio/amr", "audio/mpeg", "audio/x-wav"};

    /** The volume on first launch and when sound is switched on at 0. */
    public static final int defaultVolume = 60;
    /** The channels, [0] music and [1] effects (null when idle); the array is null until init. */
    public static Player[] player;
    /** The file of each sound id, null where none exists; null until load. */
    public static String[] cache;
    /** The id of the sound last started; -1 for a named sound. */
    public static int mode = -1;
    /** The volume, 0..100; apply() hands it to the players, and 0 is silence. */
    public static int level = defaultVolume;

    /** Creates the channels. The owner (the canvas) is not needed. */
    public static void init(Object owner) {
        player = new Player[2];
    }

    /** Finds the file of each id: "/"+i, else "/mm"+i, in any format; the music may be "/mm.mid". */
    public static void load() {
        // One slot per effect plus the music slot at index musicTrackId, e.g. musicTrackId 10
        // gives 11 slots.
        String[] c = new String[GameScreen.musicTrackId + 1];
        for (int i = 0; i < c.length; i++) {
            c[i] = find("/" + i);
            if (c[i] == null) c[i] = find("/mm" + i);
        }
        // Only the music slot gets the extra fallback to the bare "/mm" name.
        if (c[c.length - 1] == null) c[c.length - 1] = find("/mm");
        cache = c;
    }

    /** Plays sound n (the music loops), replacing whatever its channel played. */
    public static void playTrack(int n) {
        // The file table is built on the first play, so the probing cost falls on that call.
        if (cache == null) load();
        // Ids outside the table are ignored; a slot with no file passes null, and start drops it.
        if ((n >= 0) && (n < cache.length)) start(cache[n], n);
    }

    /** Plays track n of the "/mm" set on the music channel, looping. */
    public static void play(int n) {
        // musicTrackId is passed as the id so that channel() picks channel 0, where start sets
        // looping.
        start(find("/mm" + n), GameScreen.musicTrackId);
    }

    /** Plays the named effect ("/"+name in any format); nothing before init. */
    public static void playSound(String name) {
        // Id -1 picks the effects channel and sets mode to -1.
        start(find("/" + name), -1);
    }

    /** Stops the music. */
    public static void stopMusicChannel() {
        stop(0);
    }

    /** Stops the effects. */
    public static void stopEffectsChannel() {
        stop(1);
    }

    /** True while the channel of the last started sound plays. */
    public static boolean isBusy() {
        // Only the channel of mode is checked, so after a named effect or any effect id it reports
        // the effects channel.
        Player p = (player == null) ? null : player[channel(mode)];
        return (p != null) && (p.getState() == Player.STARTED);
    }

    /** Hands level to the players; at 0 all sound stops. */
    public static void apply() {
        // Stopping closes and drops both players, so the setVolume calls below get null and their
        // NullPointerException is caught.
        if (level <= 0) {
            stopMusicChannel();
            stopEffectsChannel();
        }
        if (player != null) {
            setVolume(player[0]);
            setVolume(player[1]);
        }
    }

    /** Tap feedback: vibrates for ms milliseconds. */
    public static void vibrateFor(int ms) {
        Display.getDisplay(NET_Lizard.midlet).vibrate(ms);
    }

    private static int channel(int id) {
        // Any id at or above musicTrackId is music; -1 and effect ids go to channel 1.
        return (id >= GameScreen.musicTrackId) ? 0 : 1;
    }

    /** The first existing file base+extension, or null. */
    private static String find(String base) {
        for (int e = 0; e < EXT.length; e++) {
            // resourceSize reads the resource to measure it; an empty file counts as missing, like
            // an absent one.
            if (MathUtil.storage.resourceSize(base + EXT[e]) > 0) return base + EXT[e];
        }
        return null;
    }

    private static synchronized void start(String path, int id) {
        // At level 0 nothing starts, and the channel keeps whatever it was playing.
        if ((player == null) || (path == null) || (level <= 0)) return;
        int c = channel(id);
        // The old player is closed first, so each channel holds at most one player.
        stop(c);
        // mode is set before the player is created, so isBusy follows the newest request even when
        // creation fails.
        mode = id;
        try {
            InputStream in = Config.class.getResourceAsStream(path);
            Player p = null;
            for (int e = 0; e < EXT.length; e++) {
                if (path.endsWith(EXT[e])) p = Manager.createPlayer(in, TYPE[e]);
            }
            // MicroEmulator answers null for types it cannot play (amr).
            if (p == null) return;
            // The player is stored before realize, so a later stop can close it even if realize or
            // start throws.
            player[c] = p;
            p.realize();
            setVolume(p);
            // A loop count of -1 repeats without end; only the music channel loops.
            if (c == 0) p.setLoopCount(-1);
            p.start();
        } catch (Throwable t) {
        }
    }

    private static synchronized void stop(int c) {
        Player p = (player == null) ? null : player[c];
        if (p == null) return;
        // The slot is cleared before close, so the channel is free even if close throws.
        player[c] = null;
        try {
            p.close();
        } catch (Throwable t) {
        }
    }

    private static void setVolume(Player p) {
        // A player without a VolumeControl, or a null player, throws here; the catch leaves its
        // volume unchanged.
        try {
            ((VolumeControl) p.getControl("VolumeControl")).setLevel(level);
        } catch (Throwable t) {
        }
    }
}
