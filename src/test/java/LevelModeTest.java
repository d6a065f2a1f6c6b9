/*
 * Plays level mode through the shared harness: entering sub-levels from the level list, passing or
 * failing a sub-level by its target score, finishing the last one, typing a name for the ranking,
 * and reading saved progress back through the game's storage and the record store. The harness
 * boots only once per JVM, so the tests share the game's static state and set each field they
 * depend on. The setup puts every test at the main menu on the easy difficulty.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import jlyz.gameapi.util.PersistentStore;

/** Level mode from sub-level selection to the name entry, and progress kept in the record store. */
public class LevelModeTest {
    /**
     * The tests below set and check index 0 of levelsReached, difficultyDone and rankings under
     * this difficulty.
     */
    @Before
    public void easyAtTheMainMenu() throws Exception {
        GameHarness.boot();
        GameHarness.awaitTop(MainMenu.class);
        GameResources.difficulty = 0;
    }

    /** New game, level mode, the first character, then the given sub-level; returns its screen. */
    private LevelScreen enterSubLevel(int subLevel) throws Exception {
        // From the new-game screen, two selects reach the level list: one on the new-game screen's
        // default row and one on the next screen's default.
        GameHarness.openMenuRow(0);
        GameHarness.pressAndLeave(GameHarness.SELECT);
        Object levels = GameHarness.pressAndLeave(GameHarness.SELECT);
        for (int i = 1; i <= subLevel; i++) {
            GameHarness.step(levels, "subLevelPicker", GameHarness.DOWN, i);
        }
        // Selecting a sub-level first shows a briefing, which is one of LevelScreen's own
        // anonymous windows; a further select brings up the LevelScreen itself.
        Object briefing = GameHarness.pressAndLeave(GameHarness.SELECT);
        assertTrue(GameHarness.isWindowOf(LevelScreen.class, briefing));
        LevelScreen level = (LevelScreen) GameHarness.pressAndLeave(GameHarness.SELECT);
        assertEquals(subLevel, LevelScreen.getLevelIndex(level));
        return level;
    }

    /** Starts the level, then lets its clock run out with the given score. */
    private void playOut(final LevelScreen level, int score) throws Exception {
        GameHarness.press(GameHarness.SELECT);
        GameHarness.await("the level started", new GameHarness.Check() {
            public boolean ok() {
                return !GameHarness.flag(level, "showStart");
            }
        });
        GameHarness.set(level, "levelScore", Integer.valueOf(score));
        // With one second left, the level's own clock ends the sub-level, and the score set just
        // before decides between stage clear and lose.
        GameHarness.set(level, "countdownSeconds", Integer.valueOf(1));
        GameHarness.await("the clock to end the level", new GameHarness.Check() {
            public boolean ok() {
                return GameHarness.flag(level, "showStageClear")
                        || GameHarness.flag(level, "showLose");
            }
        });
    }

    @Test
    public void onlyReachedSubLevelsEnterAndAPassGoesToTheNextLevel() throws Exception {
        // Only sub-level 0 is reached, so row 1 shows the placeholder label and must not open.
        GameResources.levelsReached[0] = 0;
        GameHarness.openMenuRow(0);
        Object select = GameHarness.pressAndLeave(GameHarness.SELECT);
        Object levels = GameHarness.pressAndLeave(GameHarness.SELECT);
        assertEquals("？？？", GameHarness.lines(GameHarness.get(levels, "subLevelLabels"))[1]);
        GameHarness.step(levels, "subLevelPicker", GameHarness.DOWN, 1);
        GameHarness.press(GameHarness.SELECT);
        // The 300 ms pause gives any window change time to happen before the check that the level
        // list is still on top.
        Thread.sleep(300);
        assertSame("a sub-level not reached does not enter", levels, GameHarness.active());
        // Three backs leave the level list, the screen after new game and the new-game screen,
        // which puts enterSubLevel back at the main menu.
        GameHarness.pressAndLeave(GameHarness.SOFT_RIGHT);
        GameHarness.pressAndLeave(GameHarness.SOFT_RIGHT);
        GameHarness.pressAndLeave(GameHarness.SOFT_RIGHT);

        LevelScreen level = enterSubLevel(0);
        // By these checks, sub-level 0 on easy asks for 6000 points within 100 seconds; a score of
        // exactly 6000 then counts as a pass.
        assertEquals("the briefing's target", 6000, GameHarness.get(level, "targetScore"));
        assertEquals(100, LevelScreen.getCountdown(level));
        playOut(level, 6000);
        // After a pass, select shows a result window, again an anonymous LevelScreen window, and
        // sub-level 1 becomes reached.
        Object result = GameHarness.pressAndLeave(GameHarness.SELECT);
        assertTrue(GameHarness.isWindowOf(LevelScreen.class, result));
        assertEquals(6000, LevelScreen.getTotalScore(level));
        assertEquals("the next sub-level is reached", 1, GameResources.levelsReached[0]);
        // Another select moves on to the next sub-level; the same LevelScreen object is reused
        // with index 1 and shows the start overlay again.
        GameHarness.pressAndLeave(GameHarness.SELECT);
        assertEquals(1, LevelScreen.getLevelIndex(level));
        assertSame(level, GameHarness.pressAndLeave(GameHarness.SELECT));
        assertTrue(GameHarness.flag(level, "showStart"));

        // 5999 is one point under the target, so the clock runs out into the lose state.
        playOut(level, 5999);
        assertTrue("below the target fails", GameHarness.flag(level, "showLose"));
        Object entry = GameHarness.pressAndLeave(GameHarness.SELECT);
        assertTrue(entry instanceof RankingScreen);
        // Key code 53 is the 5 key, pressed three times for one multi-tap letter; the 700 ms pause
        // lets that pending letter commit, so the name is not empty.
        GameHarness.press(53, 53, 53);
        Thread.sleep(700);
        assertTrue(GameHarness.pressAndLeave(GameHarness.SELECT) instanceof MainMenu);
        // Going back to the main menu also destroys the window that was opened from the new-game
        // screen.
        assertTrue(((app.Window) select).isDestroyed());
    }

    @Test
    public void clearingTheLastLevelFinishesTheStageAndTheNameIsRanked() throws Exception {
        // Sub-level 3 is made reachable, easy is marked not done, and a 7000 first place is
        // planted, so a score of 10000 has to push it down to second.
        GameResources.levelsReached[0] = 3;
        GameResources.difficultyDone[0] = false;
        GameResources.rankings[0][0] = new LabeledCode("OLD", 7000);
        LevelScreen level = enterSubLevel(3);
        playOut(level, 10000);
        // The first select leaves the stage-clear state; since sub-level 3 is the last one, the
        // next select goes straight to the name entry, destroys the level and marks easy done with
        // levelsReached at 4.
        GameHarness.pressAndLeave(GameHarness.SELECT);
        final Object entry = GameHarness.pressAndLeave(GameHarness.SELECT);
        assertTrue(entry instanceof RankingScreen);
        assertTrue(level.isDestroyed());
        assertTrue("easy is cleared", GameResources.difficultyDone[0]);
        assertEquals(4, GameResources.levelsReached[0]);
        assertEquals("10000", GameHarness.lines(GameHarness.get(entry, "rightBox"))[0]);
        assertEquals("the old first place moved down", "OLD", GameResources.rankings[0][1].text);

        // Select with no name typed keeps the entry on top.
        GameHarness.press(GameHarness.SELECT);
        Thread.sleep(300);
        assertSame("no name, no leaving", entry, GameHarness.active());
        // Key codes 50, 51 and 56 are the 2, 3 and 8 keys: 2 once gives A, 3 twice leaves E
        // pending, left cancels that pending letter as LibraryTest shows, and 8 once gives T,
        // which the pause then commits, so the name is AT.
        GameHarness.press(50, 51, 51, GameHarness.LEFT, 56);
        Thread.sleep(700);
        assertTrue(GameHarness.pressAndLeave(GameHarness.SELECT) instanceof MainMenu);
        assertEquals("AT", GameResources.rankings[0][0].text);
        assertEquals(10000, GameResources.rankings[0][0].code);

        // Row 2 opens the ranking, whose first board shows the new name at the top.
        Object ranking = GameHarness.openMenuRow(2);
        assertEquals("AT", GameHarness.lines(GameHarness.get(ranking, "leftBox"))[0]);
        GameHarness.pressAndLeave(GameHarness.SOFT_RIGHT);
        // The entries are blanked in memory and reloaded, which proves that leaving the entry
        // saved both the ranking and the done flag.
        GameResources.rankings[0][0] = new LabeledCode(null, 0);
        GameResources.difficultyDone[0] = false;
        GameStorage.loadProgress();
        assertEquals("saved", "AT", GameResources.rankings[0][0].text);
        assertTrue(GameResources.difficultyDone[0]);
    }

    @Test
    public void progressComesBackFromTheRecordStore() {
        // A sound level of -1, the unchosen value that boot waits on, must come through the save
        // and load as -1.
        GameResources.soundLevel = -1;
        GameStorage.save();
        GameStorage.loadProgress();
        assertEquals("no sound level chosen yet stays unchosen", -1, GameResources.soundLevel);
        GameResources.soundLevel = 3;
        GameStorage.save();
        GameStorage.loadProgress();
        assertEquals(3, GameResources.soundLevel);
        // Each field is set, saved and then overwritten with other values, so the load below can
        // only get them back from the record.
        GameResources.soundLevel = 1;
        GameResources.difficulty = 1;
        GameResources.backgroundOn = 0;
        GameResources.levelsReached[0] = 3;
        GameResources.levelsReached[1] = 2;
        GameResources.unlocked[0] = true;
        GameResources.unlocked[5] = true;
        GameResources.difficultyDone[1] = true;
        GameResources.rankings[5][4] = new LabeledCode("LONGER", -5);
        GameStorage.save();
        GameResources.soundLevel = 3;
        GameResources.difficulty = 0;
        GameResources.backgroundOn = 1;
        GameResources.levelsReached[0] = 0;
        GameResources.levelsReached[1] = 0;
        GameResources.unlocked[0] = false;
        GameResources.unlocked[5] = false;
        GameResources.difficultyDone[1] = false;
        GameResources.rankings[5][4] = null;
        GameStorage.loadProgress();
        assertEquals(1, GameResources.soundLevel);
        assertEquals(1, GameResources.difficulty);
        assertEquals(0, GameResources.backgroundOn);
        assertEquals(3, GameResources.levelsReached[0]);
        assertEquals(2, GameResources.levelsReached[1]);
        assertTrue(GameResources.unlocked[0]);
        assertTrue(GameResources.unlocked[5]);
        assertFalse(GameResources.unlocked[1]);
        assertTrue(GameResources.difficultyDone[1]);
        // Names are cut to four letters when saved, and a negative score keeps its sign.
        assertEquals("names keep four letters", "LONG", GameResources.rankings[5][4].text);
        assertEquals(-5, GameResources.rankings[5][4].code);
        assertNull("an empty place stays empty", GameResources.rankings[4][4].text);
    }

    @Test
    public void recordStoreFindsItsSaveRecordAgain() {
        // A second store object with the game's store name finds the same 253-byte record the game
        // saved, as a fresh start would.
        GameStorage.save();
        PersistentStore reopened = new PersistentStore("TrueColorMixing", 0, 0) {
        };
        assertEquals("the game's record, found again as after a restart", 253,
                reopened.load().length);
        // After the record is overwritten with 10 bytes, loadProgress leaves the settings alone;
        // the save that follows writes a full record again for later tests.
        assertTrue(reopened.save(new byte[10]));
        GameResources.backgroundOn = 1;
        GameStorage.loadProgress();
        assertEquals("a short record changes nothing", 1, GameResources.backgroundOn);
        GameStorage.save();
        // A store under another name starts with no record and refuses a null array, and a second
        // save replaces the first record instead of adding one.
        PersistentStore other = new PersistentStore("other", 0, 0) {
        };
        assertNull(other.load());
        assertFalse(other.save(null));
        assertTrue(other.save(new byte[] {1, 2}));
        assertTrue(other.save(new byte[] {3}));
        assertArrayEquals("saving again replaces the record", new byte[] {3}, other.load());
        // MIDP limits record store names to 32 characters, so this store can neither save nor
        // load.
        PersistentStore tooLong = new PersistentStore("a name longer than thirty-two chars", 0, 0) {
        };
        assertFalse(tooLong.save(new byte[] {1}));
        assertNull(tooLong.load());
        // writeInt puts four bytes at the offset and returns the offset after them, 1 + 4 = 5;
        // -123456 is 0xFFFE1DC0, so its lowest byte, written first, is 0xC0. At offset 3 only
        // bytes 3 to 5 remain, which is too few, so it returns -1.
        byte[] bytes = new byte[6];
        assertEquals(5, PersistentStore.writeInt(bytes, -123456, 1));
        assertEquals(-123456, PersistentStore.readInt(bytes, 1));
        assertEquals("lowest byte first", 0xC0, bytes[1] & 0xff);
        assertEquals("no room for four bytes", -1, PersistentStore.writeInt(bytes, 1, 3));
    }
}
