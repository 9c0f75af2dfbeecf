/* A small replacement for the controlP5 GUI library: a bar that sets one value from min to max. */
package controlP5;

import java.awt.Graphics;

public class Slider extends Controller {
    final float min, max;
    float value;

    Slider(ControlP5 controlP5, String name, float min, float max, float value, int x, int y, int w, int h) {
        super(controlP5, name, x, y, w, h);
        this.min = min;
        this.max = max;
        this.value = value;
    }

    void mouse(int mouseX, boolean pressed) {
        value = valueAt(mouseX, min, max);
        controlP5.send(new ControlEvent(this, value));
    }

    void draw(Graphics g) {
        drawBar(g, min, max, min, value, String.format("%.2f", value));
    }
}
