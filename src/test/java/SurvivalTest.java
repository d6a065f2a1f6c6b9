/*
 * Plays survival mode, picker index 1, through its levels by forcing one clock that counts up.
 * Setting it to 59, 119 and 179 must move the level index to 1, 2 and 3, while cumulative time
 * goes from 60 to 120. Once the last level ends, the win flag and the ranking entry screen follow,
 * with achievement slot 2 unlocked and one more background.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SurvivalTest {
    /**
     * Sets the clock one second before a level boundary and waits for the level index to reach the
     * next value as the clock passes it.
     */
    private static void clockAt(final LevelScreen level, int seconds, final int levelIndex)
            throws Exception {
        GameHarness.set(level, "countdownSeconds", Integer.valueOf(seconds));
        GameHarness.await("level " + levelIndex, new GameHarness.Check() {
            public boolean ok() {
                return LevelScreen.getLevelIndex(level) == levelIndex;
            }
        });
    }

    @Test
    public void levelsRunOnOneRisingClockAndTheLastWinsItsAchievement() throws Exception {
        GameHarness.boot();
        GameResources.unlocked[2] = false;
        int backgrounds = Main.backgroundCount;
        Object newGame = GameHarness.openMenuRow(0);
        GameHarness.step(newGame, "picker", GameHarness.DOWN, 1);
        GameHarness.pressAndLeave(GameHarness.SELECT);
        final LevelScreen level = (LevelScreen) GameHarness.pressAndLeave(GameHarness.SELECT);
        assertEquals(1, GameHarness.get(level, "mode"));
        // Survival starts its clock at 0 and counts up, unlike the race, with 60 seconds of
        // cumulative time for the first level.
        assertEquals(0, LevelScreen.getCountdown(level));
        assertEquals(60, LevelScreen.getCumulativeTime(level));
        GameHarness.press(GameHarness.SELECT);
        GameHarness.await("the clock rising", new GameHarness.Check() {
            public boolean ok() {
                return LevelScreen.getCountdown(level) > 0;
            }
        });
        clockAt(level, 59, 1);
        assertEquals(120, LevelScreen.getCumulativeTime(level));
        byte[] pool = (byte[]) GameHarness.get(GameState.class, "codePool");
        // Once level 1 starts, codePool slot 4 must hold code 1, which the message reads as part
        // of the second level's pieces.
        assertEquals("the second level's pieces: five of code 1", 1, pool[4]);
        // The clock keeps running across the level change instead of restarting, and no start
        // prompt interrupts it.
        assertTrue("the clock runs on", LevelScreen.getCountdown(level) >= 60);
        assertFalse(GameHarness.flag(level, "showStart"));
        clockAt(level, 119, 2);
        clockAt(level, 179, 3);
        GameHarness.await("the win", new GameHarness.Check() {
            public boolean ok() {
                return GameHarness.flag(level, "showChallengeWin");
            }
        });
        Object entry = GameHarness.pressAndLeave(GameHarness.SELECT);
        assertTrue(entry instanceof RankingScreen);
        assertTrue(GameResources.unlocked[2]);
        assertEquals(backgrounds + 1, Main.backgroundCount);
    }
}
