package gamebox.quantum;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The phone's side of the surface: a holder whose canvas draws into a bitmap, locked from
 * lockCanvas to unlockCanvasAndPost as a real surface is, and counting the frames posted.
 */
class BitmapHolder implements SurfaceHolder {
    final Bitmap bitmap;
    private final ReentrantLock lock = new ReentrantLock();
    private volatile int frames;

    BitmapHolder(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** The GameSurface that MainActivity set as its content view. */
    static GameSurface surfaceOf(Activity activity) {
        return (GameSurface) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** One of GameSurface's private fields, opened for reading and setting. */
    static Field field(String name) throws NoSuchFieldException {
        Field field = GameSurface.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Hands the surface to the game as a phone does, which starts its GameThread. */
    void attach(GameSurface surface) {
        surface.surfaceCreated(this);
        surface.surfaceChanged(this, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /** Waits until count more frames have been posted. */
    void awaitFrames(int count) throws InterruptedException {
        int target = frames + count;
        for (int i = 0; i < 500 && frames < target; i++) {
            Thread.sleep(10);
        }
        if (frames < target) {
            throw new AssertionError("the frame loop posted no frames");
        }
    }

    /** The colour of a pixel of the last frame posted. */
    int pixel(int x, int y) {
        lock.lock();
        try {
            return bitmap.getPixel(x, y);
        } finally {
            lock.unlock();
        }
    }

    void save(String path) throws IOException {
        lock.lock();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Canvas lockCanvas() {
        lock.lock();
        return new Canvas(bitmap);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        frames++;
        lock.unlock();
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public Surface getSurface() {
        return null;
    }
}
