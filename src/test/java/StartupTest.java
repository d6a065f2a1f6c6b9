import static org.junit.Assert.*;

import java.util.List;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

import app.MusicPlayer;

public class StartupTest {
    @Test
    public void logosLoadingSoundQuestionTitleThenMainMenu() throws Exception {
        GameHarness.boot();
        List<String> seen = GameHarness.seen;
        System.out.println(seen);
        assertTrue(seen.indexOf("app.Slideshow") < seen.indexOf("MainMenu"));
        assertEquals(Main.getMaxProgress(), Main.getProgress());
        assertEquals(2, GameResources.selectedMode);
        assertTrue(GameHarness.active() instanceof MainMenu);
        GameHarness.await("music", new GameHarness.Check() { public boolean ok() { return GameHarness.get(MusicPlayer.class, "player") != null; } });
        Thread.sleep(500);
        Player player = (Player) GameHarness.get(MusicPlayer.class, "player");
        System.out.println(player.getState() + " " + GameHarness.get(MusicPlayer.class, "track") + " " + ((VolumeControl) GameHarness.get(MusicPlayer.class, "volumeControl")).getLevel());
    }
}
