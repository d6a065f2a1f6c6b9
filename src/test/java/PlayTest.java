/*
 * Plays a running race through simulated keys and reads its state back from the static GameState
 * piece fields, the board and the level's screen buffer. The setup boots the game and reuses the
 * active LevelScreen or starts a race. It restarts the timer and sets a fall interval of a million
 * ticks, so pieces stay put until a test lowers it. Moves are checked by polling x() and y() with
 * await, since keys are handled on another thread. Pixel checks first freeze the clock so no tick
 * redraws the buffer while it is read.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import jlyz.gameapi.util.ImageHolder;

/** Play through the keys on a running race, power-ups, and the backgrounds. */
public class PlayTest {
    /**
     * The level under test, carried over from an earlier test when it is still the active screen.
     */
    private LevelScreen level;
    /**
     * The board's own cell array, indexed [row][col], so writing a state here changes the live
     * play field.
     */
    private InputState[][] cells;

    @Before
    public void aRunningRace() throws Exception {
        GameHarness.boot();
        if (!(GameHarness.active() instanceof LevelScreen)) {
            level = GameHarness.startRace();
        } else {
            level = (LevelScreen) GameHarness.active();
        }
        // An earlier test may have left the clock frozen through stillFrame, so it is restarted
        // for every test.
        level.unfreezeTimer();
        cells = (InputState[][]) GameHarness.get(GameHarness.get(level, "board"), "cells");
        fallEvery(1000000);
    }

    private void fallEvery(int ticks) {
        GameHarness.set(level, "fallInterval", Integer.valueOf(ticks));
    }

    private static int x() {
        return GameState.currentPos.getX();
    }

    private static int y() {
        return GameState.currentPos.getY();
    }

    private static void awaitPosition(final int x, final int y) throws Exception {
        GameHarness.await("the piece at " + x + "," + y, new GameHarness.Check() {
            public boolean ok() {
                return x() == x && y() == y;
            }
        });
    }

    /** Stops the level's clock, as its menu does, so that no tick draws while pixels are read. */
    private void stillFrame() throws InterruptedException {
        level.freezeTimer();
        Thread.sleep(200);
    }

    /**
     * Reads one pixel with its alpha byte masked off, so the result compares with plain 0xRRGGBB
     * values.
     */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void keysMoveDropAndRotateThePiece() throws Exception {
        final Board board = (Board) GameHarness.get(level, "board");
        // The piece read below must be the live one, not one still settling from an earlier
        // landing.
        GameHarness.await("the last piece settled", new GameHarness.Check() {
            public boolean ok() {
                return !board.isFinished();
            }
        });
        final int x = x();
        final int y = y();
        GameHarness.press(GameHarness.RIGHT);
        awaitPosition(x + 1, y);
        // Key code 52 is the MIDP digit 4 key, which must move the piece one column left, back to
        // where it started.
        GameHarness.press(52);
        awaitPosition(x, y);
        GameHarness.press(GameHarness.DOWN);
        awaitPosition(x, y + 1);
        final int rotation = GameState.rotation;
        // SELECT must turn the piece one step right, the rotation wrapping modulo 4, so 3 becomes
        // 0; UP must turn it back.
        GameHarness.press(GameHarness.SELECT);
        GameHarness.await("a turn right", new GameHarness.Check() {
            public boolean ok() {
                return GameState.rotation == (rotation + 1) % 4;
            }
        });
        GameHarness.press(GameHarness.UP);
        GameHarness.await("a turn back left", new GameHarness.Check() {
            public boolean ok() {
                return GameState.rotation == rotation;
            }
        });

        // held right repeats to the wall, and nothing moves while it is up
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(GameHarness.RIGHT);
        // A held key must repeat at least three moves and stop when the piece's right edge meets
        // column 12. For example, a piece three wide stops with x at 9.
        GameHarness.await("the wall", new GameHarness.Check() {
            public boolean ok() {
                return x() >= x + 3 && x() + width() == 12;
            }
        });
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(GameHarness.RIGHT);
        // The row is unchanged because the fall interval is still a million ticks.
        assertEquals(y + 1, y());

        // With a fall interval of one tick the piece drops by itself; being more than three rows
        // below its start shows repeated falls.
        fallEvery(1);
        GameHarness.await("the piece falling by itself", new GameHarness.Check() {
            public boolean ok() {
                return y() > y + 3;
            }
        });
    }

    @Test
    public void aLandedPieceMixesScoresAndTheNextPieceComes() throws Exception {
        // A full bottom row of alternating states 1 and 2 gives the falling piece blocks to land
        // on and mix with, which scores.
        for (int col = 0; col < 12; col++) {
            cells[11][col].state = (byte) (col % 2 + 1);
        }
        final int type = GameState.nextType;
        // The codes are cloned so that later changes to nextCodes cannot alter the copy used to
        // recognise the next piece.
        final byte[] codes = (byte[]) GameState.nextCodes.clone();
        final int score = LevelScreen.getLevelScore(level);
        fallEvery(1);
        GameHarness.await("the piece landed and the next one came", new GameHarness.Check() {
            public boolean ok() {
                // Only the first cellCount codes of the piece type are compared, since only those
                // belong to the piece.
                for (int i = 0; i < GameState.states[type].cellCount; i++) {
                    if (GameState.currentCodes[i] != codes[i]) {
                        return false;
                    }
                }
                return GameState.currentType == type && LevelScreen.getLevelScore(level) > score;
            }
        });
        // Puts the fall interval back so the piece stops falling by itself.
        fallEvery(1000000);
    }

    @Test
    public void theNextPieceIsPreviewedInItsColour() throws Exception {
        int[] codes = {1, 2, 3, 6, 20, 21};
        // Each tile code the preview may show is paired with its expected preview colour by
        // position.
        int[] colours = {0xE03030, 0x30C030, 0x3050E0, 0xA040C0, 0x909090, 0xF0F0F0};
        stillFrame();
        // Redraws the level into its buffer while the clock is frozen, so the preview shows the
        // current next piece.
        GameHarness.call(level, "invalidate");
        Image screen = (Image) GameHarness.get(level, "buffer");
        // Samples a pixel 5 right and 5 down from the preview origin, taken as the colour of
        // nextCodes[0].
        int colour = pixel(screen, Board.previewOrigin.getX() + 5, Board.previewOrigin.getY() + 5);
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == GameState.nextCodes[0]) {
                assertEquals(Integer.toHexString(colours[i]), Integer.toHexString(colour));
                return;
            }
        }
        // A next code missing from the table fails and puts its value in the message.
        fail("code " + GameState.nextCodes[0]);
    }

    @Test
    public void comboBuysAnItemPieceWithKeyZero() throws Exception {
        // With combo 35, key 48 (the MIDP digit 0 key) buys a tier 1 item. It costs 30 combo,
        // leaving 5, adds 1000 points and queues piece type 5 with code 1|64. A second purchase
        // with combo 60 is refused while the item is pending.
        GameHarness.set(level, "combo", Integer.valueOf(35));
        final int score = LevelScreen.getLevelScore(level);
        GameHarness.press(48);
        GameHarness.await("the item as the next piece", new GameHarness.Check() {
            public boolean ok() {
                return GameState.nextType == 5;
            }
        });
        assertEquals("tier 1, marked as an item", 1 | 64, GameState.nextCodes[0]);
        assertEquals(score + 1000, LevelScreen.getLevelScore(level));
        assertEquals(5, GameHarness.get(level, "combo"));
        GameHarness.set(level, "combo", Integer.valueOf(60));
        GameHarness.press(48);
        Thread.sleep(200);
        assertEquals("one item at a time", 60, GameHarness.get(level, "combo"));
    }

    @Test
    public void backgroundsAreTheFourPlusOnePerAchievementOrBlackWhenOff() throws Exception {
        // backImage is a static GameResources field read by name; loadBackground changes the image
        // it holds.
        ImageHolder back = (ImageHolder) GameHarness.get(GameResources.class, "backImage");
        for (int unlocked = 0; unlocked <= 1; unlocked++) {
            GameResources.unlocked[2] = unlocked == 1;
            Main.backgroundCount = 4 + unlocked;
            Set<Integer> shades = new HashSet<Integer>();
            // The top left pixel of background n has shade 8*n. For example, with slot 2 unlocked
            // and five backgrounds, 200 loads must show exactly shades 8, 16, 24, 32 and 40.
            for (int i = 0; i < 200; i++) {
                GameResources.loadBackground();
                shades.add(Integer.valueOf(pixel(back.getImage(), 0, 0)));
            }
            assertEquals(4 + unlocked, shades.size());
            for (int n = 1; n <= 4 + unlocked; n++) {
                assertTrue("back" + n + ".png", shades.contains(Integer.valueOf(8 * n)));
            }
        }
        stillFrame();
        // With backgroundOn at 0 the level draws black at (5,100); at 1 it must draw the same
        // pixel the loaded background has there.
        GameResources.backgroundOn = 0;
        GameHarness.call(level, "invalidate");
        assertEquals(0, pixel((Image) GameHarness.get(level, "buffer"), 5, 100));
        GameResources.backgroundOn = 1;
        GameHarness.call(level, "invalidate");
        assertEquals(pixel(back.getImage(), 5, 100),
                pixel((Image) GameHarness.get(level, "buffer"), 5, 100));
    }

    /**
     * Right extent of the current piece: one more than the largest cell x over the cells of its
     * current rotation, so cells at x 0, 1 and 2 give 3.
     */
    private static int width() {
        int right = 0;
        jlyz.gameapi.basic.Point[] cellsOfPiece =
                GameState.states[GameState.currentType].rotations[GameState.rotation];
        for (int i = 0; i < cellsOfPiece.length; i++) {
            right = Math.max(right, cellsOfPiece[i].getX() + 1);
        }
        return right;
    }
}
