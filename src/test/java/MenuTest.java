/*
 * Checks the main menu through the shared harness: its six rows wrap at both ends and open the
 * new-game, help, ranking, settings and about screens, the ranking steps through six boards, and
 * the settings screen keeps its three choices only on confirm. Each test starts at the main menu,
 * whose selected row may be wherever an earlier test left it.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

import app.MusicPlayer;

/** The main menu and the screens it opens: help, about, ranking and settings. */
public class MenuTest {
    @Before
    public void atTheMainMenu() throws Exception {
        // boot does nothing after the first test, so the setup only waits until the main menu is
        // on top and shown.
        GameHarness.boot();
        GameHarness.awaitTop(MainMenu.class);
    }

    @Test
    public void upAndDownWrapAndEachRowOpensItsScreen() throws Exception {
        Object menu = GameHarness.active();
        // Walks up to row 0 one step at a time from whatever row is selected, so the wrap checks
        // start from a known row.
        while (GameHarness.index(menu, "selector") != 0) {
            int row = GameHarness.index(menu, "selector");
            GameHarness.step(menu, "selector", GameHarness.UP, row - 1);
        }
        // Up from row 0 wraps to the last row, 5, and down from there wraps back to 0.
        GameHarness.step(menu, "selector", GameHarness.UP, 5);
        GameHarness.step(menu, "selector", GameHarness.DOWN, 0);
        assertTrue(GameHarness.openMenuRow(0) instanceof NewGameScreen);
        // The right soft key backs out of each screen it opens; from settings it returns to this
        // same menu object.
        GameHarness.pressAndLeave(GameHarness.SOFT_RIGHT);
        assertTrue(GameHarness.openMenuRow(2) instanceof RankingScreen);
        GameHarness.pressAndLeave(GameHarness.SOFT_RIGHT);
        assertTrue(GameHarness.openMenuRow(3) instanceof SettingsScreen);
        assertSame(menu, GameHarness.pressAndLeave(GameHarness.SOFT_RIGHT));
    }

    @Test
    public void helpAndAboutShowTheirTextAndCloseWithSelect() throws Exception {
        // Help is one of MainMenu's own anonymous windows and shows the help labels in the shared
        // infoFrame text box; about, on row 4, is a different anonymous class that reuses the same
        // frame.
        Object help = GameHarness.openMenuRow(1);
        assertTrue(GameHarness.isWindowOf(MainMenu.class, help));
        assertArrayEquals(MainMenu.getHelpLabels(), GameHarness.lines(GameResources.infoFrame));
        assertTrue(GameHarness.pressAndLeave(GameHarness.SELECT) instanceof MainMenu);
        Object about = GameHarness.openMenuRow(4);
        assertNotSame(help.getClass(), about.getClass());
        assertArrayEquals(MainMenu.getAboutLabels(), GameHarness.lines(GameResources.infoFrame));
        // 53 is the key code of the 5 key.
        assertTrue("key 5 closes it too", GameHarness.pressAndLeave(53) instanceof MainMenu);
    }

    @Test
    public void rankingStepsThroughSixBoardsOfNamesAndScores() throws Exception {
        // Entries are planted at board 0's first place and board 3's second place, to see which
        // board each cycler index shows.
        GameResources.rankings[0][0] = new LabeledCode("ABC", 1234);
        GameResources.rankings[3][1] = new LabeledCode("XY", 99);
        Object ranking = GameHarness.openMenuRow(2);
        Object names = GameHarness.get(ranking, "leftBox");
        Object scores = GameHarness.get(ranking, "rightBox");
        Object title = GameHarness.get(ranking, "titleBox");
        assertEquals("关卡模式  易", GameHarness.lines(title)[0]);
        assertEquals("ABC", GameHarness.lines(names)[0]);
        assertEquals("1234", GameHarness.lines(scores)[0]);
        assertNull("an empty place shows no score", GameHarness.lines(scores)[1]);
        // Left from index 0 wraps to 5; right then walks through 5, 0, 1, 2 and 3, and the title
        // changes with each board.
        GameHarness.step(ranking, "modeCycler", GameHarness.LEFT, 5);
        assertEquals("竞速模式  360秒", GameHarness.lines(title)[0]);
        GameHarness.step(ranking, "modeCycler", GameHarness.RIGHT, 0);
        GameHarness.step(ranking, "modeCycler", GameHarness.RIGHT, 1);
        assertEquals("关卡模式  难", GameHarness.lines(title)[0]);
        GameHarness.step(ranking, "modeCycler", GameHarness.RIGHT, 2);
        assertEquals("生存模式", GameHarness.lines(title)[0]);
        GameHarness.step(ranking, "modeCycler", GameHarness.RIGHT, 3);
        assertEquals("竞速模式  90秒", GameHarness.lines(title)[0]);
        // At index 3 the second lines show XY and 99, so cycler index 3 shows rankings[3], with
        // the score turned into text.
        assertEquals("XY", GameHarness.lines(names)[1]);
        assertEquals("99", GameHarness.lines(scores)[1]);
        assertTrue(GameHarness.pressAndLeave(GameHarness.SOFT_RIGHT) instanceof MainMenu);
    }

    @Test
    public void settingsChangeWithLeftAndRightConfirmSavesBackKeeps() throws Exception {
        // Known starting values set where the pickers start: sound 2, difficulty 0, background 1.
        GameResources.soundLevel = 2;
        GameResources.difficulty = 0;
        GameResources.backgroundOn = 1;
        Object settings = GameHarness.openMenuRow(3);
        app.Cycler[] pickers = (app.Cycler[]) GameHarness.get(settings, "pickers");
        // Each row's own Cycler in pickers changes that row's value, while the picker Cycler moves
        // between the three rows.
        GameHarness.step(pickers[0], GameHarness.RIGHT, 3);
        GameHarness.step(settings, "picker", GameHarness.DOWN, 1);
        GameHarness.step(pickers[1], GameHarness.RIGHT, 1);
        GameHarness.step(settings, "picker", GameHarness.DOWN, 2);
        // Left on the third row turns background from 1 to 0.
        GameHarness.step(pickers[2], GameHarness.LEFT, 0);
        assertArrayEquals(new String[] {"高", "难", "关"},
                GameHarness.lines(GameHarness.get(settings, "valueLabel")));
        assertEquals("nothing is kept before confirm", 2, GameResources.soundLevel);
        // Select confirms: the three values are written to GameResources, the menu music restarts
        // at volume 3, and the choice is saved, as the reload below shows.
        assertTrue(GameHarness.pressAndLeave(GameHarness.SELECT) instanceof MainMenu);
        assertEquals(3, GameResources.soundLevel);
        assertEquals(1, GameResources.difficulty);
        assertEquals(0, GameResources.backgroundOn);
        assertEquals("the menu music restarted at the new level", 3,
                ((Integer) GameHarness.get(MusicPlayer.class, "volumeLevel")).intValue());
        assertEquals(Player.STARTED,
                ((Player) GameHarness.get(MusicPlayer.class, "player")).getState());
        // The in-memory values are scrambled, so loadProgress can only bring 3 and 1 back from the
        // store.
        GameResources.soundLevel = 1;
        GameResources.difficulty = 0;
        GameStorage.loadProgress();
        assertEquals("saved", 3, GameResources.soundLevel);
        assertEquals(1, GameResources.difficulty);
        assertEquals(0, GameResources.backgroundOn);

        settings = GameHarness.openMenuRow(3);
        pickers = (app.Cycler[]) GameHarness.get(settings, "pickers");
        // Sound is moved down to 2, and then the right soft key leaves without confirming.
        GameHarness.step(pickers[0], GameHarness.LEFT, 2);
        assertTrue(GameHarness.pressAndLeave(GameHarness.SOFT_RIGHT) instanceof MainMenu);
        assertEquals("back keeps the old value", 3, GameResources.soundLevel);
    }
}
