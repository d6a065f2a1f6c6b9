/*
 * Boots with the left soft key answering the sound question and checks the startup order in
 * GameHarness.seen. The app.Slideshow logos must come before the first Main inner class, which the
 * message calls the loading window. It then expects a full loading bar, sound level 2 and MainMenu
 * on top, with the menu track started at volume level 2.
 */
import static org.junit.Assert.*;

import java.util.List;

import javax.microedition.media.Player;

import org.junit.Test;

import app.MusicPlayer;

public class StartupTest {
    @Test
    public void logosLoadingSoundOnTitleThenMainMenuWithItsTheme() throws Exception {
        GameHarness.boot(GameHarness.SOFT_LEFT);
        List<String> seen = GameHarness.seen;
        int firstOfMain = 0;
        // Finds the first recorded class whose name starts with Main$.
        while (!seen.get(firstOfMain).startsWith("Main$")) {
            firstOfMain++;
        }
        int logos = seen.indexOf("app.Slideshow");
        assertTrue("the logos came before the loading window: " + seen,
                logos >= 0 && logos < firstOfMain);
        assertEquals("the loading bar filled", Main.getMaxProgress(), Main.getProgress());
        assertEquals("left soft turns the sound on at level 2", 2, GameResources.soundLevel);
        assertTrue(GameHarness.active() instanceof MainMenu);
        GameHarness.await("the menu theme playing", new GameHarness.Check() {
            public boolean ok() {
                Player player = (Player) GameHarness.get(MusicPlayer.class, "player");
                return player != null && player.getState() == Player.STARTED;
            }
        });
        assertEquals("menu", GameHarness.get(MusicPlayer.class, "track"));
        assertEquals(2, ((Integer) GameHarness.get(MusicPlayer.class, "volumeLevel")).intValue());
    }
}
