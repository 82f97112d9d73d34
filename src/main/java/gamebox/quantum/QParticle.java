/*
 * Holds one entry parsed from 'type:speed:angle:position', such as '2:1.5:90:0'. changeSAngle
 * replaces the angle with a random whole degree from 0 to 359 and returns it.
 */
package gamebox.quantum;

import java.util.Random;

public class QParticle {

    public int qType;
    public Double speed;
    public Float sAngle;
    public int sposs;
    public boolean isQDisabled;

    public QParticle(String movement) {
        String[] quantumparts = movement.split(":");

        qType = Integer.parseInt(quantumparts[0]);
        speed = Double.parseDouble(quantumparts[1]);
        sAngle = Float.parseFloat(quantumparts[2]);
        sposs = Integer.parseInt(quantumparts[3]);
        isQDisabled = false;
    }

    public float changeSAngle() {
        Random rnd = new Random();
        sAngle = (float) rnd.nextInt(360);
        return sAngle;
    }
}
