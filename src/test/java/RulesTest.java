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
        for (int i = 0; i < 100 && board.isAnimating(); i++) {
            board.advanceAnimation();
        }
        assertFalse(board.isAnimating());
    }

    private int filledCells() {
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
        GameHarness.call(board, "findClearGroups");
        assertEquals(4, ((CursorList) GameHarness.get(board, "markedCells")).size());
        assertEquals(200, levelScore());
        settle();
        assertEquals("the floating group fell, joined the bottom and cleared", 1 + 3, filledCells());
        assertEquals(2, cells[11][0].state);
    }

    @Test
    public void aSquareOfFourCountsFourBlocks() throws Exception {
        put(11, 5, 1);
        put(11, 6, 1);
        put(10, 5, 1);
        put(10, 6, 1);
        GameHarness.call(board, "findClearGroups");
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
        GameHarness.call(board, "findClearGroups");
        settle();
        assertEquals("both groups cleared", 0, filledCells());
        assertEquals("200 for the first, 400 for the chained second", 600, levelScore());
        assertEquals(2, ((Integer) GameHarness.get(screen, "maxCombo")).intValue());
    }
}
