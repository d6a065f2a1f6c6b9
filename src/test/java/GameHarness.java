import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import app.GameCanvas;
import app.Window;
import jlyz.gameapi.util.CursorList;

/**
 * Runs the game once per test JVM in MicroEmulator's headless runner, presses keys through the
 * host as the keypad does, and reads the game's own state.
 */
final class GameHarness {
    /**
     * Raw key codes as the host delivers them for the arrows, the centre key and the two soft
     * keys; under key map 1, DeviceKeys turns -1 to -7 into game keys 10 to 16.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7;

    /** Names of the top windows' classes, in the order they were first seen on top. */
    static final List<String> seen = new ArrayList<String>();

    private static boolean booted;

    interface Check {
        boolean ok() throws Exception;
    }

    static void boot() throws Exception {
        boot(SOFT_LEFT);
    }

    /**
     * Starts the game and brings it through the logos, the sound question (answered with the
     * given key) and the title to the main menu.
     */
    static synchronized void boot(int soundKey) throws Exception {
        if (booted) {
            return;
        }
        // Set before any work, so a later call returns at once even when the first boot threw; the
        // game is never started twice in one JVM.
        booted = true;
        // Polls the top window every 5 ms from the start, even before the canvas exists, so seen
        // records windows that come and go between a test's own checks.
        Thread watcher = new Thread() {
            public void run() {
                while (true) {
                    Object top = GameCanvas.getInstance() == null ? null : active();
                    if (top != null) {
                        String name = top.getClass().getName();
                        synchronized (seen) {
                            if (!seen.contains(name)) {
                                seen.add(name);
                            }
                        }
                    }
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // Daemon threads, so neither the poller nor the emulator keeps the JVM alive after the
        // tests.
        watcher.setDaemon(true);
        watcher.start();
        Thread runner = new Thread() {
            public void run() {
                Headless.main(new String[] {"--usesystemclassloader",
                        "--device", "org/microemu/device/default/truecolormixing.xml", "Main"});
            }
        };
        runner.setDaemon(true);
        runner.start();
        // The question is up when no sound level is chosen yet (-1), a window of Main's own is on
        // top and Main's currentScreen window is already destroyed.
        await("the sound question", new Check() {
            public boolean ok() {
                return GameResources.soundLevel == -1 && isMainWindow(active())
                        && ((Window) get(Main.class, "currentScreen")).isDestroyed();
            }
        });
        press(soundKey);
        await("the title screen", new Check() {
            public boolean ok() {
                return GameResources.soundLevel != -1 && isMainWindow(active());
            }
        });
        // SELECT leaves the title; the main menu counts as reached only once it is built and
        // shown.
        press(SELECT);
        awaitTop(MainMenu.class);
    }

    /** The index of a window's Cycler field, such as a menu's selected row. */
    static int index(Object window, String cycler) {
        return ((app.Cycler) get(window, cycler)).getIndex();
    }

    /** Presses a key and waits until the window's Cycler shows the given index. */
    static void step(Object window, String cycler, int code, int expected) throws Exception {
        step((app.Cycler) get(window, cycler), code, expected);
    }

    /** Presses a key and waits until the Cycler shows the given index. */
    static void step(final app.Cycler cycler, int code, final int expected) throws Exception {
        press(code);
        await("a value at " + expected, new Check() {
            public boolean ok() {
                return cycler.getIndex() == expected;
            }
        });
    }

    /** Moves the main menu down to the given row, selects it and returns the window it opens. */
    static Object openMenuRow(int row) throws Exception {
        Object menu = awaitTop(MainMenu.class);
        while (index(menu, "selector") != row) {
            // The main menu has six rows and DOWN wraps from the last to the first, hence the
            // modulo.
            step(menu, "selector", DOWN, (index(menu, "selector") + 1) % 6);
        }
        return pressAndLeave(SELECT);
    }

    /** From the main menu: new game, race mode, the first character, its first row; started. */
    static LevelScreen startRace() throws Exception {
        Object newGame = openMenuRow(0);
        // The picker opens on row 0; UP wraps past the top to row 2, race mode.
        step(newGame, "picker", UP, 2);
        // Confirms race mode, then the first character, then its first row, which opens the level.
        pressAndLeave(SELECT);
        pressAndLeave(SELECT);
        final LevelScreen level = (LevelScreen) pressAndLeave(SELECT);
        // The level opens under its start overlay; SELECT dismisses it and the race begins.
        press(SELECT);
        await("the race started", new Check() {
            public boolean ok() {
                return !flag(level, "showStart");
            }
        });
        return level;
    }

    /** A boolean field, such as which overlay a level shows. */
    static boolean flag(Object target, String name) {
        return ((Boolean) get(target, name)).booleanValue();
    }

    /** The lines a TextBox holds. */
    static String[] lines(Object textBox) {
        return (String[]) get(textBox, "lines");
    }

    static boolean isMainWindow(Object w) {
        return isWindowOf(Main.class, w);
    }

    /** Whether the window is one of the given class's own anonymous windows. */
    static boolean isWindowOf(Class<?> owner, Object w) {
        // Matches any nested class of owner, so Owner$1, Owner$2 and so on all count.
        return w != null && w.getClass().getName().startsWith(owner.getName() + "$");
    }

    static Object active() {
        return get(GameCanvas.getInstance(), "activeWindow");
    }

    /** Presses and releases each key, and waits until the window it went to has handled it. */
    static void press(int... codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            // Taken before the key, so the wait is on the window that got the key even when the
            // key replaces the top window.
            final Object window = active();
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(codes[i]);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(codes[i]);
            await("the key handled", new Check() {
                public boolean ok() {
                    // A window with no queue counts as done at once.
                    CursorList queue = (CursorList) get(window, "messageQueue");
                    return queue == null || queue.isEmpty();
                }
            });
        }
    }

    static void await(String what, Check check) throws Exception {
        // Every wait gives up after 30 seconds with an AssertionError naming what was awaited and
        // the top window.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            try {
                if (check.ok()) {
                    return;
                }
            } catch (RuntimeException e) {
                // state read while a window is still being built
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what + "; top window: "
                + (GameCanvas.getInstance() == null ? null : active()));
    }

    static Object awaitTop(final Class<?> type) throws Exception {
        await(type.getName() + " on top", new Check() {
            public boolean ok() {
                // The type alone is not enough, since a window is on top before its constructor
                // ends.
                return type.isInstance(active()) && shown(active());
            }
        });
        return active();
    }

    static void awaitClosed(final Object window) throws Exception {
        await(window + " closed", new Check() {
            public boolean ok() {
                return ((Window) window).isDestroyed();
            }
        });
    }

    /** Whether the window was built and shown; a window is pushed before its constructor ends. */
    static boolean shown(Object window) {
        return flag(window, "visible");
    }

    /** Presses a key and waits until the top window is another one, shown. */
    static Object pressAndLeave(int code) throws Exception {
        final Object before = active();
        press(code);
        await("a window other than " + before, new Check() {
            public boolean ok() {
                // Compared by identity, so a key that leaves the same window on top waits until
                // the timeout.
                return active() != before && shown(active());
            }
        });
        return active();
    }

    /** Reads a field, static when the target is a Class, from the class or its superclasses. */
    static Object get(Object target, String name) {
        try {
            // A Class target reads a static field, for which reflection takes null as the
            // instance.
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        // Takes the first declared method, walking up from the class, whose name and argument
        // count match. Parameter types are not compared, so overloads of equal arity are not told
        // apart. Exceptions thrown inside come out wrapped in InvocationTargetException.
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object target, String name) {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                // The nearest declaration wins, so a field redeclared in a subclass hides the
                // superclass's one.
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new RuntimeException("no field " + name);
    }
}
