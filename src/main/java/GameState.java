/*
 * Keeps the falling piece's state in static fields: six shape types, each with four rotations of
 * cell offsets, plus the current piece's type, rotation, position and cell codes, and the next
 * piece's type and codes. Call loadCodePool before rollNext, because rollNext draws cell codes
 * from that pool. start moves the next piece into the current one with loadCurrent and then rolls
 * a new next piece, while setFirstCode can force the next piece to a single cell. buildLevelData
 * turns the current piece into per-column lists in levelData, sorted by descending y.
 */
import jlyz.gameapi.basic.Point;
import jlyz.gameapi.util.CursorList;

final class GameState
{
    /**
     * cellCount is taken from the first rotation, so every rotation of a shape must list the same
     * number of cells. The origin is copied, so later changes to the argument do not affect the
     * shape.
     */
    private GameState(int i, Point point, Point[][] pointLib) {
        origin = new Point(point);
        cellCount = pointLib[0].length;
        rotations = pointLib;
    }
    
    /**
     * Current is loaded before a new next piece is rolled, so the current piece is the one that
     * was previously waiting as next.
     */
    static final void start() {
        loadCurrent();
        rollNext();
    }
    
    /**
     * Copying the shape's origin keeps moves of currentPos from changing the shape table. Only
     * cellCount codes are copied; later slots keep their old values.
     */
    static final void loadCurrent() {
        currentType = nextType;
        rotation = 0;
        settled = false;
        currentPos = new Point(states[currentType].origin);
        for (int i = 0 ; i < states[currentType].cellCount ; i++)
            currentCodes[i] = nextCodes[i];
    }
    
    static final void setFirstCode(int code) {
        nextType = 5;
        // Bit 6 is set on the code, for example 3 becomes 67.
        nextCodes[0] = (byte) (code | 64);
    }
    
    static final void rollNext() {
        // Only types 0 to 4 come from here; the single-cell type 5 appears only through
        // setFirstCode.
        nextType = Main.nextRandom() % 5;
        for (int i = 0 ; i < states[nextType].cellCount ; i++)
            nextCodes[i] = codePool[Main.nextRandom() % 20];
    }
    
    
    /** Splits the cells of the current piece into columns and stores them,
     *  with their codes, in 'levelData'. Each column is sorted by descending y.
    **/
    static final void buildLevelData(int wellCapacity) {
        Point[] currentTiles = new Point[states[currentType].cellCount];
        for (int i = 0 ; i < currentTiles.length ; i++) {
            // Absolute cell = current position + offset of the current rotation, for example type
            // 1, rotation 1 at (5, 1) gives (5, 1) and (5, 2).
            currentTiles[i] = Main.addPoints(currentPos, states[currentType].rotations[rotation][i]);
        }
        levelData = new LevelData(wellCapacity);
        CursorList pointSet = new CursorList();
        CursorList codeSet = new CursorList();
        // One pass per column.
        for (int i = 0 ; i < wellCapacity ; i++) {
            pointSet.clear();
            codeSet.clear();
            // 'listSize': number of cells in this column.
            int listSize = 0;
            nextTile:
            for (int j = 0 ; j < currentTiles.length ; j++) {
                if (currentTiles[j].getX() == i) {
                    listSize++;
                    // Insert so that the column stays sorted by descending y;
                    // the code list is kept in the same order as the point list.
                    if (pointSet.isEmpty() == false) {
                        pointSet.toHead();
                        codeSet.toHead();
                        // Walks from the head past every cell with a larger y. Column 3,1 plus y 2
                        // stops at 1, steps back to 3 and inserts after it: 3,2,1. Plus y 4 stops
                        // at the head and calls addFirst. Plus y 0 reaches the end and appends. A
                        // cell with an equal y goes in front of the existing one.
                        while (((Point) pointSet.current()).getY() > currentTiles[j].getY()) {
                            if (pointSet.isAtEnd()) {
                                pointSet.addLast(currentTiles[j]);
                                codeSet.addLast(new Byte(currentCodes[j]));
                                continue nextTile;
                            }
                            pointSet.next();    codeSet.next();
                        }
                        if (pointSet.isAtStart()) {
                            pointSet.addFirst(currentTiles[j]);
                            codeSet.addFirst(new Byte(currentCodes[j]));
                        } else {
                            pointSet.previous();  codeSet.previous();
                            pointSet.insertAfter(currentTiles[j]);
                            codeSet.insertAfter(new Byte(currentCodes[j]));
                        }
                    } else {
                        pointSet.addLast(currentTiles[j]);
                        codeSet.addLast(new Byte(currentCodes[j]));
                    }
                }
            }
            // Columns holding no cell get zero-length arrays, never null. landingCells are only
            // sized here; Board fills them when the piece lands.
            levelData.positions[i] = new Point[listSize];
            levelData.landingCells[i] = new Point[listSize];
            levelData.tileCodes[i] = new byte[listSize];
            Object[] list = pointSet.toArray();
            Object[] codes = codeSet.toArray();
            for (int j = 0 ; j < listSize ; j++) {
                // Points are copied, so levelData does not share Point objects with the temporary
                // tile array.
                levelData.positions[i][j] = new Point((Point) list[j]);
                levelData.tileCodes[i][j] = ((Byte) codes[j]).byteValue();
            }
        }
    }
    
    
    
    /**
     * codeList[i] says how many copies of codes[i] go into the pool, filled in order and capped at
     * 20. For example {5, 5, 5, 5, 3, 3} gives five each of 1, 2, 3 and 21; the cap is reached
     * before 20 or 6 is added. If the counts total less than 20, the remaining entries stay 0 and
     * rollNext can draw them.
     */
    static final void loadCodePool(byte[] codeList) {
        codePool = new byte[20];
        byte[] codes = {1, 2, 3, 21, 20, 6};
        int coordI = 0;
        for (int i = 0 ; i < 6 && coordI < 20 ; i++)
            for (int j = codeList[i] ; j > 0 && coordI < 20 ; j--) {
                codePool[coordI] = codes[i];
                coordI++;
            }
    }
    
    
    /**
     * Sizes both code arrays and must be at least the largest cellCount, which is 4 for types 0
     * and 3.
     */
    static int codeCount = 4;
    static LevelData levelData;
    
    static int currentType;
    static byte[] currentCodes = new byte[codeCount];
    static int rotation;
    static int nextType;
    static byte[] nextCodes = new byte[codeCount];
    
    static Point currentPos;//Origin position
    
    /**
     * Cleared by loadCurrent for each new piece.
     */
    static boolean settled;
    
    /**
     * Indexed by piece type, 0 to 5.
     */
    static GameState[] states = new GameState[6];
    
    int cellCount;
    Point origin;
    Point[][] rotations;
    
    private static byte[] codePool;
    
    static {
        // Cell i of every rotation carries code i, so the cell order across rotations decides
        // where each code moves. In type 0, cell 0 goes from (0,0) to (1,0) and then to (1,1), so
        // the codes turn with the square.
        states[0] = new GameState(
                                0,//ID
                                new Point(5, 0),//Origin Position
                                new Point[][] {{new Point(0, 0), new Point(1, 0), new Point(1, 1), new Point(0, 1)},
                                                {new Point(1, 0), new Point(1, 1), new Point(0, 1), new Point(0, 0)},
                                                {new Point(1, 1), new Point(0, 1), new Point(0, 0), new Point(1, 0)},
                                                {new Point(0, 1), new Point(0, 0), new Point(1, 0), new Point(1, 1)}});
            states[1] = new GameState(
                                1,
                                new Point(5, 1),
                                new Point[][] {{new Point(0, 0), new Point(1, 0)},
                                                {new Point(0, 0), new Point(0, 1)},
                                                {new Point(1, 0), new Point(0, 0)},
                                                {new Point(0, 1), new Point(0, 0)}});
            states[2] = new GameState(
                                2,
                                new Point(5, 1),
                                new Point[][] {{new Point(0, 0), new Point(1, 0), new Point(2, 0)},
                                                {new Point(0, 0), new Point(0, 1), new Point(0, 2)},
                                                {new Point(2, 0), new Point(1, 0), new Point(0, 0)},
                                                {new Point(0, 2), new Point(0, 1), new Point(0, 0)}});
            states[3] = new GameState(
                                3,
                                new Point(4, 1),
                                new Point[][] {{new Point(0, 0), new Point(1, 0), new Point(2, 0), new Point(3, 0)},
                                                {new Point(0, 0), new Point(0, 1), new Point(0, 2), new Point(0, 3)},
                                                {new Point(3, 0), new Point(2, 0), new Point(1, 0), new Point(0, 0)},
                                                {new Point(0, 3), new Point(0, 2), new Point(0, 1), new Point(0, 0)}});
            states[4] = new GameState(
                                4,
                                new Point(5, 0),
                                new Point[][] {{new Point(0, 0), new Point(1, 0), new Point(0, 1)},
                                                {new Point(1, 0), new Point(1, 1), new Point(0, 0)},
                                                {new Point(1, 1), new Point(0, 1), new Point(1, 0)},
                                                {new Point(0, 1), new Point(0, 0), new Point(1, 1)}});
            // Type 5 is a single cell with the same offset in all four rotations.
            states[5] = new GameState(
                                5,
                                new Point(5, 1),
                                new Point[][] {{new Point(0, 0)},
                                                {new Point(0, 0)},
                                                {new Point(0, 0)},
                                                {new Point(0, 0)}});
    }
}
