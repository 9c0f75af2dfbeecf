/* A small replacement for the controlP5 GUI library: a separate window that shows its controls
 * and lets the mouse set their values. */
package controlP5;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Canvas;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlWindow extends Canvas {
    final Frame frame;
    final List<Controller> controllers = new CopyOnWriteArrayList<Controller>();
    Controller active;

    ControlWindow(String name, int x, int y, int w, int h) {
        setSize(w, h);
        frame = new Frame(name);
        frame.add(this);
        frame.pack();
        frame.setLocation(x, y);
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                active = null;
                for (Controller controller : controllers) {
                    if (controller.contains(e.getX(), e.getY())) active = controller;
                }
                change(e, true);
            }

            public void mouseDragged(MouseEvent e) {
                change(e, false);
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        frame.setVisible(true);
    }

    void change(MouseEvent e, boolean pressed) {
        if (active == null) return;
        active.mouse(e.getX(), pressed);
        repaint();
    }

    /** Mouse coordinates are never drawn here, so there is nothing to hide. */
    public void hideCoordinates() {
    }

    public void setBackground(int colour) {
        setBackground(new Color(colour));
    }

    public void setTitle(String title) {
        frame.setTitle(title);
    }

    public void paint(Graphics g) {
        for (Controller controller : controllers) controller.draw(g);
    }
}
