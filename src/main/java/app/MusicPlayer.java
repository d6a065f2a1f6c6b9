/*
 * Plays looping MIDI music through the MIDP media API, keeping one Player, its VolumeControl, the
 * current track name and the volume level in static fields shared by every caller. play compares
 * the requested track and volume with the stored ones. A new track closes the old player and has
 * loadTrack build one from a bundled resource. Then it realizes the player, sets the volume and
 * starts it unless the level is 0. stop clears the track name and closes the player, so the next
 * play reloads from scratch. loadTrack swallows its own exceptions, while play prints any it
 * catches.
 */
package app;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    private static String track;
    private static int volumeLevel = 2;
    private static Player player;
    private static VolumeControl volumeControl;

    private static void loadTrack(String track, int level) {
        MusicPlayer.track = track;
        InputStream is = null;
        try {
            // Resources are looked up through the class named Main, found by name at run time.
            Class mainClass = Class.forName("Main");
            if (track.equals("menu"))
                is = mainClass.getResourceAsStream("/theme.mid");
            else if (track.equals("game")) {
                // Game music rotates through seven tunes by level
                int num;
                // Example: level 9 gives 9 % 7 = 2 and picks /fk3.mid; a negative level keeps its
                // sign under Java's remainder, so -1 reaches the final branch.
                if ((num = level % 7) == 0)
                    is = mainClass.getResourceAsStream("/fk1.mid");
                else if (num == 1)
                    is = mainClass.getResourceAsStream("/fk2.mid");
                else if (num == 2)
                    is = mainClass.getResourceAsStream("/fk3.mid");
                else if (num == 3)
                    is = mainClass.getResourceAsStream("/fk4.mid");
                else if (num == 4)
                    is = mainClass.getResourceAsStream("/fk5.mid");
                else if (num == 5)
                    is = mainClass.getResourceAsStream("/fk6.mid");
                else
                    is = mainClass.getResourceAsStream("/fk7.mid");
            }

            player = Manager.createPlayer(is, "audio/midi");
        } catch (Exception e) {
        }
    }

    public static final void play(String track, int volLevel, int level) {
        try {
            // The same track at the same volume needs nothing, so the running player is left
            // alone.
            if (track.equals(MusicPlayer.track) && volLevel == volumeLevel)
                return;

            // A changed track closes the previous player before loadTrack replaces it, so only one
            // Player is open at a time.
            if (!track.equals(MusicPlayer.track)) {
                MusicPlayer.track = track;
                if (player != null) {
                    player.close();
                }
                loadTrack(track, level);
                // A loop count of -1 makes the MIDI repeat indefinitely.
                player.setLoopCount(-1);
            }

            if (volLevel != volumeLevel)
                volumeLevel = volLevel;

            player.realize();
            volumeControl = (VolumeControl)player.getControl("VolumeControl");

            if (volumeControl != null) {
                // Levels are scaled by 33, so the default level 2 gives 66 and level 3 gives 99 on
                // VolumeControl's 0 to 100 scale.
                volumeControl.setLevel(volumeLevel * 33);
            }

            // Level 0 leaves the player realized but does not start playback.
            if (volumeLevel != 0)
                player.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void stop() {
        // Forgets the track, so the next play loads and starts it again.
        track = null;
        try {
            player.close();
            player = null;
        } catch (Exception e) {
        }
    }
}
