import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's bitmap font: one row of equal-width glyph cells for the characters 32 to 126 in
 * order.
 */
final class TextMeasurer {
    private static final int FIRST_CHAR = 32;
    private static final int CHAR_COUNT = 95;
    private Image image;
    private int cellWidth;

    public void setImage(Image image) {
        this.image = image;
        // Integer division drops any remainder: an image 570 pixels wide gives cells of 6 pixels.
        cellWidth = image.getWidth() / CHAR_COUNT;
    }

    public int getHeight() {
        return image.getHeight();
    }

    /**
     * Width of length characters of text from start; every glyph is one cell wide.
     */
    public int measure(String text, int start, int length) {
        return length * cellWidth;
    }

    public int measureText(String text) {
        return measure(text, 0, text.length());
    }

    /**
     * Characters outside 32..126 have no cell; they leave a blank cell.
     */
    public void drawText(Graphics g, String text, int x, int y) {
        for (int i = 0; i < text.length(); i++) {
            int glyph = text.charAt(i) - FIRST_CHAR;
            if (glyph >= 0 && glyph < CHAR_COUNT) {
                // Cells lie left to right in character order, so with 6-pixel cells 'A' (65) is
                // glyph 33 and is copied from x 198.
                GameUtils.drawImageClipped(g, image, x + i * cellWidth, y, glyph * cellWidth, 0, cellWidth, image.getHeight());
            }
        }
    }
}
