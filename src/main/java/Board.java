/*
 * Holds the block grid of a falling-piece puzzle and drives each turn. movePiece and the rotate
 * methods test the current GameState piece against the walls, the floor and solid cells. A landing
 * splits the piece into per-column tiles that updateFallAnimation lowers, and step merges them
 * into the grid, checks the top rows for a loss and searches for clearable groups. Matching groups
 * or power-piece areas go into markedCells, which advanceAnimation wipes through three counters
 * (flash, erase, drop) that also steer paint, before compacting columns and searching again for
 * chains. Cell state bytes keep the colour in the low three bits, a solid flag in 0x10 and a flash
 * flag in 0x20.
 */
import java.util.Stack;

import javax.microedition.lcdui.Graphics;

public final class Board {
    /**
     * Floor filler shapes as (column offset, upward row offset) pairs; fillBottomRows subtracts
     * each y from the last row, so a y of 1 sits one row above the floor.
     */
    final static jlyz.gameapi.basic.Point[][] pieceShapes =
        {
        {new jlyz.gameapi.basic.Point(0, 0)},
        {new jlyz.gameapi.basic.Point(0, 0), new jlyz.gameapi.basic.Point(1, 0)},
        {new jlyz.gameapi.basic.Point(0, 0), new jlyz.gameapi.basic.Point(1, 0),
        new jlyz.gameapi.basic.Point(2, 0)},
        {new jlyz.gameapi.basic.Point(0, 0), new jlyz.gameapi.basic.Point(0, 1)},
        {new jlyz.gameapi.basic.Point(0, 0), new jlyz.gameapi.basic.Point(1, 0),
        new jlyz.gameapi.basic.Point(0, 1)},
        {new jlyz.gameapi.basic.Point(0, 0), new jlyz.gameapi.basic.Point(1, 0),
        new jlyz.gameapi.basic.Point(1, 1)},
        {new jlyz.gameapi.basic.Point(0, 0), new jlyz.gameapi.basic.Point(0, 1),
        new jlyz.gameapi.basic.Point(0, 2)}
    };
    /**
     * Horizontal width of each entry of pieceShapes, used to test fit and to advance the column;
     * shape 4, for example, spans columns 0 and 1, so its width is 2.
     */
    final static int[] pieceSizes = {1, 2, 3, 1, 2, 2, 1};

    final static jlyz.gameapi.basic.Size boardSize = new jlyz.gameapi.basic.Size(12, 10);

    /**
     * Pixel pitch of one grid cell, one more than boardSize in each axis: 13 wide and 11 high.
     */
    final static int cellWidth = boardSize.getWidth() + 1;
    final static int cellHeight = boardSize.getHeight() + 1;
    /**
     * The y origin is 74 minus two cell heights, 52, so grid row 2 is drawn at y 74 and rows 0 and
     * 1 sit above it.
     */
    final static jlyz.gameapi.basic.Point boardOrigin = new jlyz.gameapi.basic.Point(11,
        74 - (cellHeight * 2));
    /**
     * Top-left of the next-piece preview, drawn with the same cell pitch as the grid.
     */
    final static jlyz.gameapi.basic.Point previewOrigin = new jlyz.gameapi.basic.Point(15, 26);

    /**
     * Screen spot where paintEndEffect draws the chain sprite.
     */
    final static jlyz.gameapi.basic.Point effectPosition = new jlyz.gameapi.basic.Point(110, 80);

    /**
     * Shared by every Board: each constructor call replaces it, and step, usePowerUp and
     * findClearGroups report to whichever screen was set last.
     */
    static LevelScreen game;

    private int columns;
    /**
     * Count of rows from row 0 that must stay empty after a placement; hasBlocks scans only these.
     */
    private int visibleRows;

    /**
     * visibleRows plus the buffer rows; the grid arrays and every full scan use this height.
     */
    private int totalRows;
    private InputState[][] cells;
    /**
     * Per-cell byte returned by InputState.advanceState on placement; paintBoard draws it, minus
     * one, as the colour index while a cell still flashes.
     */
    private byte[][] flashStates;
    /**
     * True from the landing in movePiece until step has merged the piece; it is the board's own
     * flag read through isSettled, apart from GameState.settled.
     */
    private boolean settled;
    /**
     * Set on landing and cleared once no further clear is pending, so it tells when the turn's
     * animations and chains are over.
     */
    private boolean finished;
    /**
     * Number of groups cleared in the current chain; it grows across repeated passes of
     * findClearGroups and is reset only by finishClear when nothing more clears, or by reset. At 2
     * or more the chain counter and sprite are used.
     */
    private int clearedCount;
    /**
     * Points to erase, stored as (row, column), the reverse of the (column, row) order used for
     * piece positions.
     */
    private jlyz.gameapi.util.CursorList markedCells;
    /**
     * Picks how marked cells are erased and drawn: 1 wipes whole rows and columns, other values
     * wipe single cells; 0 and 2 choose different burst sprites.
     */
    private int clearEffect;
    /**
     * Bonus level last claimed by usePowerUp; applyPowerEffect uses it as the area size or the
     * colour rule.
     */
    private int itemLevel;

    /**
     * Animation counters: -1 means idle, otherwise the frame reached; advanceAnimation steps them
     * and the paint methods read them.
     */
    int flashStep;
    int eraseStep;
    int dropStep;

    /**
     * visibleRows takes the totalRows argument and the arrays get bufferRows more; each cell gets
     * its own InputState so later code only rewrites state bytes.
     */
    public Board(LevelScreen screen, int columns, int totalRows, int bufferRows) {
        game = screen;
        this.columns = columns;
        this.visibleRows = totalRows;
        this.totalRows = totalRows + bufferRows;
        this.cells = new InputState[this.totalRows][this.columns];
        this.flashStates = new byte[this.totalRows][this.columns];

        for (int row = 0; row < this.totalRows; row++) {
            for (int col = 0; col < this.columns; col++) {
                this.cells[row][col] = new InputState();
            }
        }

        this.markedCells = new jlyz.gameapi.util.CursorList();
        this.clearedCount = 0;
        this.flashStep = -1;
        this.eraseStep = -1;
        this.dropStep = -1;
    }

    /**
     * Empties every cell and stops all animations without reallocating; flashStates, settled and
     * finished keep their values.
     */
    final void reset() {
        for (int row = 0; row < this.totalRows; row++) {
            for (int col = 0; col < this.columns; col++) {
                this.cells[row][col].state = 0;
            }
        }

        this.markedCells.clear();
        this.clearedCount = 0;
        this.flashStep = -1;
        this.eraseStep = -1;
        this.dropStep = -1;
    }

    /**
     * Lays random short shapes along the floor, leaving one empty column after each: difficulty 1
     * draws shapes 0 to 3, difficulty 2 shapes 3 to 6, other values do nothing. With the width-3
     * shape at column 0 it fills columns 0 to 2 and the next shape starts at column 4.
     */
    public final void fillBottomRows(int difficulty) {
        if (difficulty < 1 || difficulty > 2) {
            return;
        }

        int typeOffset = ((difficulty == 2) ? 3 : 0);

        // a shape that does not fit is retried with another random one
        for (int col = 0; col < columns - 1;) {
            int shape = Main.nextRandom() % 4 + typeOffset;

            // The shape must end before the last column; col is not advanced on a miss, so the
            // loop draws again, and a width-1 shape, present in both ranges, fits at any col the
            // loop allows.
            if (col + pieceSizes[shape] < columns) {
                for (int k = 0; k < pieceShapes[shape].length; k++) {
                    int row = totalRows - 1 - pieceShapes[shape][k].getY();
                    int x = pieceShapes[shape][k].getX() + col;
                    int isMix = (Main.nextRandom() % 2 == 1) ? 16 : 0;
                    // Colour is 1 to 3 in the low bits, with the 0x10 solid flag added when the
                    // second random draw is odd.
                    cells[row][x].state = (byte) (Main.nextRandom() % 3 + 1 | isMix);
                }

                col += pieceSizes[shape] + 1;
            }
        }
    }

    /**
     * Feeds the byte array to GameState as its pool of piece codes, then draws the next piece and
     * starts the current one; the grid itself is not touched.
     */
    public final void loadState(byte[] state) {
        GameState.loadCodePool(state);
        GameState.rollNext();
        GameState.start();
    }

    /**
     * Direction 1 moves down, 2 left, 3 right, and any other value tests the piece in place. Only
     * a downward test may lock the piece; when it does, the old position is restored, the piece is
     * split into falling tiles with their landing rows, and true is returned as if it moved. A
     * blocked sideways move just returns false.
     */
    public final boolean movePiece(int direction) {
        if (GameState.settled) {
            return false;
        }

        // Copy kept so a rejected move can be undone.
        jlyz.gameapi.basic.Point saved = new jlyz.gameapi.basic.Point(GameState.currentPos);

        switch (direction) {
        case 1:
            GameState.currentPos.setY(GameState.currentPos.getY() + 1);
            break;

        case 2:
            GameState.currentPos.setX(GameState.currentPos.getX() - 1);
            break;

        case 3:
            GameState.currentPos.setX(GameState.currentPos.getX() + 1);
            break;

        default:
            break;
        }

        boolean down = false;

        if (direction == 1) {
            down = true;
        }

        if (canPlaceAt(down)) {
            return true;
        }

        // Undone before building level data so the tiles start from the last legal position.
        GameState.currentPos = saved;

        if (GameState.settled) {
            GameState.buildLevelData(columns);
            computeLandingCells();
            finished = true;
            settled = true;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Steps to the next rotation of the current type, wrapping to 0 past the last, and undoes it
     * if any cell would leave the side walls, pass the floor or hit a solid cell; a rotation never
     * locks the piece.
     */
    public final boolean rotateRight() {
        if (GameState.settled) {
            return false;
        }

        int saved = GameState.rotation;

        if (GameState.rotation < GameState.states[GameState.currentType].rotations.length - 1) {
            GameState.rotation++;
        } else {
            GameState.rotation = 0;
        }

        if (canPlaceAt(false)) {
            return true;
        }

        GameState.rotation = saved;

        return false;
    }

    /**
     * Mirror of rotateRight: steps back, wrapping from 0 to the last rotation.
     */
    public final boolean rotateLeft() {
        if (GameState.settled) {
            return false;
        }

        int saved = GameState.rotation;

        if (GameState.rotation > 0) {
            GameState.rotation--;
        } else {
            GameState.rotation = GameState.states[GameState.currentType].rotations.length - 1;
        }

        if (canPlaceAt(false)) {
            return true;
        }

        GameState.rotation = saved;

        return false;
    }

    final boolean isSettled() {
        return this.settled;
    }

    final boolean isFinished() {
        return this.finished;
    }

    /**
     * Moves each landed tile that is still above its landing row down one row per call and returns
     * true on the first call in which no tile moved.
     */
    public final boolean updateFallAnimation() {
        boolean allSettled = true;

        for (int col = 0; col < columns; col++) {
            if (GameState.levelData.positions[col] != null) {
                for (int idx = 0; idx < GameState.levelData.positions[col].length; idx++) {
                    if (GameState.levelData.positions[col][idx].getY() < GameState.levelData.landingCells[col][idx].getY()) {
                        GameState.levelData.positions[col][idx].translate(0, 1);
                        allSettled = false;
                    }
                }
            }
        }

        return allSettled;
    }

    /**
     * Finishes a landed piece. Type 5 is a power piece: its effect comes from game.role and marks
     * cells around it instead of being stored. Other pieces are merged into the grid; any
     * non-empty cell in the first visibleRows rows loses the game and returns before the next
     * piece starts. Otherwise groups are searched, the next piece is started and the landing flag
     * cleared.
     */
    public final void step() {
        if (GameState.currentType == 5) {
            clearEffect = game.role;
            applyPowerEffect();
        } else {
            recordPlacement();

            if (hasBlocks()) {
                game.onGameLost();
                return;
            }

            findClearGroups();
        }

        GameState.start();

        settled = false;
    }

    /**
     * Skipped when the next piece is already a power piece; otherwise the bonus level claimed from
     * the screen, if not 0, is kept in itemLevel and passed to GameState.setFirstCode.
     */
    public final void usePowerUp() {
        if (GameState.nextType != 5) {
            itemLevel = game.claimBonus();

            if (itemLevel == 0) {
                return;
            }

            GameState.setFirstCode(itemLevel);
        }
    }

    /**
     * Tests each cell of the current piece at currentPos and rotation. Only cells with the 0x10
     * flag block; coloured cells without it are passed through. Leaving the side walls just fails,
     * while reaching past the last row or a solid cell also sets GameState.settled when lockOnFail
     * is true.
     */
    private boolean canPlaceAt(boolean lockOnFail) {
        for (int index = 0; index < GameState.states[GameState.currentType].cellCount; index++) {
            int col = GameState.states[GameState.currentType].rotations[GameState.rotation][index].getX() + GameState.currentPos.getX();
            int row = GameState.states[GameState.currentType].rotations[GameState.rotation][index].getY() + GameState.currentPos.getY();

            if (col < 0 || col >= columns) {
                return false;
            }

            if (row >= totalRows) {
                if (lockOnFail) {
                    GameState.settled = true;
                }

                return false;
            }

            if ((cells[row][col].state & 0x10) == 16) {
                if (lockOnFail) {
                    GameState.settled = true;
                }

                return false;
            }
        }

        return true;
    }

    /**
     * For each column the first tile (index 0) falls to just above the nearest solid cell below
     * it, or to the last row if none; each later tile lands one row above the previous one.
     * Example: tile 0 at row 3 with the first solid cell at row 9 lands on row 8, and tile 1 on
     * row 7. Landing points copy the x of the position, so they keep the (column, row) order.
     */
    private void computeLandingCells() {
        for (int col = 0; col < columns; col++) {
            if (GameState.levelData.positions[col] != null) {
                for (int idx = 0; idx < GameState.levelData.positions[col].length; idx++) {
                    int landingRow = -1;

                    if (idx == 0) {
                        for (int row = GameState.levelData.positions[col][idx].getY() + 1; row < totalRows;
                                row++) {
                            if ((cells[row][col].state & 0x10) == 16) {
                                landingRow = row - 1;

                                break;
                            }
                        }

                        if (landingRow == -1) {
                            landingRow = totalRows - 1;
                        }
                    } else {
                        landingRow = GameState.levelData.landingCells[col][idx - 1].getY() - 1;
                    }

                    GameState.levelData.landingCells[col][idx] = new jlyz.gameapi.basic.Point(GameState.levelData.positions[col][idx]);
                    GameState.levelData.landingCells[col][idx].setY(landingRow);
                }
            }
        }
    }

    /**
     * Merges each landed tile into the cell under it through advanceState and keeps the returned
     * byte for the flash drawing; if a merged cell then carries the 0x20 flag, the flash counter
     * is set to 0.
     */
    private void recordPlacement() {
        for (int col = 0; col < columns; col++) {
            if (GameState.levelData.positions[col] != null) {
                for (int idx = 0; idx < GameState.levelData.positions[col].length; idx++) {
                    int x = GameState.levelData.positions[col][idx].getX();
                    int y = GameState.levelData.positions[col][idx].getY();

                    flashStates[y][x] = cells[y][x].advanceState(GameState.levelData.tileCodes[col][idx]);

                    if ((flashStep != 0) && ((cells[y][x].state & 0x20) == 32)) {
                        flashStep = 0;
                    }
                }
            }
        }
    }

    /**
     * Scans rows 0 to visibleRows-1; any state byte other than 0, flags included, counts.
     */
    private boolean hasBlocks() {
        for (int row = 0; row < visibleRows; row++) {
            for (int col = 0; col < columns; col++) {
                if (cells[row][col].state != 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Finds same-colour groups of four or more cells reachable from the floor row and marks them.
     * Only cells joined to a filled floor cell through a chain of filled cells are ever visited.
     * Each group found adds one to clearedCount and is scored with its size, the chain count, its
     * count of solid cells and whether its colour is 4 or 5.
     */
    private void findClearGroups() {
        jlyz.gameapi.util.CursorList groupCells = new jlyz.gameapi.util.CursorList();
        markedCells.clear();

        // Working copies: colors holds the low three bits, and filled doubles as the
        // not-yet-visited mark that the search clears.
        byte[][] colors = new byte[totalRows][columns];
        byte[][] filled = new byte[totalRows][columns];

        for (int row = 0; row < totalRows; row++) {
            for (int col = 0; col < columns; col++) {
                colors[row][col] = (byte) (cells[row][col].state & 7);

                if (colors[row][col] != 0) {
                    filled[row][col] = 1;
                } else {
                    filled[row][col] = 0;
                }
            }
        }

        Stack stack = new Stack();
        // inGroup means the scan is between runs, so one seed is pushed per run of filled floor
        // cells: filled columns 0, 1 and 3 give seeds at 0 and 3.
        boolean inGroup = true;

        for (int col = 0; col < columns; col++) {
            if ((filled[totalRows - 1][col] == 1) && inGroup) {
                // Points in this search are (row, column).
                stack.push(new jlyz.gameapi.basic.Point(totalRows - 1, col));
                inGroup = false;
            } else if ((filled[totalRows - 1][col] == 0) && !inGroup) {
                inGroup = true;
            }
        }

        jlyz.gameapi.util.CursorList group = new jlyz.gameapi.util.CursorList();
        Stack stack1 = new Stack();

        while (!stack.isEmpty()) {
            jlyz.gameapi.basic.Point start;

            // Seeds may repeat or may already be absorbed by an earlier group; visited ones are
            // skipped, and if the stack runs out on a visited seed the search ends.
            do {
                start = (jlyz.gameapi.basic.Point) stack.pop();
            } while ((filled[start.getX()][start.getY()] == 0) && !stack.isEmpty());

            if (filled[start.getX()][start.getY()] == 0) {
                break;
            }

            stack1.empty();
            group.clear();

            byte groupColor = colors[start.getX()][start.getY()];

            stack1.push(start);

            while (!stack1.isEmpty()) {
                jlyz.gameapi.basic.Point cur = (jlyz.gameapi.basic.Point) stack1.pop();
                group.addLast(cur);
                filled[cur.getX()][cur.getY()] = 0;

                // visits the four orthogonal neighbours of the current cell
                for (int dx = -1; dx < 2; dx += 2) {
                    for (int dy = -1; dy < 2; dy += 2) {
                        // The offsets give (row, column) steps: dx,dy of -1,-1 gives (-1, 0), -1,1
                        // gives (0, -1), 1,-1 gives (0, 1) and 1,1 gives (1, 0).
                        if ((cur.getX() + ((dx + dy) / 2) >= 0) &&
                                (cur.getX() + ((dx + dy) / 2) < totalRows) &&
                                (cur.getY() + ((dx - dy) / 2) >= 0) &&
                                (cur.getY() + ((dx - dy) / 2) < columns) &&
                                (filled[cur.getX() + ((dx + dy) / 2)][cur.getY() + ((dx - dy) / 2)] !=
                                    0)) {
                            // Same colour joins this group and is marked visited at once so it is
                            // pushed only once; a different colour becomes a seed for a later
                            // group and stays unvisited.
                            if (colors[cur.getX() + ((dx + dy) / 2)][cur.getY() + ((dx - dy) / 2)] ==
                                    groupColor) {
                                stack1.push(new jlyz.gameapi.basic.Point(cur.getX() + ((dx + dy) / 2),
                                        cur.getY() + ((dx - dy) / 2)));
                                filled[cur.getX() + ((dx + dy) / 2)][cur.getY() + ((dx - dy) / 2)] = 0;
                            } else {
                                stack.push(new jlyz.gameapi.basic.Point(cur.getX() +
                                        ((dx + dy) / 2), cur.getY() + ((dx - dy) / 2)));
                            }
                        }
                    }
                }
            }

            // Smaller groups are dropped: their list is cleared on the next pass, while a kept
            // group leaves behind a fresh list.
            if (group.size() >= 4) {
                groupCells.addLast(group);
                group = new jlyz.gameapi.util.CursorList();
            }
        }

        if (!groupCells.isEmpty()) {
            Object[] groups = groupCells.toArray();
            jlyz.gameapi.basic.Point last = null;
            boolean special = false;
            clearedCount += groups.length;

            for (int g = 0; g < groups.length; g++) {
                Object[] groupItems = ((jlyz.gameapi.util.CursorList) groups[g]).toArray();

                int bad = 0;
                special = false;

                for (int j = 0; j < groupItems.length; j++) {
                    last = (jlyz.gameapi.basic.Point) groupItems[j];
                    markedCells.addLast(last);

                    if ((cells[last.getX()][last.getY()].state & 0x10) == 16) {
                        bad++;
                    }
                }

                // Every cell in a group shares its colour, so the last cell stands for the group.
                if (((cells[last.getX()][last.getY()].state & 7) == 4) ||
                        ((cells[last.getX()][last.getY()].state & 7) == 5)) {
                    special = true;
                }

                game.addScore(groupItems.length, clearedCount, bad, special);
            }

            // special is reset per group, so only the last group decides the burst sprite: 2 for
            // colour 4 or 5, otherwise 0.
            if (special) {
                clearEffect = 2;
            } else {
                clearEffect = 0;
            }

            // While a flash is running the erase waits; advanceAnimation starts it when the flash
            // ends. With nothing to clear and no flash, the turn is over.
            if (flashStep == -1) {
                eraseStep = 0;
            }
        } else if (flashStep == -1) {
            finished = false;
        }
    }

    /**
     * Compacts each column downward: target starts at the lowest empty row and each non-empty cell
     * met above it moves there, after which target moves up a row. A column read bottom-up as A,
     * empty, B, empty, C becomes A, B, C, empty, empty. Only state bytes move; flashStates stays
     * in place.
     */
    private void applyGravity() {
        for (int col = 0; col < columns; col++) {
            boolean foundEmpty = false;
            int target = 0;

            for (int row = totalRows - 1; row >= 0; row--) {
                if (cells[row][col].state == 0) {
                    if (!foundEmpty) {
                        target = row;
                        foundEmpty = true;
                    }
                } else if (foundEmpty) {
                    cells[target][col].state = cells[row][col].state;
                    cells[row][col].state = 0;
                    target--;
                }
            }
        }
    }

    /**
     * Marks cells for a power piece around the first cell of its rotation, kept as center in (row,
     * column) order, then starts the erase.
     */
    private void applyPowerEffect() {
        markedCells.clear();

        jlyz.gameapi.basic.Point center =
            new jlyz.gameapi.basic.Point(GameState.states[GameState.currentType].rotations[GameState.rotation][0].getY() +
                GameState.currentPos.getY(),
                GameState.states[GameState.currentType].rotations[GameState.rotation][0].getX() + GameState.currentPos.getX());

        switch (clearEffect) {
        // A square of radius itemLevel, clipped to the grid: level 1 marks the 3 by 3 block, 9
        // cells at most.
        case 0:

            for (int row = center.getX() - itemLevel; row <= center.getX() + itemLevel; row++) {
                for (int col = center.getY() - itemLevel; col <= center.getY() + itemLevel; col++) {
                    if ((row >= 0) && (row < totalRows) && (col >= 0) && (col < columns)) {
                        markedCells.addLast(new jlyz.gameapi.basic.Point(row, col));
                    }
                }
            }

            break;

        // A vertical run of itemLevel/2 rows and a horizontal run of itemLevel/3 columns each side
        // of the centre; the erase then wipes the whole row and column of each marked cell. Level
        // 1 gives 0 and 0, so only the centre, listed twice, is marked.
        case 1:

            for (int row = center.getX() - itemLevel / 2; row <= center.getX() + itemLevel / 2;
                    row++) {
                if ((row >= 0) && (row < totalRows)) {
                    markedCells.addLast(new jlyz.gameapi.basic.Point(row, center.getY()));
                }
            }

            for (int col = center.getY() - itemLevel / 3; col <= center.getY() + itemLevel / 3;
                    col++) {
                if ((col >= 0) && (col < columns)) {
                    markedCells.addLast(new jlyz.gameapi.basic.Point(center.getX(), col));
                }
            }

            break;

        // Colour sweep: the target is the colour under the centre, replaced by a random 1 to 3 if
        // the centre is on the last row or that colour is 0, 4 or 5. Level 3 marks every non-empty
        // cell, level 2 adds colours 4 and 5 to the target colour, and other levels mark only the
        // target colour.
        case 2:

            byte target;

            if (center.getX() == totalRows - 1) {
                target = 0;
            } else {
                target = (byte) (cells[center.getX() + 1][center.getY()].state & 7);
            }

            if ((target == 0) || (target == 5) || (target == 4)) {
                target = (byte) (Main.nextRandom() % 3 + 1);
            }

            for (int row = 0; row < totalRows; row++) {
                for (int col = 0; col < columns; col++) {
                    byte color = (byte) (cells[row][col].state & 7);

                    if (((itemLevel != 3) && (color == target)) ||
                            ((itemLevel == 2) && ((color == 4) || (color == 5))) ||
                            ((itemLevel == 3) && (color != 0))) {
                        markedCells.addLast(new jlyz.gameapi.basic.Point(row, col));
                    }
                }
            }

            break;

        default:
            break;
        }

        eraseStep = 0;
    }

    final boolean isAnimating() {
        if ((flashStep == -1) && (eraseStep == -1) && (dropStep == -1)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Advances one frame. The flash runs alone for six calls; when it ends the erase starts if
     * cells are marked, and the chain counter too at two or more groups. The erase shows the
     * effect on frame 1, clears cells on frame 2 and drops the rest on frame 3; when the chain
     * counter runs, finishClear waits for its sixth frame instead. Example with two groups: erase
     * and drop reach 1, 2, 3 together, then drop reaches 6 three calls later.
     */
    final void advanceAnimation() {
        if (flashStep != -1) {
            flashStep++;

            if (flashStep == 6) {
                flashStep = -1;

                if (!markedCells.isEmpty()) {
                    eraseStep = 0;

                    if (clearedCount >= 2) {
                        dropStep = 0;
                    }
                } else {
                    finished = false;
                }
            }

            // Returning here keeps the erase from also advancing in the call where the flash ends.
            return;
        }

        if (eraseStep != -1) {
            eraseStep++;

            if (eraseStep == 1) {
                // the first frame only shows the clear effect
            } else if (eraseStep == 2) {
                Object[] marked = markedCells.toArray();

                for (int i = 0; i < marked.length; i++) {
                    jlyz.gameapi.basic.Point cur = (jlyz.gameapi.basic.Point) marked[i];

                    if (clearEffect == 1) {
                        // For effect 1 each marked cell wipes its column from row 2 down and its
                        // whole row.
                        for (int row = 2; row < totalRows; row++) {
                            cells[row][cur.getY()].state = 0;
                        }

                        for (int col = 0; col < columns; col++) {
                            cells[cur.getX()][col].state = 0;
                        }
                    } else {
                        cells[cur.getX()][cur.getY()].state = 0;
                    }
                }
            } else if (eraseStep == 3) {
                markedCells.clear();
                applyGravity();

                // eraseStep is left above 3 while drop runs; finishClear resets it.
                if (dropStep == -1) {
                    finishClear();
                }
            }
        }

        if (dropStep != -1) {
            dropStep++;

            if (dropStep == 6) {
                finishClear();
            }
        }
    }

    /**
     * Searches again after the grid has settled; new groups restart erase and the chain counter at
     * 0, otherwise all counters go idle, the chain count resets and finished clears.
     */
    private void finishClear() {
        findClearGroups();

        if (!markedCells.isEmpty()) {
            eraseStep = 0;
            dropStep = 0;
        } else {
            eraseStep = -1;
            dropStep = -1;
            clearedCount = 0;
            finished = false;
        }
    }

    /**
     * Order sets layering: grid first, then the preview and the moving piece or falling tiles,
     * then the erase bursts and the chain sprite on top.
     */
    public final void paint(Graphics g) {
        paintBoard(g);
        paintPieces(g);
        paintClearEffect(g);
        paintEndEffect(g);
    }

    /**
     * Draws the next piece in its first rotation at previewOrigin, then either the current piece
     * at its grid spot or, once it has landed, each falling tile at its current position. Codes
     * with colour 0 are skipped, 0x10 picks shade 1, and 0x40 selects the mixRowTail sprite for
     * pieces.
     */
    private void paintPieces(Graphics g) {
        for (int index = 0; index < GameState.states[GameState.nextType].cellCount; index++) {
            jlyz.gameapi.basic.Point offset = GameState.states[GameState.nextType].rotations[0][index];

            int colorIndex = (GameState.nextCodes[index] & 7) - 1;

            int shade = ((GameState.nextCodes[index] & 0x10) == 16) ? 1
                                                                 : 0;

            boolean special = (GameState.nextCodes[index] & 0x40) != 0;

            if (colorIndex != -1) {
                jlyz.gameapi.basic.Point pos = new jlyz.gameapi.basic.Point(previewOrigin.getX() +
                        (offset.getX() * cellWidth),
                        previewOrigin.getY() + (offset.getY() * cellHeight));

                if (special) {
                    GameResources.mixRowTail[colorIndex].drawAt(g, pos);
                } else {
                    GameResources.mixGrid[colorIndex][shade].drawAt(g, pos);
                }
            }
        }

        if (!GameState.settled) {
            for (int index = 0; index < GameState.states[GameState.currentType].cellCount; index++) {
                jlyz.gameapi.basic.Point cell = Main.addPoints(GameState.currentPos,
                        GameState.states[GameState.currentType].rotations[GameState.rotation][index]);

                int colorIndex = (GameState.currentCodes[index] & 7) - 1;

                int shade = ((GameState.currentCodes[index] & 0x10) == 16)
                    ? 1 : 0;

                boolean special = (GameState.currentCodes[index] & 0x40) != 0;

                if (colorIndex != -1) {
                    jlyz.gameapi.basic.Point pos = new jlyz.gameapi.basic.Point(boardOrigin.getX() +
                            (cell.getX() * cellWidth),
                            boardOrigin.getY() + (cell.getY() * cellHeight));

                    if (special) {
                        GameResources.mixRowTail[colorIndex].drawAt(g, pos);
                    } else {
                        GameResources.mixGrid[colorIndex][shade].drawAt(g, pos);
                    }
                }
            }
        } else {
            for (int col = 0; col < columns; col++) {
                if (GameState.levelData.positions[col] != null) {
                    for (int idx = 0; idx < GameState.levelData.positions[col].length; idx++) {
                        int colorIndex = (GameState.levelData.tileCodes[col][idx] & 7) -
                            1;

                        int shade = ((GameState.levelData.tileCodes[col][idx] & 0x10) ==
                            16) ? 1 : 0;

                        if (colorIndex != -1) {
                            jlyz.gameapi.basic.Point pos = new jlyz.gameapi.basic.Point(boardOrigin.getX() +
                                    (GameState.levelData.positions[col][idx].getX() * cellWidth),
                                    boardOrigin.getY() + (GameState.levelData.positions[col][idx].getY() * cellHeight));

                            GameResources.mixGrid[colorIndex][shade].drawAt(g, pos);
                        }
                    }
                }
            }
        }
    }

    private void paintBoard(Graphics g) {
        for (int row = 0; row < totalRows; row++) {
            for (int col = 0; col < columns; col++) {
                int colorIndex;
                int shade;

                // While flashStep is below 3 a flashing cell (0x20) uses the colour kept in
                // flashStates, with shade 0 at frames -1 and 0 and frame+1 afterwards, one higher
                // for colour 5; on frames 3 and 4 it shows its own colour with shade 6 minus the
                // frame. Frames 1 to 4 thus give shades 2, 3, 3, 2.
                if (((cells[row][col].state & 0x20) == 32) &&
                        (flashStep < 3)) {
                    colorIndex = (flashStates[row][col]) - 1;

                    if (flashStep > 0) {
                        shade = flashStep + 1;

                        if ((cells[row][col].state & 7) == 5) {
                            shade++;
                        }
                    } else {
                        shade = 0;
                    }
                } else {
                    colorIndex = (cells[row][col].state & 7) - 1;

                    shade = ((cells[row][col].state & 0x10) == 16)
                        ? 1 : 0;

                    if (((cells[row][col].state & 0x20) == 32) && (flashStep < 5)) {
                        shade = 6 - flashStep;
                    }
                }

                if (colorIndex != -1) {
                    jlyz.gameapi.basic.Point pos = new jlyz.gameapi.basic.Point(boardOrigin.getX() +
                            (col * cellWidth), boardOrigin.getY() + (row * cellHeight));

                    GameResources.mixGrid[colorIndex][shade].drawAt(g, pos);

                    // drops the flash bit once the last flash frame is drawn
                    if (flashStep == 5) {
                        // 0x5f clears the 0x20 flag and 0x80 while keeping the colour, 0x10 and
                        // 0x40; this needs a paint while flashStep is 5, since the next
                        // advanceAnimation makes it idle.
                        cells[row][col].state &= 0x5f;
                    }
                }
            }
        }
    }

    private void paintClearEffect(Graphics g) {
        // Drawn for erase frames 0 to 2, with the frame as sprite index.
        if ((eraseStep > -1) && (eraseStep < 3)) {
            Object[] marked = markedCells.toArray();

            for (int i = 0; i < marked.length; i++) {
                jlyz.gameapi.basic.Point cur = (jlyz.gameapi.basic.Point) marked[i];

                switch (clearEffect) {
                case 0:
                    // Burst sprite 0, shifted -9, -10 pixels from the cell's corner.
                    GameResources.bombEffects[clearEffect][eraseStep].drawAt(g,
                        new jlyz.gameapi.basic.Point(boardOrigin.getX() + (cur.getY() * cellWidth) -
                            9,
                            boardOrigin.getY() + (cur.getX() * cellHeight) - 10));

                    break;

                case 1:
                    // Sprite 1 spans the marked row from the board's left edge and sprite 2 runs
                    // down its column from row 2; both shift by eraseStep/2 + 1, which is 1, 1, 2
                    // over frames 0 to 2.
                    GameResources.bombEffects[clearEffect][eraseStep].drawAt(g,
                        new jlyz.gameapi.basic.Point(boardOrigin.getX(),
                            boardOrigin.getY() + (cur.getX() * cellHeight) + (eraseStep / 2) + 1));

                    GameResources.bombEffects[clearEffect + 1][eraseStep].drawAt(g,
                        new jlyz.gameapi.basic.Point(boardOrigin.getX() + (cur.getY() * cellWidth) +
                            (eraseStep / 2) + 1, boardOrigin.getY() + (2 * cellHeight)));

                    break;

                case 2:
                    // Group clears of colour 4 or 5 and colour sweeps use sprite 3 with a -4, -5
                    // shift.
                    GameResources.bombEffects[clearEffect + 1][eraseStep].drawAt(g,
                        new jlyz.gameapi.basic.Point(boardOrigin.getX() + (cur.getY() * cellWidth) -
                            4,
                            boardOrigin.getY() + (cur.getX() * cellHeight) - 5));

                    break;

                default:
                    break;
                }
            }
        } else {
            return;
        }
    }

    /**
     * While the chain counter is at 0 to 5 and two or more groups have cleared, shows
     * comboSprites[dropStep/2], so sprites 0, 0, 1, 1, 2, 2.
     */
    private void paintEndEffect(Graphics g) {
        if ((dropStep > -1) && (dropStep < 6)) {
            if (clearedCount >= 2) {
                GameResources.comboSprites[dropStep / 2].drawAt(g, effectPosition);
            }
        } else {
            return;
        }
    }
}
