/*
 * Mutable integer 2D point. set, copyFrom and translate change it in place, while plus returns a
 * new Point and leaves this one alone. toString gives the form (x,y).
 */
package jlyz.gameapi.basic;

public final class Point {
    private int x;
    private int y;

    public Point() {
        this.x = 0;
        this.y = 0;
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies the fields; Rect uses this to hand out copies of its corner.
     */
    public Point(Point a) {
        this.x = a.x;
        this.y = a.y;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final void copyFrom(Point other) {
        this.set(other.getX(), other.getY());
    }

    public final void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    /**
     * Unlike translate, returns a new Point and leaves this one unchanged.
     */
    public final Point plus(int dx, int dy) {
        return new Point(this.x + dx, this.y + dy);
    }

    public final void translate(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }

    public final String toString() {
        return (new StringBuffer("(")).append(this.getX()).append(",").append(this.getY()).append(")").toString();
    }
}
