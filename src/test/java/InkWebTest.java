/*
 * Starts the InkWeb sketch through its main(), finds the running instance among the open frames,
 * and points its sketchPath at a fresh temporary folder so that saved images land in that folder's
 * data directory. Tests then send synthesized mouse and key events straight to the sketch or its
 * settings window and wait on frameCount until the animation thread has drawn the result. Results
 * are checked by reading pixels back with get() and by listing the saved PNG files. Tests that
 * call drawing methods directly first stop the loop with noLoop() so that the animation thread
 * does not change state under them.
 */
import static java.awt.event.KeyEvent.KEY_PRESSED;
import static java.awt.event.KeyEvent.KEY_RELEASED;
import static java.awt.event.MouseEvent.BUTTON1;
import static java.awt.event.MouseEvent.BUTTON3;
import static java.awt.event.MouseEvent.MOUSE_DRAGGED;
import static java.awt.event.MouseEvent.MOUSE_MOVED;
import static java.awt.event.MouseEvent.MOUSE_PRESSED;
import static java.awt.event.MouseEvent.MOUSE_RELEASED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Starts InkWeb through its main() under a display (xvfb-run) and drives it with AWT events. */
public class InkWebTest {
    /**
     * Each test gets a new, empty folder, so saved files from one test never affect the file
     * counts of another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Not built here: main() creates its own instance, which start() finds among the open frames.
     */
    InkWeb sketch;

    static { // loads MouseEvent's class before any window opens: loaded later, off the event
        // thread, it can deadlock with AWT's own thread
        MouseEvent.getMouseModifiersText(0);
    }

    @Before
    public void start() throws Exception {
        InkWeb.main(new String[0]);
        // main() returns before the sketch has drawn, so this polls every 20 ms until a
        // displayable frame holds an InkWeb as its first component and that sketch has finished at
        // least two frames.
        while (sketch == null || sketch.frameCount < 2) {
            Thread.sleep(20);
            for (Frame frame : Frame.getFrames()) {
                if (frame.isDisplayable() && frame.getComponent(0) instanceof InkWeb) sketch = (InkWeb) frame.getComponent(0);
            }
        }
        // Set only after startup, so that every save made by the tests goes under the temporary
        // folder.
        sketch.sketchPath = folder.getRoot().getPath();
    }

    @After
    public void close() {
        // The unsaved flag is cleared before the sketch is told to finish.
        sketch.changedSinceLastSave = false;
        sketch.finished = true;
        // Two windows are closed: the drawing's frame, and the settings Frame that is the parent
        // of controlWindow.
        sketch.frame.dispose();
        ((Frame) sketch.controlWindow.getParent()).dispose();
    }

    /**
     * Blocks until the sketch has drawn count more frames, polling every 2 ms; a count of 0
     * returns at once.
     */
    void frames(int count) throws InterruptedException {
        int end = sketch.frameCount + count;
        while (sketch.frameCount < end) Thread.sleep(2);
    }

    void mouse(Component target, int id, int button, int x, int y) {
        // dispatchEvent delivers the event synchronously on the calling thread, bypassing the
        // system event queue; modifiers are 0 and the click count is 1.
        target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), 0, x, y, 1, false, button));
    }

    /** Rests the mouse on the first point, then drags through the others, a few pixels a frame. */
    void drag(int button, int... xy) throws InterruptedException {
        mouse(sketch, MOUSE_MOVED, 0, xy[0], xy[1]);
        // Twenty idle frames at the start point before the press, so the sketch's view of the
        // mouse has settled there.
        frames(20);
        mouse(sketch, MOUSE_PRESSED, button, xy[0], xy[1]);
        // Every pair after the first ends a segment, walked in 20 integer steps; from (100, 100)
        // to (300, 100) each step adds 10 in x, and step 20 lands exactly on 300.
        for (int i = 2; i < xy.length; i += 2) {
            for (int step = 1; step <= 20; step++) {
                mouse(sketch, MOUSE_DRAGGED, button, xy[i - 2] + (xy[i] - xy[i - 2]) * step / 20,
                        xy[i - 1] + (xy[i + 1] - xy[i - 1]) * step / 20);
                frames(1);
            }
        }
        frames(20);
        // The release carries button 0, whichever button was pressed.
        mouse(sketch, MOUSE_RELEASED, 0, xy[xy.length - 2], xy[xy.length - 1]);
        frames(2);
    }

    void key(char key) throws InterruptedException {
        // Only the character identifies the key, since the key code is VK_UNDEFINED; 'q' and 'Q'
        // therefore arrive as different keys.
        sketch.dispatchEvent(new KeyEvent(sketch, KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, key));
        sketch.dispatchEvent(new KeyEvent(sketch, KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, key));
        frames(2);
    }

    /** How many pixels in the box are darker than the given grey, 255 counting all that are not white. */
    int inked(int x1, int y1, int x2, int y2, int below) {
        // The box includes x1 and y1 but excludes x2 and y2. The low byte is the blue channel,
        // which equals the level for grey pixels. With below 64 only dark ink counts, and with 255
        // any pixel that is not pure white counts.
        int count = 0;
        for (int x = x1; x < x2; x++) {
            for (int y = y1; y < y2; y++) {
                if ((sketch.get(x, y) & 0xFF) < below) count++;
            }
        }
        return count;
    }

    String[] saved() {
        String[] names = new File(folder.getRoot(), "data").list();
        // list() gives null while no data folder exists, and that case counts as no saved files.
        if (names == null) return new String[0];
        // The numbers are zero-padded to four digits, so sorting the names puts them in number
        // order.
        java.util.Arrays.sort(names);
        return names;
    }

    String today(int number) {
        // today(2), for example, ends in "-0002.png"; InkWeb's own date helpers are used so that
        // the date part matches the sketch's names.
        return String.format("InkWeb-%d-%02d-%02d-%04d.png", InkWeb.year(), InkWeb.month(), InkWeb.day(), number);
    }

    @Test
    public void startOpensTheDrawingAndTheSettingsWindow() {
        assertEquals(700, sketch.width);
        assertEquals(700, sketch.height);
        assertTrue(sketch.frame.isResizable());
        assertEquals(0, inked(0, 0, 700, 700, 255));
        Frame settings = (Frame) sketch.controlWindow.getParent();
        assertEquals("InkWeb Settings", settings.getTitle());
        assertTrue(settings.isShowing());
        BufferedImage window = new BufferedImage(330, 180, BufferedImage.TYPE_INT_RGB);
        sketch.controlWindow.paint(window.getGraphics());
        for (int y : new int[] {15, 37, 59, 81, 125, 145}) { // four labels, then the hotkey text
            int dark = 0;
            for (int x = 20; x < 330; x++) {
                for (int row = y; row < y + 14; row++) {
                    // In the four label rows only x above 225 counts, the area right of the bars
                    // where the names are drawn; the hotkey rows below y 100 count across their
                    // whole width. Dark means a blue value below 128.
                    if (x > 225 || y > 100) dark += (window.getRGB(x, row) & 0xFF) < 128 ? 1 : 0;
                }
            }
            assertTrue("nothing drawn at y " + y, dark > 20);
        }
    }

    @Test
    public void leftDragDrawsInkAndOtherButtonsDoNot() throws InterruptedException {
        // A right-button drag must leave the whole canvas white, and only then is the same path
        // drawn with the left button.
        drag(BUTTON3, 100, 100, 300, 100);
        assertEquals(0, inked(0, 0, 700, 700, 255));
        drag(BUTTON1, 100, 100, 300, 100);
        assertTrue(inked(200, 95, 201, 105, 64) > 0);
    }

    @Test
    public void drawingWebsNewPointsToNearbyEarlierOnes() throws InterruptedException {
        drag(BUTTON1, 100, 100, 150, 300, 200, 100);
        // This box lies between the two arms of the V, so ink there can only come from webs.
        assertTrue(inked(140, 140, 160, 200, 255) > 0); // between the arms, away from the ink
    }

    @Test
    public void settingsControlsReachTheSketch() {
        Component window = sketch.controlWindow;
        // Each press sets a control's value from its x position; the expected values depend on the
        // ranges InkWeb gives the controls.
        mouse(window, MOUSE_PRESSED, BUTTON1, 220, 40);
        assertEquals(100, sketch.webOpacity, 0.01);
        mouse(window, MOUSE_PRESSED, BUTTON1, 20, 62);
        assertEquals(1, sketch.webDensity);
        mouse(window, MOUSE_PRESSED, BUTTON1, 120, 84);
        assertEquals(505, sketch.maxWebLength, 0.01);
        mouse(window, MOUSE_PRESSED, BUTTON1, 40, 20); // the low handle is nearer
        // Dragging to x 0 takes the low handle to the bottom of its range.
        mouse(window, MOUSE_DRAGGED, BUTTON1, 0, 20);
        assertEquals(0, sketch.minStroke, 0.01);
        // This press is nearer the high handle, so only the maximum changes and the minimum stays
        // at 0.
        mouse(window, MOUSE_PRESSED, BUTTON1, 200, 20);
        assertEquals(8.1, sketch.maxStroke, 0.01);
        assertEquals(0, sketch.minStroke, 0.01);
    }

    @Test
    public void hotkeysToggleInkAndWebsAndForgetPoints() throws InterruptedException {
        drag(BUTTON1, 100, 100, 300, 100);
        key('f');
        assertTrue(sketch.listOfPoints.isEmpty());
        // After 'q' and 'W', a drag leaves the lower canvas blank; after 'Q', a drag inks again.
        key('q');
        key('W');
        drag(BUTTON1, 100, 300, 150, 500, 200, 300);
        assertEquals(0, inked(0, 200, 700, 700, 255));
        key('Q');
        drag(BUTTON1, 300, 300, 500, 300);
        assertTrue(inked(400, 295, 401, 305, 64) > 0);
    }

    @Test
    public void sSavesTheNextFreeNumberOnlyAfterChanges() throws Exception {
        File data = folder.newFolder("data");
        // Numbers 0 and 1 are taken. An 's' with nothing drawn must not add a file, and after
        // drawing, 'S' followed by 's' must add exactly one file, number 2.
        new File(data, today(0)).createNewFile();
        new File(data, today(1)).createNewFile();
        key('s');
        assertEquals(2, saved().length);
        drag(BUTTON1, 100, 100, 300, 100);
        key('S');
        key('s');
        assertArrayEquals(new String[] {today(0), today(1), today(2)}, saved());
        // The new file has content, so an image was actually written rather than only a name
        // reserved.
        assertTrue(new File(data, today(2)).length() > 0);
    }

    @Test
    public void spaceSavesAndClears() throws InterruptedException {
        drag(BUTTON1, 100, 100, 300, 100);
        key(' ');
        assertArrayEquals(new String[] {today(0)}, saved());
        assertEquals(0, inked(0, 0, 700, 700, 255));
        // After the clear nothing has changed, so a second space saves nothing.
        key(' ');
        assertEquals(1, saved().length);
    }

    @Test
    public void escapeSavesWhatWasDrawn() throws InterruptedException {
        drag(BUTTON1, 100, 100, 300, 100);
        System.setSecurityManager(new SecurityManager() { // PApplet's exit2 lets a refused System.exit pass
            public void checkPermission(Permission permission) {
                if (permission.getName().startsWith("exitVM")) throw new SecurityException();
            }
        });
        try {
            // The exit that follows is refused by the security manager, so the JVM keeps running,
            // and the join waits up to 5 s for the animation thread so that the save has finished
            // before the files are listed.
            sketch.dispatchEvent(new KeyEvent(sketch, KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, (char) 27));
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("Animation Thread")) thread.join(5000);
            }
        } finally {
            // Removed in finally, so that later tests run without the exit check.
            System.setSecurityManager(null);
        }
        assertArrayEquals(new String[] {today(0)}, saved());
    }

    @Test
    public void strokeWeightFollowsSpeedBetweenMinAndMax() {
        Point2D.Double start = new Point2D.Double(0, 0);
        // A step of 0 gives 3, a step of length 5 gives 2 and a step of 20 gives 1; with minStroke
        // raised to 2, a step of 10 is held at 2.
        assertEquals(3, sketch.calcStrokeWeight(start, start), 0.001);
        assertEquals(2, sketch.calcStrokeWeight(new Point2D.Double(3, 4), start), 0.001);
        assertEquals(1, sketch.calcStrokeWeight(new Point2D.Double(20, 0), start), 0.001);
        sketch.minStroke = 2;
        assertEquals(2, sketch.calcStrokeWeight(new Point2D.Double(10, 0), start), 0.001);
    }

    @Test
    public void smoothingWeighsNewerPointsMore() throws InterruptedException {
        // The pause lets the animation thread finish its current frame before the test works on
        // smoothing state directly.
        sketch.noLoop();
        Thread.sleep(100);
        sketch.smoothingBuffer.clear();
        sketch.smoothMouse(100, 200);
        // From an empty buffer a single point comes out at half its value, (50, 100).
        assertEquals(50, sketch.cX);
        assertEquals(100, sketch.cY);
        for (int i = 0; i < 20; i++) sketch.smoothMouse(100, 200);
        // After 21 identical calls the buffer holds 11 entries, and the output stays one short of
        // the point in each axis.
        assertEquals(11, sketch.smoothingBuffer.size());
        assertEquals(99, sketch.pX);
        assertEquals(199, sketch.cY);
        sketch.smoothMouse(300, 200);
        assertEquals(199, sketch.cX); // half of the newest, a quarter of the one before, ...
    }

    @Test
    public void websFollowLengthDensityAndOpacity() throws InterruptedException {
        sketch.noLoop();
        Thread.sleep(100);
        sketch.enableStroke = false;
        sketch.webOpacity = 100;
        web(25, 200, 100, 150, 100, 300, 100); // 50 px away is webbed, 100 px is past Web Length
        assertTrue((sketch.get(175, 100) & 0xFF) < 128);
        assertEquals(0, inked(210, 90, 300, 110, 255));
        web(24, 200, 200, 150, 200, 250, 200); // every second point
        assertTrue((sketch.get(175, 200) & 0xFF) < 128);
        assertEquals(0, inked(210, 190, 250, 210, 255));
        // At opacity 15 the web line is drawn as a mid grey, lighter than 128 but not white.
        sketch.webOpacity = 15;
        web(25, 200, 300, 150, 300);
        int grey = sketch.get(175, 300) & 0xFF;
        assertTrue(grey > 128 && grey < 250);
        web(25, 200, 300);
        assertEquals(2, sketch.listOfPoints.size()); // the same spot again adds no point
    }

    /** Webs a new point at (x, y) to fresh earlier points, at the given Web Density. */
    void web(int density, int x, int y, int... earlier) {
        // The list is replaced only when earlier points are given; web(25, 200, 300) keeps the
        // list and adds the point again.
        if (earlier.length > 0) sketch.forgetPoints();
        for (int i = 0; i < earlier.length; i += 2) sketch.listOfPoints.add(new Point2D.Double(earlier[i], earlier[i + 1]));
        sketch.webDensity = density;
        sketch.cX = x;
        sketch.cY = y;
        // drawLines reads the new point from cX and cY and the earlier ones from listOfPoints, so
        // no mouse events are needed.
        sketch.drawLines();
    }
}
