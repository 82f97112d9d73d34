package gamebox.quantum;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * The frame loop: while running, each frame updates the game and draws it on the holder's canvas.
 */
public class GameThread extends Thread {
	private static final long FRAME_MILLIS = 1000 / 60;

	private final GameSurface gameSurface;
	private final SurfaceHolder surfaceHolder;
	private volatile boolean running;

	public GameThread(GameSurface gameSurface, SurfaceHolder surfaceHolder) {
		this.gameSurface = gameSurface;
		this.surfaceHolder = surfaceHolder;
	}

	@Override
	public void run() {
		while (running) {
			long startTime = System.currentTimeMillis();
			Canvas canvas = null;
			try {
				canvas = surfaceHolder.lockCanvas();
				if (canvas != null) {
					// Touches change the game from the UI thread under the same lock.
					synchronized (gameSurface) {
						gameSurface.update();
						gameSurface.draw(canvas);
					}
				}
			} catch (Exception e) {
				// A frame that throws is printed; the next frame goes on.
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}

			long waitTime = FRAME_MILLIS - (System.currentTimeMillis() - startTime);
			try {
				sleep(Math.max(waitTime, 1));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void setRunning(boolean running) {
		this.running = running;
	}
}
