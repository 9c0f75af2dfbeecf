/* A small replacement for the controlP5 GUI library: what every control has, a name, a place
 * and size in its window, and a colour. */
package controlP5;

import java.awt.Color;
import java.awt.Graphics;

public abstract class Controller {
    final ControlP5 controlP5;
    final String name;
    final int x, y, w, h;
    int colour;

    Controller(ControlP5 controlP5, String name, int x, int y, int w, int h) {
        this.controlP5 = controlP5;
        this.name = name;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public String name() {
        return name;
    }

    public void setColorLabel(int colour) {
        this.colour = colour;
    }

    /**
     * Unlike controlP5, this never takes the control out of an earlier window, so a second call
     * lists it twice.
     */
    public void moveTo(ControlWindow window) {
        window.controllers.add(this);
        window.repaint();
    }

    boolean contains(int mouseX, int mouseY) {
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }

    /** The value that the mouse's x stands for on a bar from min to max. */
    float valueAt(int mouseX, float min, float max) {
        return min + (max - min) * Math.max(0, Math.min(1, (mouseX - x) / (float) w));
    }

    /** Draws the bar, its lighter part from one value to another, the values on it and the label beside it. */
    void drawBar(Graphics g, float min, float max, float from, float to, String text) {
        g.setColor(Color.DARK_GRAY);
        g.fillRect(x, y, w, h);
        g.setColor(Color.GRAY);
        int left = Math.round((from - min) / (max - min) * w), right = Math.round((to - min) / (max - min) * w);
        g.fillRect(x + left, y, right - left, h);
        g.setColor(Color.WHITE);
        g.drawString(text, x + 4, y + h - 3);
        g.setColor(new Color(colour));
        g.drawString(name, x + w + 6, y + h - 3);
    }

    void mouse(int mouseX, boolean pressed) {
    }

    abstract void draw(Graphics g);
}
