package gamebox.quantum;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A one-shot explosion of 4 by 3 frames at a quantum particle's position.
 */
public class Explosion extends GameObject {
	private Bitmap[][] exp;
	private GameSurface gameSurface;
	private int rowIndex = 0;
	private int colIndex = -1;
	private Metrics metric;
	private int particleSize;
	private boolean finish = false;

	public Explosion(GameSurface GameSurface, Bitmap image, Metrics pmetric,
			int pparticleSize, int x, int y,Bitmap[][] pexp) {

		super(image, 4, 3, x, y);
		
		gameSurface = GameSurface;
		metric = pmetric;
		particleSize = pparticleSize;
		
		// pexp must hold at least 4 by 3 frames.
		exp = new Bitmap[4][3];

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 3; j++) {
				exp[i][j] = pexp[i][j];
			}					
		}
				
	}


	public void update() {

		// Twelve updates play each frame once, then finish stops drawing. colIndex starts at -1,
		// so update must run before the first draw.
		colIndex++;
		if (this.colIndex >= this.colCount) {
			this.colIndex = 0;
			rowIndex++;
			if (rowIndex >= rowCount) {
				finish = true;
			}
		}
	}


	public void draw(Canvas canvas) {		
		
		if (!finish) {

			float nx=this.x-metric.getrefR()*particleSize;
			float ny=this.y-metric.getrefR()*particleSize;
			// E.g. refR 5 and particleSize 2: top-left 10 pixels up and left of x,y, side 40
			// pixels.
			float exdim=4*metric.getrefR()*particleSize;
			// x,y shows the cords of quantum particle which is at the time exploding
			// offsets and dimension of the exp image is calculated based on the quantum particle properties
			
			RectF rect = new RectF(nx,ny,nx+exdim,ny+exdim);
			canvas.drawBitmap(exp[this.rowIndex][this.colIndex], null, rect, null);
			
		}
	}

	public boolean isFinish() {
		return finish;
	}
}
