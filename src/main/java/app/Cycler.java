package app;

/**
 * Index over 0 to count - 1 that wraps both ways.
 */
public final class Cycler {
    private int index;
    private int count;

    public Cycler(int count) {
        this.count = count;
        this.index = 0;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int idx) {
        // Java's remainder keeps the sign, so count is added once to wrap -1 to count - 1; a
        // count of 0 throws ArithmeticException.
        this.index = (idx % this.count + this.count) % this.count;
    }

    public final int getCount() {
        return this.count;
    }

    public final void next() {
        ++this.index;
        if (this.index >= this.count) {
            this.index = 0;
        }

    }

    public final void previous() {
        --this.index;
        if (this.index < 0) {
            this.index = this.count - 1;
        }

    }
}
