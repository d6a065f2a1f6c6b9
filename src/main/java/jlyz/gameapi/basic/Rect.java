/*
 * Rectangle stored as a top-left Point and a Size that the instance owns. Constructors copy values
 * in, and getTopLeft and getSize return fresh copies, so changing a returned object never alters
 * the Rect. With no setters, a Rect keeps its values after construction. toArray yields x, y,
 * width and height in that order.
 */
package jlyz.gameapi.basic;

public final class Rect {
    private Point topLeft = new Point();
    private Size size = new Size();

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        this.topLeft.setX(x);
        this.topLeft.setY(y);
        this.size.setWidth(width);
        this.size.setHeight(height);
    }

    public Rect(Point topLeft, Size size) {
        this.topLeft.copyFrom(topLeft);
        this.size.copyFrom(size);
    }

    public Rect(Rect from) {
        this.topLeft.copyFrom(from.topLeft);
        this.size.copyFrom(from.size);
    }

    public final int[] toArray() {
        int[] rv = new int[4];
        rv[0] = this.topLeft.getX();
        rv[1] = this.topLeft.getY();
        rv[2] = this.size.getWidth();
        rv[3] = this.size.getHeight();
        return rv;
    }

    public final Point getTopLeft() {
        return new Point(this.topLeft);
    }

    public final Size getSize() {
        return new Size(this.size);
    }

    public final String toString() {
        return (new StringBuffer("TL is: ")).append(this.topLeft).append(". Size is: ").append(this.size).append(".").toString();
    }
}
