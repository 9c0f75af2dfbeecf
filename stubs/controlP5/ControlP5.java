/* A small replacement for the controlP5 GUI library, written from InkWeb's calls: adds the
 * settings window and its controls, and hands each change to the sketch's controlEvent. */
package controlP5;

import processing.core.PApplet;

public class ControlP5 {
    final PApplet parent;

    public ControlP5(PApplet parent) {
        this.parent = parent;
    }

    public ControlWindow addControlWindow(String name, int x, int y, int w, int h) {
        return new ControlWindow(name, x, y, w, h);
    }

    public Range addRange(String name, float min, float max, float low, float high, int x, int y, int w, int h) {
        return new Range(this, name, min, max, low, high, x, y, w, h);
    }

    public Slider addSlider(String name, float min, float max, float value, int x, int y, int w, int h) {
        return new Slider(this, name, min, max, value, x, y, w, h);
    }

    public Textarea addTextarea(String name, String text, int x, int y, int w, int h) {
        return new Textarea(this, name, text, x, y, w, h);
    }

    /** Calls the sketch's public controlEvent(ControlEvent), as the sketch's class can't be named here. */
    void send(ControlEvent event) {
        try {
            parent.getClass().getMethod("controlEvent", ControlEvent.class).invoke(parent, event);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
