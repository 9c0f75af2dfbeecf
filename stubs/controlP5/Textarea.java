/* A small replacement for the controlP5 GUI library: text wrapped to the width of its area. */
package controlP5;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class Textarea extends Controller {
    final String text;

    Textarea(ControlP5 controlP5, String name, String text, int x, int y, int w, int h) {
        super(controlP5, name, x, y, w, h);
        this.text = text;
    }

    public void setColor(int colour) {
        this.colour = colour;
    }

    /**
     * Lines past the height are drawn anyway, where controlP5's Textarea clips and scrolls them.
     */
    void draw(Graphics g) {
        g.setColor(new Color(colour));
        FontMetrics metrics = g.getFontMetrics();
        String line = "";
        int lineY = y + metrics.getAscent();
        for (String word : text.split(" ")) {
            if (line.isEmpty() && word.isEmpty()) continue; // spaces that ran past a line's end
            if (!line.isEmpty() && metrics.stringWidth(line + " " + word) > w) {
                g.drawString(line, x, lineY);
                lineY += metrics.getHeight();
                line = word;
            } else {
                line = line.isEmpty() ? word : line + " " + word;
            }
        }
        g.drawString(line, x, lineY);
    }
}
