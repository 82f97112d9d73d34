package gamebox.quantum;

import android.graphics.Bitmap;

/**
 * The base of every object on the field: its position and its image, cut as a rowCount by
 * colCount grid of frames. The image may be null for objects that draw themselves.
 */
public class GameObject {
	protected Bitmap image;
	protected final int rowCount;
	protected final int colCount;
	protected int x;
	protected int y;

	public GameObject(Bitmap image, int rowCount, int colCount, int x, int y) {
		this.image = image;
		this.rowCount = rowCount;
		this.colCount = colCount;
		this.x = x;
		this.y = y;
	}

	protected Bitmap createSubImageAt(int row, int col) {
		int width = image.getWidth() / colCount;
		int height = image.getHeight() / rowCount;
		return Bitmap.createBitmap(image, col * width, row * height, width, height);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
