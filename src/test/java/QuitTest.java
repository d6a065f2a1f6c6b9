/*
 * Boots with the right soft key answering the sound question, then checks that at sound level 0
 * the menu theme is realized but never started and that the choice was stored. It then quits from
 * the main menu, which must make MicroEmulator drop the MIDlet's context and clear MusicPlayer's
 * player.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.MusicPlayer;

public class QuitTest {
    @Test
    public void soundOffKeepsTheThemeSilentAndQuitDestroysTheMidlet() throws Exception {
        GameHarness.boot(GameHarness.SOFT_RIGHT);
        assertEquals("right soft turns the sound off", 0, GameResources.soundLevel);
        GameHarness.await("the menu theme realized", new GameHarness.Check() {
            public boolean ok() {
                return GameHarness.get(MusicPlayer.class, "player") != null;
            }
        });
        // The pause gives a wrongly started player time to reach STARTED before its state is read.
        Thread.sleep(300);
        assertEquals("level 0 does not start the player", Player.REALIZED,
                ((Player) GameHarness.get(MusicPlayer.class, "player")).getState());

        GameStorage.loadProgress();
        assertEquals("the answer was stored", 0, GameResources.soundLevel);

        final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        // up wraps from the first row to the last, "quit"
        GameHarness.press(GameHarness.UP, GameHarness.SELECT);
        GameHarness.await("the MIDlet destroyed", new GameHarness.Check() {
            public boolean ok() {
                return MIDletBridge.getMIDletContext(midlet) == null;
            }
        });
        assertNull("the music stopped", GameHarness.get(MusicPlayer.class, "player"));
    }
}
