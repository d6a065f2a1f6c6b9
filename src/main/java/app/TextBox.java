/*
 * Draws an array of strings inside a clipped area, breaking each string into rows by character
 * count rather than by measured pixel width. paint works out how many rows and columns fit from
 * the font, then skips firstLine wrapped rows counted across all strings. It then draws rows top
 * to bottom, switching to per-string colors where set and adding extra spacing per string index.
 * setLines replaces the array and scrolls back to the top, while setLine edits one entry in place.
 */
package app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import jlyz.gameapi.basic.Point;
import jlyz.gameapi.basic.Rect;
import jlyz.gameapi.basic.Size;

public final class TextBox {
    private String[] lines;
    /**
     * Index of the first wrapped row to show, counted across all strings; setLines resets it to 0.
     */
    private int firstLine;
    private Point position;
    private Size size;
    /**
     * Used by paint only when size is null, as the row count.
     */
    private int visibleRows;
    /**
     * Pixel width divided into columns when size is null.
     */
    private int width;
    /**
     * Extra pixels added per string index; init stores 0 for any value that is not positive.
     */
    private int lineSpacing;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Graphics anchor flags produced by setAlign.
     */
    private int align;
    private ColorHolder color;
    /**
     * Per-string colors indexed like lines; a null or missing entry keeps the box color.
     */
    private ColorHolder[] lineColors;

    /**
     * The null size makes paint use visibleRows and width.
     */
    public TextBox(Point position, int visibleRows, int width, int lineSpacing, Font font, ColorHolder color, int align) {
        this.init(position, null, visibleRows, width, lineSpacing, font, color);
        this.setAlign(align);
    }

    // Maps the alignment code to Graphics anchor flags
    public final void setAlign(int align) {
        // Codes other than 2 and 4 fall back to left alignment, and every choice anchors at the
        // top.
        switch (align) {
            case 2:
                this.align = Graphics.HCENTER | Graphics.TOP;
                break;
            case 4:
                this.align = Graphics.RIGHT | Graphics.TOP;
                break;
            default:
                this.align = Graphics.LEFT | Graphics.TOP;
        }

    }

    public final void setLines(String[] lines) {
        this.lines = lines;
        // Resetting the scroll keeps the row-skip loop in paint from starting past the end of a
        // shorter new array.
        this.firstLine = 0;
    }

    public final void setLine(String line, int idx) {
        // A null array or an index at or past the end is ignored.
        if (this.lines != null && idx < this.lines.length) {
            this.lines[idx] = line;
        }
    }

    public final void paint(Graphics g) {
        // Draws at the stored position with no extra clip rectangle.
        this.paint(g, null, null);
    }

    public final void paint(Graphics g, Point position, Rect clipRect) {
        if (this.lines == null) {
            return;
        } else {
            // The clip is the intersection, computed by SpriteView, of the given rectangle and the
            // canvas's active bounds.
            Rect clip = SpriteView.intersectRects(clipRect, GameCanvas.getActiveBounds());
            g.setClip(clip.getTopLeft().getX(), clip.getTopLeft().getY(), clip.getSize().getWidth(), clip.getSize().getHeight());
            if (position == null) {
                position = this.position;
            }

            // oldColor is restored at the end if the box color replaced it; startColor is the
            // color for this box, restored after each per-string color.
            int oldColor = g.getColor();
            if (this.color != null) {
                g.setColor(this.color.getValue());
            }

            int startColor = g.getColor();
            g.setFont(this.font);
            Font f = g.getFont();
            // Each row is one pixel taller than the font.
            int fontSpacing = f.getHeight() + 1;
            int rows;
            int cols;
            if (this.size == null) {
                rows = this.visibleRows;
                // Columns are counted in widths of one fixed wide character; for example, a width
                // of 120 with a 12-pixel glyph gives 10 characters per row.
                cols = this.width / f.charWidth('\u771f');
            } else {
                rows = this.size.getHeight() / fontSpacing;
                cols = this.size.getWidth() / f.charWidth('\u771f');
            }

            // Zero rows or columns draws nothing, which also keeps countLines from dividing by
            // zero.
            if (rows > 0 && cols > 0) {
                int idx = 0;

                // Skip wrapped rows until the first visible one
                int line;
                // Example: cols 10, firstLine 3 and strings of 25 and 8 chars: the first takes 3
                // rows, 3 <= 3 so line becomes 0 and idx 1, and drawing starts at the second
                // string.
                for(line = this.firstLine; this.countLines(this.lines[idx], cols) <= line; ++idx) {
                    line -= this.countLines(this.lines[idx], cols);
                }

                String str;
                // The loop update increments line, so branches that finish a string set it to -1
                // to start the next string at row 0.
                for(int row = 0; row < rows && idx < this.lines.length; ++line) {
                    // The string this row belongs to, fixed before idx moves past it.
                    int cur = idx;
                    // A null string takes one blank row.
                    if (this.lines[idx] == null) {
                        str = " ";
                        line = -1;
                        ++idx;
                    } else if (line == this.countLines(this.lines[idx], cols) - 1) {
                        str = this.lines[idx].substring(line * cols);
                        line = -1;
                        ++idx;
                    } else {
                        str = this.lines[idx].substring(line * cols, (line + 1) * cols);
                    }

                    if (this.lineColors != null && cur < this.lineColors.length && this.lineColors[cur] != null) {
                        g.setColor(this.lineColors[cur].getValue());
                    }

                    // Extra spacing grows with the string index, not the row: with fontSpacing 13
                    // and lineSpacing 4, row 3 from string 1 lands 3*13 + 4 = 43 pixels down.
                    g.drawString(str, position.getX(), position.getY() + row * fontSpacing + cur * this.lineSpacing, this.align);
                    if (this.lineColors != null && cur < this.lineColors.length && this.lineColors[cur] != null) {
                        g.setColor(startColor);
                    }

                    ++row;
                }

                if (this.color != null) {
                    g.setColor(oldColor);
                }

            }
        }
    }

    private void init(Point position, Size size, int visibleRows, int width, int lineSpacing, Font font, ColorHolder color) {
        // A null position defaults to (0,0).
        if (position == null) {
            this.position = new Point();
        } else {
            this.position = position;
        }

        this.size = size;
        this.visibleRows = visibleRows;
        this.width = width;
        if (lineSpacing > 0) {
            this.lineSpacing = lineSpacing;
        } else {
            this.lineSpacing = 0;
        }

        // A null font keeps the small plain system font from the field initializer.
        if (font != null) {
            this.font = font;
        }

        this.color = color;
    }

    /**
     * Ceiling of length over maxWidth, e.g. 25 chars in 10 columns gives 2 + 1 = 3 rows; null or
     * empty counts as one row, matching the blank row paint draws for null.
     */
    private int countLines(String str, int maxWidth) {
        if (str != null && str.length() != 0) {
            int rv = str.length() / maxWidth;
            if (str.length() % maxWidth != 0) {
                ++rv;
            }

            return rv;
        } else {
            return 1;
        }
    }
}
