package gamebox.quantum;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The start command, left out of the normal test run: mvn -q test -Dtest=Play -Dtaps="160,250;20,10".
 * It does the phone's part only: starts MainActivity, hands its GameSurface a surface, lets the
 * real GameThread run, reports the sounds loaded, sends each tap as a touch a moment apart and
 * saves the screen as target/play-N.png after the start (N = 0) and after each tap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    @Test
    public void play() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameSurface surface = BitmapHolder.surfaceOf(activity);
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        BitmapHolder holder = new BitmapHolder(size.x, size.y);
        holder.attach(surface);

        ShadowSoundPool sounds = shadowOf((SoundPool) BitmapHolder.field("soundPool").get(surface));
        sounds.notifyResourceLoaded(R.raw.background, true);
        sounds.notifyResourceLoaded(R.raw.explosion, true);
        sounds.notifyResourceLoaded(R.raw.electricity, true);

        Thread.sleep(1000);
        holder.save("target/play-0.png");
        System.out.println("saved target/play-0.png");

        int n = 0;
        for (String tap : System.getProperty("taps", "").split(";")) {
            if (tap.trim().isEmpty()) {
                continue;
            }
            String[] xy = tap.split(",");
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                    Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()), 0);
            surface.dispatchTouchEvent(event);
            Thread.sleep(1000);
            n++;
            holder.save("target/play-" + n + ".png");
            System.out.println("tap " + tap.trim() + ": saved target/play-" + n + ".png");
        }
        surface.surfaceDestroyed(holder);
    }
}
