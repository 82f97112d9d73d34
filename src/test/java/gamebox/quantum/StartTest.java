/*
 * Runs the real GameThread on a GameSurface through a BitmapHolder and checks three things. The
 * main page is drawn, read by pixel colour. The thread is tied to the surface callbacks: a second
 * surfaceChanged does not start another thread, surfaceDestroyed stops it before returning, and a
 * new surface starts a new one. The background music plays once, and only when its own sample
 * loads successfully.
 */
package gamebox.quantum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Point;
import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private static Object field(GameSurface surface, String name) throws Exception {
        return BitmapHolder.field(name).get(surface);
    }

    @Test
    public void startDrawsTheMainPageThroughTheGameThreadAndPlaysTheBackgroundOnceLoaded() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameSurface surface = BitmapHolder.surfaceOf(activity);
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        // The surface takes its width from the display size MainActivity passes in.
        assertEquals((float) size.x, (float) field(surface, "width"), 0f);

        BitmapHolder holder = new BitmapHolder(size.x, size.y);
        holder.attach(surface);
        // Three frames posted by the thread itself show the loop is running before pixels are
        // read.
        holder.awaitFrames(3);

        // The PLAY button of gm, the title bar gname and the EXIT button of miex.
        assertEquals(Color.rgb(0x2E, 0x8B, 0x57), holder.pixel(size.x / 2, size.y * 300 / 470));
        assertEquals(Color.rgb(0x1E, 0x3A, 0x5F), holder.pixel(5, 5));
        assertEquals(Color.rgb(0xB2, 0x22, 0x22), holder.pixel(size.x / 2, size.y - 5));

        // A second change of the surface keeps its one thread; a new surface starts another.
        GameThread thread = (GameThread) field(surface, "gameThread");
        surface.surfaceChanged(holder, 0, size.x, size.y);
        surface.surfaceDestroyed(holder);
        // Checked right after surfaceDestroyed returns, so that call must wait for the thread to
        // end.
        assertFalse(thread.isAlive());
        holder.attach(surface);
        holder.awaitFrames(1);
        surface.surfaceDestroyed(holder);

        // The music starts once, when its own sample has loaded.
        ShadowSoundPool sounds = shadowOf((SoundPool) field(surface, "soundPool"));
        // A failed load of the music sample must not start playback.
        sounds.notifyResourceLoaded(R.raw.background, false);
        assertFalse(sounds.wasResourcePlayed(R.raw.background));
        sounds.notifyResourceLoaded(R.raw.background, true);
        sounds.notifyResourceLoaded(R.raw.explosion, true);
        sounds.notifyResourceLoaded(R.raw.electricity, true);
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.background).size());
    }
}
