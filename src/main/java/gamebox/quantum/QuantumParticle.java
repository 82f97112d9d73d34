/*
 * Runs one particle that rides an orbit and works through the entries of a QMotion in turn. Each
 * entry is flown for one lap on screen; then the particle hides for a random stretch, and the next
 * entry starts from angle 0. SetDisable retires the current entry by setting its isQDisabled flag,
 * and once every entry is retired, update and draw do nothing. update computes the drawing
 * position, and draw paints a cached square bitmap chosen by the current entry's type.
 */
package gamebox.quantum;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Random;

public class QuantumParticle extends GameObject {

    private int qUsing = 0;
    double teta = 0;
    int mIdx = 0;
    int quantumSize = 2;
    public static final float VELOCITY = 0.1f;
    int counter = 0;
    double qumteta = 0;
    private Bitmap[] quantumImages;
    private long lastDrawNanoTime = -1;
    int orbital;
    QMotion motion;
    private GameSurface gameSurface;
    private Metrics metric;
    int quantumdim;
    public int qIndex = 0;
    public int qType = 0;
    public boolean isQOnScreen = true;
    public boolean isallQShooted = false;

    public float freeSpaceAngle = 0;
    public float freeSpaceMax = 400;

    public QuantumParticle(GameSurface GameSurface, Bitmap[] images, Metrics pmetric, int porbital, int pquantumSize, QMotion pmotion) {
        super(images[0], 1, 1, 0, 0);
        gameSurface = GameSurface;
        metric = pmetric;
        motion = pmotion;
        orbital = porbital;
        // The first lap starts at entry 0's angle with qumteta equal to it, so it lasts exactly
        // 360 degrees; later laps start from 0 and last 360 plus the entry's angle.
        teta = motion.QParticles.get(qIndex).sAngle;
        qType = motion.QParticles.get(qIndex).qType;
        isallQShooted = false;
        qumteta = teta;
        motion = pmotion;
        quantumSize = pquantumSize;
        quantumImages = images;
        // Side of the square bitmap in pixels; with refR 5 and size 2 it is 20.
        quantumdim = (int) (2 * metric.getrefR() * quantumSize);
    }

    public Bitmap getCurrentQuantumBitmap() {
        return quantumImages[qType];
    }

    int oldqType = -1;
    Bitmap sbitmap;

    public void update() {
        if (!isallQShooted) {
            if (!isQOnScreen) {
                // While hidden, freeSpaceAngle grows by the current speed's magnitude until it
                // reaches freeSpaceMax, which is 400 only until the first reroll.
                freeSpaceAngle += Math.abs(motion.QParticles.get(qIndex).speed);
                if (freeSpaceAngle >= freeSpaceMax) {
                    isQOnScreen = true;
                }
            }

            if (isQOnScreen) {
                // Speeds are taken as magnitudes, so the particle only moves with rising angle,
                // clockwise on screen.
                teta += Math.abs(motion.QParticles.get(qIndex).speed);
                qumteta += Math.abs(motion.QParticles.get(qIndex).speed);
                if (qumteta >= 360 + motion.QParticles.get(qIndex).sAngle) {
                    boolean isOnGun = false;

                    // A lap ending with teta strictly between 250 and 290 (over the gun) is held
                    // open and checked again next update.
                    if (teta > 250 && teta < 290) {
                        isOnGun = true;
                    }

                    // The current entry's angle is rerolled before moving on, so its next lap has
                    // a different length.
                    if (!isOnGun) {
                        motion.QParticles.get(qIndex).changeSAngle();
                        isQOnScreen = false;
                        freeSpaceAngle = 0;
                        teta = 0;
                        qumteta = 0;

                        // The next entry comes in; the loop skips disabled entries but stops at
                        // the last index, even if that entry is disabled.
                        if (qIndex >= motion.QParticles.size() - 1) {
                            qIndex = 0;
                        } else {
                            qIndex++;
                        }

                        while (motion.QParticles.get(qIndex).isQDisabled) {
                            qIndex++;
                            if (qIndex >= motion.QParticles.size() - 1) {
                                break;
                            }
                        }
                        qType = motion.QParticles.get(qIndex).qType;

                        Random rnd = new Random();
                        // The pause length is a whole number from 300 to 899.
                        freeSpaceMax = rnd.nextInt(600) + 300;
                    }
                }

                if (isQOnScreen) {

                    // A disabled current entry keeps its last position.
                    if (motion.QParticles.get(qIndex).isQDisabled == false) {

                        if (teta < 0) {
                            teta += 360;
                        }

                        if (teta >= 360) {
                            teta = teta - 360;
                        }

                        double rteta = teta * Math.PI / 180;

                        double R = 0;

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

                        double offx = (metric.getrefR() * quantumSize) * Math.cos(rteta);
                        double offy = (metric.getrefR() * quantumSize) * Math.sin(rteta);

                        double sx = metric.getcoreX() + Math.cos(rteta) * R;
                        double sy = metric.getcoreY() + Math.sin(rteta) * R;

                        // Every branch works out to x = sx - |offx| and y = sy - |offy|, shifting
                        // the bitmap's top-left corner up and left by at most refR*quantumSize on
                        // each axis.
                        if (rteta >= 0 && rteta < Math.PI / 2) {
                            x = (int) (sx - offx);
                            y = (int) (sy - offy);
                        } else if (rteta >= Math.PI / 2 && rteta < Math.PI) {
                            x = (int) (sx + offx);
                            y = (int) (sy - offy);
                        } else if (rteta >= Math.PI && rteta < 3 * Math.PI / 2) {
                            x = (int) (sx + offx);
                            y = (int) (sy + offy);
                        } else if (rteta >= 3 * Math.PI / 2 && rteta < 2 * Math.PI) {
                            x = (int) (sx - offx);
                            y = (int) (sy + offy);
                        }
                    }
                }
            }
        }
    }

    public void SetDisable() {

        motion.QParticles.get(qIndex).changeSAngle();
        isQOnScreen = false;
        freeSpaceAngle = 0;
        teta = 0;
        qumteta = 0;

        // The flag lives on the QMotion entry itself, not on this particle.
        motion.QParticles.get(qIndex).isQDisabled = true;

        // Wrapping happens only from the last index; otherwise the loop below moves past the
        // now-disabled current entry.
        if (qIndex >= motion.QParticles.size() - 1) {
            qIndex = 0;
        }


        while (motion.QParticles.get(qIndex).isQDisabled) {
            qIndex++;
            if (qIndex >= motion.QParticles.size() - 1) {
                break;
            }
        }


        boolean allQShooted = true;
        for (QParticle quantum : motion.QParticles) {
            if (!quantum.isQDisabled) {
                allQShooted = false;
                break;
            }
        }

        // Once set, isallQShooted makes update and draw do nothing.
        if (allQShooted) {
            isallQShooted = true;
        }

        // This guard is needed when the loop runs past the end: with one entry, qIndex goes from 0
        // to 1 and breaks, so qType is left unchanged.
        if (motion.QParticles.size() > qIndex) {
            qType = motion.QParticles.get(qIndex).qType;
        }

        Random rnd = new Random();
        freeSpaceMax = rnd.nextInt(600) + 300;
    }


    public void draw(Canvas canvas) {

        if (isQOnScreen) {
            if (motion.QParticles.get(qIndex).isQDisabled == false) {

                if (!isallQShooted) {

                    // Rescales only when the type changes; oldqType starts at -1 so the first draw
                    // builds the bitmap.
                    if (qType != oldqType) {
                        sbitmap = Bitmap.createScaledBitmap(getCurrentQuantumBitmap(), quantumdim, quantumdim, true);
                    }
                    oldqType = qType;
                    canvas.drawBitmap(sbitmap, x, y, null);
                }
            }
        }
    }

    public int GetOrbital() {
        return orbital;
    }

    public boolean GetIsOnScreen() {
        return isQOnScreen;
    }

    public double GetAngleW() {
        return teta;
    }
}
