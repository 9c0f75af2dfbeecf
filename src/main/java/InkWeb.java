import controlP5.ControlEvent;
import controlP5.ControlP5;
import controlP5.ControlWindow;
import controlP5.Range;
import controlP5.Slider;
import controlP5.Textarea;

import java.awt.geom.Point2D;
import java.io.File;
import java.text.DecimalFormat;
import java.util.LinkedList;

import processing.core.PApplet;

public class InkWeb extends PApplet{

    //// CONFIGURATION SETTINGS /////////////

    double  MAX_STROKE = 3,         // Default max stroke thickness
            MIN_STROKE = 1;         // Default min stroke thickness
    int     WEB_DENSITY = 5 ;       // Web density, higher is denser 1-25
    double  MAX_WEB_LENGTH = 90.0,  // Max length of a 'web', anything longer doesn't get drawn.
            WEB_OPACITY = 15.0;     // Opacity of a 'web', lower is more transparent 0-100


    ///// THE REST /////////////////////////

    int lineColor;
    double maxStroke, minStroke;
    int webDensity;
    double maxWebLength, webOpacity;
    boolean mouseIsDown;
    int cX, cY, pX, pY, offset;
    int numSaves=0;
    boolean changedSinceLastSave, enableStroke, enableWebs;

    LinkedList<Point2D.Double> listOfPoints;
    LinkedList<Point2D.Double> smoothingBuffer;

    ControlP5 controlP5;
    ControlWindow controlWindow;


    public void setup() {
        size(700, 700);
        frame.setResizable(true);
        smooth();
        colorMode(RGB,100);
        background(100);

        cursor(CROSS);
        strokeJoin(ROUND);
        strokeCap(ROUND);
        rectMode(CENTER);

        enableStroke=true;
        enableWebs=true;

        // clearBoard creates listOfPoints, so it must run before draw first uses that list.
        clearBoard();
        setupControllers();

        //list to smooth mouse input with
        smoothingBuffer = new LinkedList<Point2D.Double>();
    }

    public void clearBoard() {
        background(100);            // Clear background to white
        changedSinceLastSave = false;   // User has yet to make a change
        forgetPoints();                 // fresh list of points to form webs with
    }

    /**
     * Dropping the list means new strokes no longer web back to earlier ones. Lines already drawn
     * stay on screen.
     */
    public void forgetPoints() {
        listOfPoints = new LinkedList<Point2D.Double>();    // New list = no more webs to old points
        offset = 0; // Set offset to 0
    }

    public void setupControllers() {
        /* Setup the controller window */
        maxStroke = MAX_STROKE;
        minStroke = MIN_STROKE;
        webDensity = WEB_DENSITY;
        maxWebLength = MAX_WEB_LENGTH;
        webOpacity = WEB_OPACITY;

        controlP5 = new ControlP5(this);

        //making a window
        controlWindow = controlP5.addControlWindow("controlP5window",100,100,330,180);
        controlWindow.hideCoordinates();
        controlWindow.setBackground(color(100));
        controlWindow.setTitle("InkWeb Settings");

        // CONTROLS
        int controllerYPos = 15;
        int controllerYSpacing = 22;

        // The initial handle positions come from the configuration constants, matching the values
        // copied into the working fields above.
        Range thicknessController = controlP5.addRange("Ink Thickness", 0, 9, (float) MIN_STROKE, (float) MAX_STROKE,
                20, controllerYPos, 200, 14);
        thicknessController.setColorLabel(0);
        thicknessController.moveTo(controlWindow);

        Slider webOpacityController = controlP5.addSlider("Web Opacity", 0, 100, (float)WEB_OPACITY,
                20, controllerYPos + controllerYSpacing*1, 200, 14);
        webOpacityController.setColorLabel(0);
        webOpacityController.moveTo(controlWindow);

        Slider webDensityController = controlP5.addSlider("Web Density", 1, 25, WEB_DENSITY,
                20, controllerYPos + controllerYSpacing*2, 200, 14);
        webDensityController.setColorLabel(0);
        webDensityController.moveTo(controlWindow);

        Slider webLengthController = controlP5.addSlider("Web Length", 10, 1000, (float)MAX_WEB_LENGTH,
                20, controllerYPos + controllerYSpacing*3, 200, 14);
        webLengthController.setColorLabel(0);
        webLengthController.moveTo(controlWindow);

        //Text Area
        Textarea hotkeyInfoText = controlP5.addTextarea("Hotkey Info", "Spacebar: Save & clear   S: Save                        Q: Toggle Ink   W: Toggle Webs   F: Forget web points                                                            InkWeb v0.8 by jane doe. http://inkweb.example/code",
                20, controllerYPos+controllerYSpacing*5, 280, 40);
        hotkeyInfoText.moveTo(controlWindow);
        hotkeyInfoText.setColor(0);
    }

    public void draw() {
        // Grab available mouse position, send it through the smoothing method
        smoothMouse(mouseX, mouseY);

        if (mouseIsDown) drawLines();

        // Moving the offset forward by 4 or 5 each frame changes which stored points pass the
        // modulo test, so webs spread across the list instead of always hitting the same indices.
        offset = offset + (int)random(4,6);
    }



    public void drawLines() {
        /* Called whenever the mouse is down */

        Point2D.Double newPoint = new Point2D.Double(cX, cY); // make a point at mouse position
        Point2D.Double lastPoint = new Point2D.Double(pX, pY); // last position

        // Point2D.Double compares by coordinates, so returning to an exact spot adds no second
        // entry and draws no new webs. The ink line below is still drawn.
        if (listOfPoints.indexOf(newPoint) == -1) {  // If point is not already in the stack
            if (enableWebs) { //WEBS
                // draw cobweb lines back to other points in stack
                for (int i=0; i<listOfPoints.size(); i++){
                    // The divisor runs from 25 down to 1 as the density slider goes from 1 to 25.
                    // It stays above zero only while webDensity is at most 25. At density 25
                    // every nearby point gets a web line.
                    if ( (i+offset)%(26-webDensity) == 0
                            && newPoint.distance(listOfPoints.get(i)) < maxWebLength ){
                        stroke(0, 0, 0, (float)webOpacity);
                        strokeWeight(1);
                        line((int)newPoint.getX(), (int)newPoint.getY(),
                                (int) listOfPoints.get(i).getX(), (int)listOfPoints.get(i).getY());
                    }
                }
            }
            // add the new point to the list of used points.
            listOfPoints.add(newPoint);
        }

        if (enableStroke) { // INK LINE
            // Draw black line
            stroke(0);
            strokeWeight(calcStrokeWeight(newPoint, lastPoint));
            line((int)newPoint.getX(), (int)newPoint.getY(),
                    (int) lastPoint.getX(), (int)lastPoint.getY());
        }


        // set changedSinceLastSave because the user has done something.
        changedSinceLastSave = true;
    }


    /**
     * Faster strokes give thinner ink. With max 3 and min 1, a move of 5 px gives 3 - 1 = 2. A
     * move of 20 px gives 4, which is capped to 3, then 3 - 3 = 0, which is raised to the minimum
     * of 1.
     */
    public float calcStrokeWeight(Point2D.Double newPoint, Point2D.Double lastPoint) {
        double strokeV;

        strokeV = newPoint.distance(lastPoint) / 5;

        //cap max stroke weight
        if (strokeV > maxStroke) {
            strokeV = maxStroke;
        }
        strokeV = maxStroke - strokeV;

        //cap min stroke weight
        if (strokeV < minStroke) {
            strokeV = minStroke;
        }

        return (float) strokeV;
    }



    public void keyReleased() {

        if (key=='q' || key=='Q') {
            // Toggle black ink
            enableStroke = !enableStroke;

        } else if (key=='w' || key=='W') {
            // Toggle webs
            enableWebs = !enableWebs;
        }
    }

    public void keyPressed() {
        if (key=='f' || key=='F') {
            //Forget points and webs
            forgetPoints();
        }

        // Spacebar always clears the board. It saves first only when something was drawn since the
        // last save.
        if (key==' ') {
            if (changedSinceLastSave == true) {
                // saving drawings to hd!
                save(dataPath(findNextFilename()));
            }

            //clear the existing drawings from the screen
            clearBoard();
            changedSinceLastSave = false;
        }

        if (key=='s' || key=='S') {
            // The flag is cleared only after a save, so pressing S again without drawing writes no
            // duplicate file.
            if (changedSinceLastSave == true) {
                // saving drawings to hd!
                save(dataPath(findNextFilename()));
                changedSinceLastSave = false;
            }
        }
    }

    public void mousePressed() {
        // Only the left button starts drawing. Releasing any button stops it.
        if (mouseButton == LEFT) {
            mouseIsDown = true;
        }
    }

    public void mouseDragged() {
    }

    public void mouseReleased() {

        mouseIsDown = false;
    }


    public void smoothMouse(int x, int y) {
        // keep the smoothing buffer short, newest point first
        if (smoothingBuffer.size() > 10) { smoothingBuffer.removeLast(); }
        smoothingBuffer.addFirst(new Point2D.Double(x, y));

        // calculate a new point position that is stupid easy. but it works okay.
        Point2D.Double newPoint = getFilteredPoint();

        // take current x and y and use them as the previous.
        pX = cX; pY = cY;
        // then use the new point as current.
        cX = (int)newPoint.getX(); cY = (int)newPoint.getY();

    }

    /**
     * Each older point counts half as much as the one before. The weights 1, 1/2, 1/4 and so on
     * add up to just under 2, so dividing the sum by 2 gives roughly an average once the buffer is
     * full. With 11 points the weights sum to about 1.999.
     */
    public Point2D.Double getFilteredPoint() {
        // weighted average of the buffered points, each older point counting half as much
        double factor = 1;
        double sum = 0;

        // x value
        for (int i=0; i< smoothingBuffer.size(); i++) {
            sum += smoothingBuffer.get(i).getX() * factor;
            factor = factor / 2;
        }
        double x = (sum / 2);

        // y value
        factor = 1; sum = 0;
        for (int i=0; i< smoothingBuffer.size(); i++) {
            sum +=  smoothingBuffer.get(i).getY() * factor;
            factor = factor / 2;
        }
        double y = (sum / 2);

        return new Point2D.Double(x,y);
    }

    public void controlEvent(ControlEvent theEvent) {
        // Each branch matches the label that was given to the controller in setupControllers.
        if (theEvent.controller().name()=="Ink Thickness") {
            // The Range reports its low handle first and its high handle second.
            minStroke = (theEvent.arrayValue()[0]);
            maxStroke = (theEvent.arrayValue()[1]);

        } else if (theEvent.controller().name()=="Web Density") {
            // The slider value is truncated to a whole number because it is used as part of a
            // modulo divisor.
            webDensity = (int)theEvent.value();

        } else if (theEvent.controller().name()=="Web Length") {
            maxWebLength = (theEvent.value());

        } else if (theEvent.controller().name()=="Web Opacity") {
            webOpacity = (theEvent.value());

        }

    }


    /**
     * Names follow InkWeb-year-MM-DD-NNNN.png in the data folder. The counter goes up from 0000
     * until no file with that name exists, so earlier saves from the same day are not overwritten.
     */
    public String findNextFilename() {
        /* Gets the next available filename for saving the current drawing as a png. */
        int number = 0;
        DecimalFormat twoDigits = new DecimalFormat("00");
        DecimalFormat fourDigits = new DecimalFormat("0000");

        String name = "InkWeb-" + year() +"-"+ twoDigits.format(month()) +"-"+ twoDigits.format(day()) +"-"+  fourDigits.format(number) +".png";
        File file = new File(dataPath(name));

        // while the file exists
        while (file.exists()) {
            number++;

            name = "InkWeb-" + year() +"-"+ twoDigits.format(month()) +"-"+ twoDigits.format(day()) +"-"+  fourDigits.format(number) +".png";
            file = new File(dataPath(name));
        }

        return name;
    }

    /**
     * Anything drawn since the last save is written out on shutdown.
     */
    public void stop() {
        if (changedSinceLastSave == true) {
            // saving drawings to hd!
            save(dataPath(findNextFilename()));
        }
    }

    public static void main(String args[]) { PApplet.main(new String[] { "--bgcolor=#FFFFFF", "InkWeb" }); }
}
