/*
 * Drives the game's menus by key presses on a booted MIDlet and checks the new game screen,
 * character selection and the race path. Each test starts at the main menu, opens its first row,
 * then moves forward with SELECT and back with SOFT_RIGHT. It compares each screen that
 * pressAndLeave returns with the screen expected. Labels and fields are read by name through
 * GameHarness.get. The GameResources and Main values a test sets are static, so they carry over to
 * later tests unless a test sets them again.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

/** The new game screen, character selection and race mode. */
public class NewGameTest {
    /**
     * Before each test, boots the game and blocks until MainMenu is on top, so every test opens
     * rows from the same starting screen.
     */
    @Before
    public void atTheMainMenu() throws Exception {
        GameHarness.boot();
        GameHarness.awaitTop(MainMenu.class);
    }

    @Test
    public void newGameListsModesProgressAndBackgroundsBackReturns() throws Exception {
        // Difficulty 0 with one level reached, and five backgrounds counted, are the inputs behind
        // the expected texts: the percent label must read 25% and the background label must show 5
        // of 10.
        GameResources.difficulty = 0;
        GameResources.levelsReached[0] = 1;
        Main.backgroundCount = 5;
        Object newGame = GameHarness.openMenuRow(0);
        assertArrayEquals(GameResources.modeLabels,
                GameHarness.lines(GameHarness.get(newGame, "modeLabel")));
        assertArrayEquals(new String[] {"25%"},
                GameHarness.lines(GameHarness.get(newGame, "percentLabel")));
        assertArrayEquals(new String[] {"背景：5 / 10"},
                GameHarness.lines(GameHarness.get(newGame, "bgLabel")));
        // The last argument of step is the index the picker should reach after the key. The later
        // checks bear this out: LEFT to 2 shows character 2's name, and mode index 2 yields mode 2
        // in the level.
        GameHarness.step(newGame, "picker", GameHarness.UP, 2);
        GameHarness.step(newGame, "picker", GameHarness.DOWN, 0);
        // SOFT_RIGHT acts as back, and the screen that becomes active must be the main menu again.
        assertTrue(GameHarness.pressAndLeave(GameHarness.SOFT_RIGHT) instanceof MainMenu);
    }

    @Test
    public void lockedCharactersRefuseConfirmUntilTheirDifficultyIsCleared() throws Exception {
        // With both difficulties marked not done, the second and third characters are locked and
        // only the first can be confirmed.
        GameResources.difficultyDone[0] = false;
        GameResources.difficultyDone[1] = false;
        Object newGame = GameHarness.openMenuRow(0);
        Object select = GameHarness.pressAndLeave(GameHarness.SELECT);
        assertTrue(select instanceof CharacterSelectScreen);
        Object info = GameHarness.get(select, "infoBox");
        // Selection opens on character 0, so the info box holds the first skill hint.
        assertArrayEquals(GameResources.skillHints[0], GameHarness.lines(info));
        final List<Integer> rows = new ArrayList<Integer>();
        ((app.TextBox) info).paint(new Graphics() {
            private Font font;

            public void setClip(int x, int y, int width, int height) {
            }

            public int getColor() {
                return 0;
            }

            public void setColor(int rgb) {
            }

            public void setFont(Font font) {
                this.font = font;
            }

            public Font getFont() {
                return font;
            }

            public void drawString(String text, int x, int y, int anchor) {
                rows.add(Integer.valueOf(y));
            }
        });
        assertTrue("the hint wraps", rows.size() > 1);
        // Rows start at y 100 and each sits one small system font height plus one pixel below the
        // last. For example, with a font height of 12 they fall at 100, 113, 126.
        int rowHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() + 1;
        for (int i = 0; i < rows.size(); i++) {
            assertEquals("each wrapped row one font height and a pixel below the last",
                    100 + i * rowHeight, rows.get(i).intValue());
        }
        GameHarness.step(select, "selector", GameHarness.LEFT, 2);
        assertArrayEquals(GameResources.charNames[2],
                GameHarness.lines(GameHarness.get(select, "titleBox")));
        GameHarness.step(select, "selector", GameHarness.RIGHT, 0);
        GameHarness.step(select, "selector", GameHarness.RIGHT, 1);
        // A locked character shows an empty first line over a fixed locked message instead of a
        // skill hint.
        assertArrayEquals(new String[] {null, "尚未开启"}, GameHarness.lines(info));
        GameHarness.press(GameHarness.SELECT);
        // The pause gives the key time to be handled; the selection screen still being active
        // afterwards shows the confirm was refused.
        Thread.sleep(300);
        assertSame("a locked character stays closed", select, GameHarness.active());
        assertSame(newGame, GameHarness.pressAndLeave(GameHarness.SOFT_RIGHT));

        // Marking difficulty 0 done opens character index 1, while index 2 stays locked because
        // difficultyDone[1] is still false.
        GameResources.difficultyDone[0] = true;
        select = GameHarness.pressAndLeave(GameHarness.SELECT);
        GameHarness.step(select, "selector", GameHarness.RIGHT, 1);
        assertArrayEquals(GameResources.skillHints[1],
                GameHarness.lines(GameHarness.get(select, "infoBox")));
        Object levels = GameHarness.pressAndLeave(GameHarness.SELECT);
        assertTrue(levels instanceof LevelSelectScreen);
        // The level select screen's levelIndex field must hold 1, the index of the character that
        // was confirmed.
        assertEquals("the level is played with character 2", 1,
                ((Integer) GameHarness.get(levels, "levelIndex")).intValue());
        // Back from level select returns to the same selection instance, still on index 1, so
        // RIGHT next reaches index 2.
        assertSame(select, GameHarness.pressAndLeave(GameHarness.SOFT_RIGHT));
        GameHarness.step(select, "selector", GameHarness.RIGHT, 2);
        GameHarness.press(GameHarness.SELECT);
        Thread.sleep(300);
        assertSame("character 3 waits for hard mode", select, GameHarness.active());
        assertSame(newGame, GameHarness.pressAndLeave(GameHarness.SOFT_RIGHT));
        assertTrue(GameHarness.pressAndLeave(GameHarness.SOFT_RIGHT) instanceof MainMenu);
    }

    @Test
    public void raceRunsOnAFallingClockAndABigTotalUnlocksIt() throws Exception {
        // Slot 4 is relocked and the background count saved, so the race total below can be seen
        // to unlock the slot and add exactly one background.
        GameResources.unlocked[4] = false;
        int backgrounds = Main.backgroundCount;
        Object newGame = GameHarness.openMenuRow(0);
        GameHarness.step(newGame, "picker", GameHarness.UP, 2);
        Object select = GameHarness.pressAndLeave(GameHarness.SELECT);
        Object race = GameHarness.pressAndLeave(GameHarness.SELECT);
        assertTrue(race instanceof RaceModeScreen);
        assertSame("back returns to character selection", select,
                GameHarness.pressAndLeave(GameHarness.SOFT_RIGHT));
        race = GameHarness.pressAndLeave(GameHarness.SELECT);
        // Row 1 of the race screen is the 180 second race; SELECT then yields a LevelScreen whose
        // mode field is 2.
        GameHarness.step(race, "selector", GameHarness.DOWN, 1);

        final LevelScreen level = (LevelScreen) GameHarness.pressAndLeave(GameHarness.SELECT);
        assertEquals(2, GameHarness.get(level, "mode"));
        GameHarness.awaitClosed(race);
        assertEquals("the second row races 180 seconds", 180, LevelScreen.getCountdown(level));
        GameHarness.press(GameHarness.SELECT);
        GameHarness.await("the clock falling", new GameHarness.Check() {
            public boolean ok() {
                return LevelScreen.getCountdown(level) < 180;
            }
        });
        // Freezing the timer and waiting lets any running tick finish, so the countdown can change
        // only through addScore. One clear with these arguments must add exactly one second.
        level.freezeTimer();
        Thread.sleep(100);
        int before = LevelScreen.getCountdown(level);
        level.addScore(4, 1, 0, false);
        assertEquals("a clear adds a second", before + 1, LevelScreen.getCountdown(level));
        level.unfreezeTimer();

        // A score of 60000 with one second left makes time run out almost at once with a total
        // high enough for the unlock checked below.
        GameHarness.set(level, "levelScore", Integer.valueOf(60000));
        GameHarness.set(level, "countdownSeconds", Integer.valueOf(1));
        GameHarness.await("time up", new GameHarness.Check() {
            public boolean ok() {
                return GameHarness.flag(level, "showTimeUp");
            }
        });
        // By the time the ranking entry screen appears after time up, the unlock and the extra
        // background must already be applied.
        Object entry = GameHarness.pressAndLeave(GameHarness.SELECT);
        assertTrue(entry instanceof RankingScreen);
        assertTrue("over the bonus score unlocks it", GameResources.unlocked[4]);
        assertEquals(backgrounds + 1, Main.backgroundCount);
        // Key code 50 is the MIDP code for the digit 2 key, sent to the ranking screen before
        // SELECT moves on to the main menu.
        GameHarness.press(50);
        Thread.sleep(700);
        assertTrue("the race ends at the main menu",
                GameHarness.pressAndLeave(GameHarness.SELECT) instanceof MainMenu);
        // Neither the new game screen nor character selection may stay open once the race has
        // ended at the main menu.
        GameHarness.awaitClosed(newGame);
        GameHarness.awaitClosed(select);
    }
}
