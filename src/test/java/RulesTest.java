/*
 * Checks the scoring, clearing and losing rules on a LevelScreen built directly with input
 * disabled, so no key changes the board between steps. Tests write cell states into the board's
 * cells array and call board methods directly or by name. settle runs the animation until the
 * board is still, and the tests then count filled cells and read levelScore, combo and maxCombo.
 * As the masks in the assertions show, a cell state keeps its colour in the low three bits and
 * flags in 0x30.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import jlyz.gameapi.basic.Point;
import jlyz.gameapi.util.CursorList;

/** The rules play rests on, run on a level screen whose clock is not started. */
public class RulesTest {
    private LevelScreen screen;
    private Board board;
    private InputState[][] cells;

    @Before
    public void newRaceLevel() throws Exception {
        GameHarness.boot();
        Main.disableInput();
        // The middle argument 2 is the race mode, the mode read back as 2 in the race test; the
        // level mode test passes 0 there and a level index last.
        screen = new LevelScreen(0, 2, 0);
        board = (Board) GameHarness.get(screen, "board");
        cells = (InputState[][]) GameHarness.get(board, "cells");
    }

    private int levelScore() {
        return ((Integer) GameHarness.get(screen, "levelScore")).intValue();
    }

    private void put(int row, int col, int state) {
        cells[row][col].state = (byte) state;
    }

    private void settle() {
        // At most 100 steps are run, so an animation that never ends fails the assert instead of
        // hanging the test.
        for (int i = 0; i < 100 && board.isAnimating(); i++) {
            board.advanceAnimation();
        }
        assertFalse(board.isAnimating());
    }

    private static int filledCells(InputState[][] cells) {
        int n = 0;
        for (int row = 0; row < cells.length; row++) {
            for (int col = 0; col < cells[row].length; col++) {
                if (cells[row][col].state != 0) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void landingMixesColoursAndScores() {
        InputState cell = new InputState();
        // Landing colour 1 on an empty cell returns 0, leaves state 1 and scores nothing. Landing
        // 2 on it returns 1, mixes to colour 3 with 0x30 set, and scores 30. Landing 3 on that
        // returns 3 and adds 20, for 50 in all.
        assertEquals(0, cell.advanceState((byte) 1));
        assertEquals("a first block stays soft", 1, cell.state);
        assertEquals(0, levelScore());
        assertEquals(1, cell.advanceState((byte) 2));
        assertEquals("1 and 2 mix to 3, solid and flashing", 0x33, cell.state);
        assertEquals(30, levelScore());
        assertEquals(3, cell.advanceState((byte) 3));
        assertEquals(0x33, cell.state);
        assertEquals("the same colour scores less", 50, levelScore());
        cell.advanceState((byte) 21);
        assertEquals("colour 5 replaces what it lands on", 0x35, cell.state);
        InputState rainbow = new InputState();
        rainbow.state = 1;
        // Landing code 6 on colour 1 returns 6 and leaves a colour from 1 to 3 with both flag bits
        // set.
        assertEquals("the flash shows the rainbow colour", 6, rainbow.advanceState((byte) 6));
        assertTrue((rainbow.state & 7) >= 1 && (rainbow.state & 7) <= 3);
        assertEquals(0x30, rainbow.state & 0x30);
    }

    @Test
    public void onlyGroupsOfFourJoinedToTheBottomRowClear() throws Exception {
        // four of colour 1 standing on a colour 2 cell of the bottom row
        put(11, 0, 2);
        for (int row = 7; row <= 10; row++) {
            put(row, 0, 1);
        }
        // three of colour 3 on the bottom row
        for (int col = 2; col <= 4; col++) {
            put(11, col, 3);
        }
        // four of colour 2 that touch nothing joined to the bottom row
        for (int col = 7; col <= 10; col++) {
            put(5, col, 2);
        }
        // Only the colour 1 column resting on the bottom row cell is marked: four cells scoring
        // 200. The three colour 3 cells are too few, and the row 5 group is not joined.
        GameHarness.call(board, "findClearGroups");
        assertEquals(4, ((CursorList) GameHarness.get(board, "markedCells")).size());
        assertEquals(200, levelScore());
        settle();
        // The colour 1 column and the floating colour 2 group both clear, leaving the colour 2
        // cell at the bottom of column 0 and the three colour 3 cells.
        assertEquals("the floating group fell, joined the bottom and cleared", 1 + 3,
                filledCells(cells));
        assertEquals(2, cells[11][0].state);
    }

    @Test
    public void aSquareOfFourCountsFourBlocks() throws Exception {
        put(11, 5, 1);
        put(11, 6, 1);
        put(10, 5, 1);
        put(10, 6, 1);
        GameHarness.call(board, "findClearGroups");
        // A 2x2 square of one colour is a group of four and scores 200, the same as a line.
        assertEquals(4, ((CursorList) GameHarness.get(board, "markedCells")).size());
        assertEquals(200, levelScore());
    }

    @Test
    public void chainClearsAfterBlocksFallScoreDouble() throws Exception {
        for (int col = 0; col <= 3; col++) {
            put(11, col, 1);
        }
        for (int col = 0; col <= 2; col++) {
            put(10, col, 2);
        }
        put(9, 3, 2);
        // Row 11 clears first for 200. Then row 10 drops into columns 0 to 2 and the cell at row 9
        // falls two rows into column 3. These make a new line of four that clears as a chain at
        // double score, 400, so maxCombo is 2.
        GameHarness.call(board, "findClearGroups");
        settle();
        assertEquals("both groups cleared", 0, filledCells(cells));
        assertEquals("200 for the first, 400 for the chained second", 600, levelScore());
        assertEquals(2, ((Integer) GameHarness.get(screen, "maxCombo")).intValue());
    }

    /** Fills the two bottom rows in two colours, no two alike side by side. */
    private void checkerBottomRows() {
        for (int row = 10; row <= 11; row++) {
            for (int col = 0; col < 12; col++) {
                // Each cell gets flag 0x10 with colour 1 or 2 by parity. For example, row 10
                // column 5 gives 15 % 2 + 1 = 2.
                put(row, col, 0x10 | ((row + col) % 2 + 1));
            }
        }
    }

    /** Buys an item with 30 combo and lets it land at the given cell with the given character. */
    private CursorList landItem(int role, int row, int col) throws Exception {
        screen.role = role;
        GameHarness.set(screen, "combo", Integer.valueOf(30));
        // With combo 30, usePowerUp buys the tier 1 item as the next piece, and loadCurrent makes
        // it current before it is placed.
        board.usePowerUp();
        GameState.loadCurrent();
        // currentPos takes the column as x, while the points in markedCells hold the row as x, as
        // the lookup further down shows.
        GameState.currentPos = new Point(col, row);
        board.step();
        return (CursorList) GameHarness.get(board, "markedCells");
    }

    @Test
    public void eachCharactersItemClearsItsOwnPattern() throws Exception {
        checkerBottomRows();
        assertEquals("a square around it", 9, landItem(0, 10, 5).size());
        settle();
        // The square spans rows 9 to 11 and columns 4 to 6. Six of its nine cells are blocks in
        // the two filled rows, so 24 - 6 = 18 remain.
        assertEquals(24 - 6, filledCells(cells));

        newRaceLevel();
        checkerBottomRows();
        landItem(1, 10, 5);
        settle();
        // Row 10 loses all 12 blocks and column 5 loses its block in row 11, so 24 - 13 = 11
        // remain.
        assertEquals("a cross: its row, and its column from row 2 down", 11, filledCells(cells));
        assertEquals(0, cells[11][5].state);

        newRaceLevel();
        checkerBottomRows();
        // The item landing at row 9 column 5 rests on row 10 column 5, whose colour is (10 + 5) %
        // 2 + 1 = 2. So all 12 colour 2 blocks across the two rows are marked.
        Object[] marked = landItem(2, 9, 5).toArray();
        assertEquals("every block of the colour beneath", 12, marked.length);
        for (int i = 0; i < marked.length; i++) {
            Point cell = (Point) marked[i];
            assertEquals(2, cells[cell.getX()][cell.getY()].state & 7);
        }
    }

    @Test
    public void blocksLeftInTheTopTwoRowsEndTheGame() throws Exception {
        // Starts the piece sequence so a piece is current; with rows 2 to 11 full it cannot fall,
        // so movePiece(1) must report that it locked.
        GameState.start();
        for (int row = 2; row < 12; row++) {
            for (int col = 0; col < 12; col++) {
                put(row, col, 0x10 | ((row + col) % 2 + 1));
            }
        }
        assertTrue("the piece locks where it spawned", board.movePiece(1));
        // Runs the fall animation to its end before step checks the board and raises the lose
        // flag.
        while (!board.updateFallAnimation()) {
        }
        board.step();
        assertTrue(GameHarness.flag(screen, "showLose"));
    }

    @Test
    public void levelModeFillsTheBottomRowsByDifficulty() throws Exception {
        GameResources.difficulty = 0;
        LevelScreen easy = new LevelScreen(0, 0, 0);
        Object easyBoard = GameHarness.get(easy, "board");
        assertEquals("easy first level: empty", 0,
                filledCells((InputState[][]) GameHarness.get(easyBoard, "cells")));
        GameResources.difficulty = 1;
        // Checks levels 1 and 3 on difficulty 1. bottomFillLevels[1][level] sets how far above row
        // 11 blocks may reach; for example, a value of 2 allows rows 9 to 11.
        for (int level = 1; level <= 3; level += 2) {
            Board hard = (Board) GameHarness.get(new LevelScreen(0, 0, level), "board");
            cells = (InputState[][]) GameHarness.get(hard, "cells");
            assertTrue(filledCells(cells) > 0);
            int difficulty = GameResources.bottomFillLevels[1][level];
            for (int row = 0; row < 12; row++) {
                for (int col = 0; col < 12; col++) {
                    assertTrue("only rows near the bottom",
                            row >= 11 - difficulty || cells[row][col].state == 0);
                }
            }
            assertEquals("the last column stays free", 0, cells[11][11].state);
        }
    }

    @Test
    public void scoresDoublePerChainAndComboBuildsAndIsSpent() {
        // A clear of 0 adds nothing and a clear of 1 adds 50. The third call adds 3600 by the
        // formula in the message, raises combo to 4 and maxCombo to 3, and leaves the countdown at
        // 93.
        screen.addScore(0, 0, 0, false);
        screen.addScore(1, 0, 0, false);
        assertEquals(50, levelScore());
        screen.addScore(5, 3, 1, true);
        assertEquals("(5 + 1) x 25 x 2 x 2 x 2 x 3", 50 + 3600, levelScore());
        assertEquals(4, GameHarness.get(screen, "combo"));
        assertEquals("a clear and a chain add three seconds", 93, LevelScreen.getCountdown(screen));
        assertEquals(3, ((Integer) GameHarness.get(screen, "maxCombo")).intValue());

        GameHarness.set(screen, "combo", Integer.valueOf(100));
        screen.addScore(4, 1, 0, false);
        // Combo is capped at 100, so a clear at 100 leaves it there.
        assertEquals("combo stops at 100", 100, GameHarness.get(screen, "combo"));
        // claimBonus reads these tables per column: under 30 buys nothing, 30 buys tier 1 for 1000
        // points, 50 buys tier 2 for 2000, and 100 buys tier 3 for 4000. From 130, tier 3 leaves
        // 30.
        int[] combos = {29, 30, 50, 100, 130};
        int[] tiers = {0, 1, 2, 3, 3};
        int[] left = {29, 0, 0, 0, 30};
        int[] bonus = {0, 1000, 2000, 4000, 4000};
        for (int i = 0; i < combos.length; i++) {
            GameHarness.set(screen, "combo", Integer.valueOf(combos[i]));
            int before = levelScore();
            assertEquals(tiers[i], screen.claimBonus());
            assertEquals(left[i], GameHarness.get(screen, "combo"));
            assertEquals(bonus[i], levelScore() - before);
        }

        GameResources.difficulty = 0;
        // A clear on level index 3 at difficulty 0 must leave combo at 0.
        LevelScreen early = new LevelScreen(0, 0, 3);
        early.addScore(4, 2, 0, false);
        assertEquals("no combo in the first four levels", 0, GameHarness.get(early, "combo"));
    }
}
