package gamebox.quantum;

import android.graphics.Bitmap;
import android.graphics.Canvas;

// Core is the huge ball at the center of the game which is collision point for other objects

public class Core extends GameObject {
	Bitmap[][] coreMat;
	private GameSurface gameSurface;
	private int rowIndex = 0;
	private int colIndex = -1;
	private Metrics metric;
	private int coredim;
	private boolean finish = false;

	/**
	 * Every frame is scaled once here to the core diameter, so draw blits without scaling.
	 */
	public Core(GameSurface GameSurface, Bitmap image, Metrics pmetric, int row, int col) {
		super(image, row, col, 0, 0);
		gameSurface = GameSurface;
		metric = pmetric;
		coredim = (int) (metric.getcoreR()*2);
		coreMat = new Bitmap[row][col];
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				Bitmap sbitmap = Bitmap.createScaledBitmap(createSubImageAt(i,j), coredim, coredim, true);
				
				// Square shape bitmap to provide simplicity during operation
				
				coreMat[i][j] = sbitmap;
			}
		}
	}

	public void update()		{
		// Loops forever, wrapping to row 0 after the last row. colIndex starts at -1, so update
		// must run before the first draw.
		colIndex++;
		if (this.colIndex >= this.colCount) {
			this.colIndex = 0;
			rowIndex++;
			if (rowIndex >= rowCount) {
				rowIndex = 0;
			}
		}		
	}

	public void draw(Canvas canvas) {					
		if (!finish) {	
			
			// Shifting by coreR centers the diameter-sized frame on the core.
			canvas.drawBitmap(coreMat[this.rowIndex][this.colIndex], metric.coreX-metric.coreR, metric.coreY-metric.coreR , null);
		}    
	}

	public boolean isFinish() {
		return finish;
	}
}
