/*
 * Exercises the utility library and the multi-tap name input directly in the JVM: the cursor
 * list's order and cursor moves, TextInput spelling with timed key presses, TaskScheduler ticking,
 * pausing, stopping and running out against a counting listener, and DeviceKeys turning key codes
 * into game keys. Several checks depend on sleeps, so their counts assume that the scheduler and
 * the input keep close to real time.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import app.TextInput;
import jlyz.gameapi.basic.Point;
import jlyz.gameapi.device.DeviceKeys;
import jlyz.gameapi.util.CursorList;
import jlyz.gameapi.util.TaskScheduler;
import jlyz.gameapi.util.TickListener;

/** The utility library and the name input, on their own, without the phone runtime. */
public class LibraryTest {
    @Test
    public void cursorListKeepsOrderAndItsCursor() {
        // toArray on an empty list gives null, not an empty array.
        CursorList list = new CursorList();
        assertNull(list.toArray());
        list.addLast("b");
        list.addFirst("a");
        list.addLast("d");
        // The cursor stays on b, the first element added, through the later adds at both ends, so
        // insertAfter puts c between b and d.
        assertEquals("the first add set the cursor", "b", list.current());
        list.insertAfter("c");
        assertArrayEquals(new Object[] {"a", "b", "c", "d"}, list.toArray());
        // Two nexts move the cursor from b to c to d; a third next at the end leaves it on d, and
        // previous at the head leaves it on a.
        list.next();
        list.next();
        assertTrue(list.isAtEnd());
        list.next();
        assertEquals("d", list.current());
        list.toHead();
        list.previous();
        assertTrue(list.isAtStart());
        assertTrue(list.remove("a"));
        assertTrue(list.remove("d"));
        assertTrue(list.remove("b"));
        assertFalse(list.remove("x"));
        assertArrayEquals(new Object[] {"c"}, list.toArray());
        assertEquals("c", list.first());
        // Removing the last element empties the list; insertAfter on an empty list then makes the
        // new element both the only element and the current one.
        assertTrue(list.remove("c"));
        assertTrue(list.isEmpty());
        list.insertAfter("e");
        assertEquals("an emptied list starts again", "e", list.current());
        assertEquals(1, list.size());
    }

    /** Presses keys as a hand does, a little apart. */
    private static void type(TextInput input, int... keys) throws InterruptedException {
        for (int i = 0; i < keys.length; i++) {
            input.pressKey(keys[i]);
            // 40 ms between presses is short enough that repeats of one key cycle through its
            // letters instead of committing each one.
            Thread.sleep(40);
        }
    }

    @Test
    public void multiTapSpellsDeletesAndStopsAtCapacity() throws Exception {
        // The first argument caps the text at four letters, as the last check shows.
        TextInput input = new TextInput(4, new Point(), null, null, null);
        type(input, 2, 2);
        assertNull("a lone pending letter is no name yet", input.getText());
        // Pressing 5 commits the pending B, and three 5s leave L pending, which getText already
        // includes.
        type(input, 5, 5, 5);
        assertEquals("BL", input.getText());
        // Game key 12 is left, the key that DeviceKeys gives for code -3 below.
        type(input, 12);
        assertEquals("left cancels the pending letter", "B", input.getText());
        type(input, 12);
        assertNull("then deletes", input.getText());
        type(input, 9);
        // The 800 ms pause commits the first W, so the second 9 starts a new letter instead of
        // cycling the pending one.
        Thread.sleep(800);
        type(input, 9);
        assertEquals("a pause commits the letter", "WW", input.getText());
        // 0 adds a space and two 3s give E, which fills all four places, so the 6 that follows is
        // dropped.
        type(input, 0, 3, 3);
        assertEquals("key 0 is a space", "WW E", input.getText());
        type(input, 6);
        assertEquals("no room for a fifth letter", "WW E", input.getText());
        input.stop();
    }

    @Test
    public void schedulerTicksPausesStopsAndRunsOut() throws Exception {
        final int[] counts = new int[2];
        // counts[0] counts ticks and counts[1] counts onStop calls; all three schedulers below
        // share them.
        TickListener counter = new TickListener("counter") {
            public void onTick() {
                counts[0]++;
            }

            public void onStop() {
                counts[1]++;
            }
        };
        // This scheduler ticks with no start call, unlike timed below, which passes false and
        // calls start.
        TaskScheduler forever = new TaskScheduler(0, 0, 0, -1, 10, counter, true);
        // The constructor has already registered counter, so a second task with the same name is
        // refused.
        assertFalse("names are unique", forever.addTask(counter));
        Thread.sleep(200);
        assertTrue(counts[0] > 3);
        forever.setPaused(true);
        // The 50 ms wait lets any tick already under way finish before the paused count is taken.
        Thread.sleep(50);
        int paused = counts[0];
        Thread.sleep(200);
        assertEquals("no tick while paused", paused, counts[0]);
        forever.setPaused(false);
        Thread.sleep(200);
        assertTrue(counts[0] > paused);
        forever.stop();
        Thread.sleep(100);
        assertEquals(1, counts[1]);
        int stopped = counts[0];
        Thread.sleep(100);
        assertEquals("no tick after stop", stopped, counts[0]);

        counts[0] = 0;
        // By the assertions, a 50 ms run at 10 ms a tick gives 5 ticks and then one onStop, which
        // makes counts[1] 2 after forever's stop.
        TaskScheduler timed = new TaskScheduler(0, 0, 0, 50, 10, counter, false);
        timed.start();
        Thread.sleep(400);
        assertEquals("50 ms at 10 ms a tick", 5, counts[0]);
        assertEquals("running out stops it", 2, counts[1]);
        // Stopping and starting again runs 5 more ticks, taking counts[0] from 5 to 10.
        timed.stop();
        timed.start();
        Thread.sleep(400);
        assertEquals("a restart after stop runs the full time again", 10, counts[0]);

        counts[0] = 0;
        counts[1] = 0;
        // This one ticks every 500 ms and is paused after 50 ms; the 600 ms wait passes the first
        // tick time, yet no tick may come.
        TaskScheduler slow = new TaskScheduler(0, 0, 0, -1, 500, counter, true);
        Thread.sleep(50);
        slow.setPaused(true);
        Thread.sleep(600);
        assertEquals("a pause asked for between ticks comes before the next tick", 0, counts[0]);
        // Stop and start run back to back while this thread holds the scheduler's monitor; even
        // so, the earlier run must call onStop once.
        synchronized (slow) {
            slow.stop();
            slow.start();
        }
        Thread.sleep(100);
        assertEquals("a restart at once still ends the earlier run", 1, counts[1]);
        slow.stop();
    }

    @Test
    public void deviceKeysTurnCodesIntoGameKeys() {
        // Platform 1's table maps codes -1 to -7 to game keys 10 to 16 and -8 to 21, the digit
        // codes 48, 53 and 57 to 0, 5 and 9, and the star and pound codes 42 and 35 to 17 and 18;
        // -20 has no entry and gives -1.
        DeviceKeys.initKeyMap(1);
        int[] codes = {-1, -2, -3, -4, -5, -6, -7, -8, 48, 53, 57, 42, 35};
        int[] keys = {10, 11, 12, 13, 14, 15, 16, 21, 0, 5, 9, 17, 18};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(keys[i], DeviceKeys.translateKey(codes[i]));
        }
        assertEquals(-1, DeviceKeys.translateKey(-20));
        // A second initKeyMap leaves the first table in place, so -20 stays unmapped and -1 still
        // gives 10.
        DeviceKeys.initKeyMap(2);
        assertEquals("the first platform stays", -1, DeviceKeys.translateKey(-20));
        assertEquals(10, DeviceKeys.translateKey(-1));
    }
}
