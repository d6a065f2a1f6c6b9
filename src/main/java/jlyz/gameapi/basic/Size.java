/*
 * Mutable width and height pair. The copy constructor and copyFrom take both values from another
 * Size, which Rect uses to keep its own private copy. toString gives the form L:width,H:height.
 */
package jlyz.gameapi.basic;

public final class Size {
    private int width;
    private int height;

    public Size() {
        this.width = 0;
        this.height = 0;
    }

    public Size(int w, int h) {
        this.width = w;
        this.height = h;
    }

    public Size(Size a) {
        this.width = a.width;
        this.height = a.height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void copyFrom(Size other) {
        this.width = other.width;
        this.height = other.height;
    }

    public final String toString() {
        return (new StringBuffer("L:")).append(this.getWidth()).append(",H:").append(this.getHeight()).toString();
    }
}
