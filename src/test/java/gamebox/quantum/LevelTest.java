/*
 * Checks all 120 level definitions: each parses into five cores of types 0 to 4 and a non-empty
 * quantum motion, and each is loaded on a real GameSurface, where one update must move every
 * electron off its start angle. Two QuantumParticle checks then show that a lap ending over the
 * gun keeps the particle on screen until it has passed, while one ending elsewhere leaves at once
 * and the motion's next entry takes over.
 */
package gamebox.quantum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {

    @Test
    @SuppressWarnings("unchecked")
    public void everyLevelLoadsWithItsFiveCoresAndMotionsAndItsElectronsMove() throws Exception {
        GameSurface surface = BitmapHolder.surfaceOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        int count = new Level().LevelStr.length;
        assertEquals(120, count);
        for (int i = 0; i < count; i++) {
            Level level = new Level(i);
            assertEquals("level " + (i + 1), 5, level.cores.size());
            for (int type = 0; type < 5; type++) {
                assertEquals("level " + (i + 1), type, level.cores.get(type).coreType);
            }
            assertFalse("level " + (i + 1), new QMotion(level.quantumDir).QParticles.isEmpty());

            // Played as the game does: loaded, then one update as GameThread calls it.
            BitmapHolder.field("LevelIndex").set(surface, i);
            surface.LoadLevel(true);
            surface.update();
            for (Electron electron : (List<Electron>) BitmapHolder.field("ElectronList").get(surface)) {
                // After one update each electron's angle must differ from its start by more than
                // 0.001, so no level has an electron that does not move.
                assertNotEquals("level " + (i + 1), electron.startPoint, electron.GetAngleW(), 0.001);
            }
        }
        Level level80 = new Level(79);
        assertEquals(2, level80.moto2.V.size());
        assertTrue(level80.moto3.V.isEmpty());
    }

    private static QuantumParticle particleEndingItsLapAt(float startAngle) {
        QMotion motion = new QMotion("1:4.0:" + startAngle + ":1#2:4.0:0:1");
        // No image and fifteen empty frames, enough to build the particle; update() is the only
        // thing these tests call on it.
        return new QuantumParticle(null, new Bitmap[15], new Metrics(960, 160), 4, 2, motion);
    }

    @Test
    public void aLapEndingOverTheGunKeepsTheParticleOnScreenUntilItHasPassedThenTheNextEntryComesIn() {
        // Four degrees an update: the lap ends 90 updates in, at 262 degrees, over the gun.
        QuantumParticle overGun = particleEndingItsLapAt(262);
        for (int i = 0; i < 96; i++) {
            overGun.update();
        }
        assertTrue(overGun.isQOnScreen);
        // 262 + 96 × 4 = 646, which is 286 after a full turn: past the gun, yet one more update is
        // needed before the particle leaves.
        assertEquals(286, overGun.GetAngleW(), 0.001);
        overGun.update();
        assertFalse(overGun.isQOnScreen);

        QuantumParticle elsewhere = particleEndingItsLapAt(100);
        for (int i = 0; i < 90; i++) {
            elsewhere.update();
        }
        // 90 updates of 4 degrees complete the 360 degree lap; at 100 degrees it is not over the
        // gun, so it leaves at once and the second entry's type 2 is in place.
        assertFalse(elsewhere.isQOnScreen);
        assertEquals(2, elsewhere.qType);
    }
}
