/*
 * Drives the in-game menu on a running race through the shared harness: the left soft key opens it
 * over the level and pauses the level's timer, and its rows resume, restart the race, go back to
 * the main menu, set the music level and quit. Test methods run in name order, so the quit test
 * runs after the other one, because quitting destroys the MIDlet that the harness booted once for
 * the whole JVM.
 */
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import app.MusicPlayer;
import jlyz.gameapi.util.TaskScheduler;

/** The menu that the left soft key opens during play; quitting from it comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameMenuTest {
    /**
     * Reads the paused flag of the level's timer field by reflection, which is how the tests tell
     * that the clock has stopped.
     */
    private static boolean paused(LevelScreen level) {
        TaskScheduler timer = (TaskScheduler) GameHarness.get(level, "timer");
        return GameHarness.flag(timer, "paused");
    }

    /** Opens the menu on the running level and moves to the given row. */
    private static Object menuRow(int row) throws Exception {
        Object menu = GameHarness.pressAndLeave(GameHarness.SOFT_LEFT);
        assertTrue(menu instanceof MenuScreen);
        // Row i is reached with i presses of down, so this expects the menu to open on row 0.
        for (int i = 1; i <= row; i++) {
            GameHarness.step(menu, "mainMenu", GameHarness.DOWN, i);
        }
        return menu;
    }

    @Test
    public void menuResumesSetsMusicRestartsAndGoesBackToTheMainMenu() throws Exception {
        GameHarness.boot();
        final LevelScreen level = GameHarness.startRace();
        // Starting from level 2 means one right press on the music row lands on 3.
        GameResources.soundLevel = 2;
        Object menu = menuRow(3);
        assertTrue("the clock stops under the menu", paused(level));
        app.Cycler music = (app.Cycler) GameHarness.get(menu, "soundMenu");
        GameHarness.step(music, GameHarness.RIGHT, 3);
        assertEquals(3, GameResources.soundLevel);
        assertArrayEquals(new String[] {"高"},
                GameHarness.lines(GameHarness.get(menu, "soundWidget")));
        // The value is cleared in memory and then reloaded, which shows that the change went to
        // the store without any confirm.
        GameResources.soundLevel = 1;
        GameStorage.loadProgress();
        assertEquals("saved at once", 3, GameResources.soundLevel);
        // Left and then right checks both directions and ends on 3 again, the level that the music
        // check below waits for.
        GameHarness.step(music, GameHarness.LEFT, 2);
        GameHarness.step(music, GameHarness.RIGHT, 3);
        // Walks up to row 0, resume, which brings back the same level object.
        for (int row = 2; row >= 0; row--) {
            GameHarness.step(menu, "mainMenu", GameHarness.UP, row);
        }
        assertSame(level, GameHarness.pressAndLeave(GameHarness.SELECT));
        assertFalse("resumed", paused(level));
        GameHarness.await("the game tune at the new level", new GameHarness.Check() {
            public boolean ok() {
                Object volume = GameHarness.get(MusicPlayer.class, "volumeLevel");
                return "game".equals(GameHarness.get(MusicPlayer.class, "track"))
                        && Integer.valueOf(3).equals(volume);
            }
        });

        menuRow(1);
        // Score and clock are moved away from their start values, so the restart can be seen
        // resetting them to 0 and 90.
        GameHarness.set(level, "levelScore", Integer.valueOf(500));
        GameHarness.set(level, "countdownSeconds", Integer.valueOf(40));
        assertSame(level, GameHarness.pressAndLeave(GameHarness.SELECT));
        assertEquals("restarted", 0, LevelScreen.getLevelScore(level));
        assertEquals(90, LevelScreen.getCountdown(level));
        assertTrue(GameHarness.flag(level, "showStart"));
        GameHarness.press(GameHarness.SELECT);
        GameHarness.await("the restarted race running", new GameHarness.Check() {
            public boolean ok() {
                return LevelScreen.getCountdown(level) < 90;
            }
        });

        menuRow(2);
        // Row 2 leads to the main menu and destroys the level.
        assertTrue(GameHarness.pressAndLeave(GameHarness.SELECT) instanceof MainMenu);
        assertTrue(level.isDestroyed());
    }

    @Test
    public void quitFromTheMenuDestroysTheMidlet() throws Exception {
        GameHarness.boot();
        GameHarness.startRace();
        final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // Row 4 quits; once the MIDlet is destroyed, the bridge has no context left for it.
        menuRow(4);
        GameHarness.press(GameHarness.SELECT);
        GameHarness.await("the MIDlet destroyed", new GameHarness.Check() {
            public boolean ok() {
                return MIDletBridge.getMIDletContext(midlet) == null;
            }
        });
    }
}
