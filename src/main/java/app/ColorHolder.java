/*
 * Wraps one int color value that TextBox and TextInput paint with.
 */
package app;

public final class ColorHolder {
    private int value;

    public ColorHolder(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
