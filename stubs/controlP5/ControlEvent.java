/* A small replacement for the controlP5 GUI library: the change of one control's value. */
package controlP5;

public class ControlEvent {
    final Controller controller;
    final float[] values;

    ControlEvent(Controller controller, float... values) {
        this.controller = controller;
        this.values = values;
    }

    public Controller controller() {
        return controller;
    }

    public float value() {
        return values[0];
    }

    public float[] arrayValue() {
        return values;
    }
}
