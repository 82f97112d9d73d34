/*
 * Moves a dot around the core on one of four orbit circles, driven by a Motion whose segments give
 * a per-update angle step V and a travel length W. draw paints a filled circle of radius refR
 * times electronSize at the position update last computed.
 */
package gamebox.quantum;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Electron extends GameObject {
    private int elUsing = 0;
    double teta = 0;
    int mIdx = 0;
    public static final float VELOCITY = 0.1f;
    public int electronSize = 4;
    int counter = 0;
    double qumteta = 0;
    float startPoint;
    int orbital;
    Motion motion;
    private Bitmap[] electronImages;
    private Bitmap[] selectronImages;
    private long lastDrawNanoTime = -1;
    private GameSurface gameSurface;
    private Metrics metric;
    private double rteta;
    private double offx = 0;
    private double offy = 0;
    Paint cpaint;

    public Electron(GameSurface GameSurface, Paint ppaint, Metrics pmetric, float pstartPoint, int porbital, int pelectronSize, Motion pmotion) {
        super(null, 1, 1, 0, 0);
        gameSurface = GameSurface;
        cpaint = ppaint;
        metric = pmetric;
        startPoint = pstartPoint;
        orbital = porbital;
        teta = startPoint;
        motion = pmotion;
        electronSize = pelectronSize;
    }

    public void updateSize() {
    }

    public void update() {
        // teta takes the signed step while qumteta sums its magnitude, so a segment ends after W
        // degrees in either direction; for example, V -2 with W 90 runs 45 updates. Motion needs
        // at least one segment.
        teta += motion.V.get(mIdx);
        qumteta += Math.abs(motion.V.get(mIdx));
        if (qumteta >= motion.W.get(mIdx)) {
            mIdx++;
            if (mIdx >= motion.V.size()) {
                mIdx = 0;
            }
            qumteta = 0;
        }

        // One wrap each way keeps teta in [0, 360) as long as a step is under 360.
        if (teta < 0) {
            teta += 360;
        }

        if (teta >= 360) {
            teta = teta - 360;
        }

        rteta = teta * Math.PI / 180;

        double R = 0;

        // An orbital outside 1 to 4 keeps R at 0, placing the dot on the core center.
        switch (orbital) {
            case 1:
                R = metric.geto1R();
                break;
            case 2:
                R = metric.geto2R();
                break;
            case 3:
                R = metric.geto3R();
                break;
            case 4:
                R = metric.geto4R();
                break;

            default:
                break;

        }

        // Canvas y grows downward, so a rising teta moves the dot clockwise on screen.
        double sx = metric.getcoreX() + Math.cos(rteta) * R;
        double sy = metric.getcoreY() + Math.sin(rteta) * R;

        x = (int) sx;
        y = (int) sy;

    }

    public void draw(Canvas canvas) {
        canvas.drawCircle(x, y, metric.getrefR() * electronSize, cpaint);
    }

    public double GetMX() {
        return x;
    }

    public double GetMY() {
        return y;
    }

    public double GetOffX() {
        return offx;
    }

    public double GetOffY() {
        return offy;
    }

    public int GetOrbital() {
        return orbital;
    }

    public double GetAngleW() {
        return teta;
    }

    public double GetAngleR() {
        return rteta;
    }
}
