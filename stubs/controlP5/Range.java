/* A small replacement for the controlP5 GUI library: a bar with a low and a high handle. */
package controlP5;

import java.awt.Graphics;

public class Range extends Controller {
    final float min, max;
    float low, high;
    boolean movingLow;

    Range(ControlP5 controlP5, String name, float min, float max, float low, float high, int x, int y, int w, int h) {
        super(controlP5, name, x, y, w, h);
        this.min = min;
        this.max = max;
        this.low = low;
        this.high = high;
    }

    /** A press takes the nearer handle; dragging moves it, never past the other one. */
    void mouse(int mouseX, boolean pressed) {
        float value = valueAt(mouseX, min, max);
        if (pressed) {
            movingLow = Math.abs(value - low) <= Math.abs(value - high);
        }
        // Unlike controlP5's Range, a drag between the handles never moves both.
        if (movingLow) {
            low = Math.min(value, high);
        } else {
            high = Math.max(value, low);
        }
        controlP5.send(new ControlEvent(this, low, high));
    }

    void draw(Graphics g) {
        drawBar(g, min, max, low, high, String.format("%.2f - %.2f", low, high));
    }
}
