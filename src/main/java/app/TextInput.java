/*
 * Collects text from a phone keypad by multi-tap: repeated presses of one digit key cycle through
 * its letters, held as a pending letter at buffer[length]. The pending letter is committed when a
 * different letter key is pressed, when a non-letter key other than 12 is pressed, or when a
 * worker thread sees 500 ms pass with no press. Key 12 deletes the last committed character.
 * getText and paint include the pending slot when one is set. The worker shares stopped, dirty and
 * lastKey with pressKey, and stop ends it.
 */
package app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import jlyz.gameapi.basic.Point;

public final class TextInput {
    // Multi-tap letters per phone key
    private static final char[][] keys = new char[][]{{' '}, new char[0], {'A', 'B', 'C', 'a', 'b', 'c'}, {'D', 'E', 'F', 'd', 'e', 'f'}, {'G', 'H', 'I', 'g', 'h', 'i'}, {'J', 'K', 'L', 'j', 'k', 'l'}, {'M', 'N', 'O', 'm', 'n', 'o'}, {'P', 'Q', 'R', 'S', 'p', 'q', 'r', 's'}, {'T', 'U', 'V', 't', 'u', 'v'}, {'W', 'X', 'Y', 'Z', 'w', 'x', 'y', 'z'}};
    private Point origin;
    private char[] buffer;
    /**
     * Count of committed characters; a pending letter sits just past them.
     */
    private int length;
    private int capacity;
    /**
     * Position of the pending letter within keys[lastKey].
     */
    private int cycle;
    /**
     * Digit of the pending letter, or -1 when none is pending.
     */
    private int lastKey;
    private Font font;
    private ColorHolder color;
    private SpriteView viewport;
    private boolean stopped;
    /**
     * Set by each key event; the worker clears it before each 500 ms wait and commits only if it
     * is still false afterwards.
     */
    private boolean dirty;
    private Thread worker;

    public TextInput(int capacity, Point origin, SpriteView viewport, Font font, ColorHolder color) {
        this.origin = origin;
        this.font = font;
        this.color = color;
        this.viewport = viewport;
        this.capacity = capacity;
        this.buffer = new char[capacity];
        this.length = 0;
        this.lastKey = -1;
        this.stopped = false;
        this.dirty = false;
        // Commits the pending letter after 500 ms without a key press
        this.worker = new Thread() {
            public final void run() {
                try {
                    // Inside run, this is the worker thread itself, the same object that pressKey
                    // and stop notify.
                    while(!stopped) {
                        synchronized(this) {
                            this.wait();
                        }

                        // While a letter is pending, each press during the wait sets dirty and
                        // restarts the 500 ms timer.
                        while(!stopped && lastKey != -1) {
                            dirty = false;
                            synchronized(this) {
                                this.wait(500L);
                            }

                            // Example: pressing 2 once and then nothing leaves dirty false after
                            // 500 ms, so 'A' is committed.
                            if (!dirty && lastKey != -1) {
                                advanceCursor();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        this.worker.start();
    }

    private void advanceCursor() {
        // Length never passes capacity, and the pending marker is always cleared.
        if (this.length < this.capacity) {
            ++this.length;
        }

        this.lastKey = -1;
    }

    public final String getText() {
        // Returns null rather than an empty string whenever nothing is committed, even if a letter
        // is pending.
        if (this.length == 0) {
            return null;
        } else {
            int length = this.length;
            if (this.lastKey != -1) {
                ++length;
            }

            return new String(this.buffer, 0, length);
        }
    }

    public final void stop() {
        // Setting stopped and notifying wakes the worker from its untimed wait so run can exit.
        synchronized(this.worker) {
            this.stopped = true;
            this.worker.notify();
        }
    }

    public final void pressKey(int key) {
        // At capacity only key 12 is handled; every other key is ignored.
        if (this.length != this.capacity || key == 12) {
            // Key 1 has no letters; key 0 types a space.
            if ((key == 0 || key > 1) && key <= 9) {
                // A first press starts at the key's first letter.
                if (this.lastKey == -1) {
                    this.cycle = 0;
                    this.lastKey = key;
                } else if (this.lastKey == key) {
                    // The same key moves to the next letter and wraps; key 7 has 8 letters, so a
                    // ninth press returns to 'P'.
                    this.cycle = (this.cycle + 1) % keys[key].length;
                } else {
                    // A different key commits the pending letter before starting its own.
                    if (this.length < this.capacity) {
                        ++this.length;
                    }

                    this.cycle = 0;
                    this.lastKey = key;
                }

                // If that commit filled the buffer, the new letter has no slot and nothing stays
                // pending; e.g. capacity 3, length 2, then another key gives length 3.
                if (this.length < this.capacity) {
                    this.buffer[this.length] = keys[key][this.cycle];
                    this.dirty = true;
                } else {
                    this.lastKey = -1;
                }
            } else {
                if (key == 12) {
                    // Delete removes a character only with nothing pending; otherwise the pending
                    // letter is dropped when lastKey is cleared below.
                    if (this.lastKey == -1 && this.length > 0) {
                        --this.length;
                        this.dirty = true;
                    }
                } else if (this.lastKey != -1 && this.length < this.capacity) {
                    ++this.length;
                    this.dirty = true;
                }

                this.lastKey = -1;
            }

            // Wakes the worker so it starts or restarts its 500 ms timer.
            synchronized(this.worker) {
                this.worker.notify();
            }
        }
    }

    public final void paint(Graphics g) {
        if (this.color != null) {
            g.setColor(this.color.getValue());
        }

        if (this.font != null) {
            g.setFont(this.font);
        }

        // Keeps the font actually in effect, so the width measured below matches the drawn text.
        this.font = g.getFont();
        int effLength = this.length;
        if (this.lastKey != -1) {
            ++effLength;
        }

        g.drawString(new String(this.buffer, 0, effLength), this.origin.getX(), this.origin.getY(), Graphics.LEFT | Graphics.TOP);
        if (this.viewport != null) {
            // The viewport is drawn one pixel past the measured width of the shown text.
            this.viewport.drawAt(g, this.origin.plus(this.font.charsWidth(this.buffer, 0, effLength) + 1, 0));
        }

    }
}
