/*
 * Models a shot launched from the core center in one of eight directions, vecdir 1 to 8, where 1
 * is straight up and each step turns 45 degrees clockwise on screen. For types 0, 2, 3 and 4,
 * update moves the shot a fixed per-type distance, and draw paints the image as a square whose
 * side is twice that type's radius from Metrics. For type 1 the shot does not move. Instead,
 * update steps through a frame grid, and draw stretches the current frame over a square reaching
 * from the core toward the orbital given by collisionOrbital, until isFinished is set after the
 * last frame.
 */
package gamebox.quantum;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public class Bullet extends GameObject {
	private double rotate;
	private double teta = 0;
	private int coretype;
	private int vecdir;
	private Bitmap image;
	private GameSurface gameSurface;
	private Metrics metric;
	/**
	 * Distance in pixels per update; the first constructor overrides it per type, while type 1 and
	 * the second constructor keep 24.
	 */
	private double w = 24;// Velocity
	private int offset = 10;
	public int collisionOrbital = 0;// For Electron bullets
	Bitmap[][] elbullet;
	private int rowIndex = 0;
	/**
	 * Starts at -1 so the first update lands on frame (0, 0).
	 */
	private int colIndex = -1;
	public boolean isFinished = false;
	/**
	 * A double position lets diagonal steps keep their fractions; x and y are truncated copies, so
	 * a step of 25.46 would otherwise shrink to 25 every update.
	 */
	private double bx, by;// cords
	int dim = 0;// for electron bullets

	public Bullet(GameSurface GameSurface, Bitmap pimage, Metrics pmetric,
			int pcoretype, int pvecdir, int row, int col) {
		super(pimage, row, col, 0, 0);
		gameSurface = GameSurface;
		metric = pmetric;
		coretype = pcoretype;
		vecdir = pvecdir;
		image = pimage;
		float bulR = 0;

		switch (coretype) {
		case 0:
			bulR = metric.getbulletR();
			w = 36;
			break;
		case 1:
			break;
		case 2:
			w = 47;
			bulR = metric.getbulletR2();
			break;
		case 3:
			w = 45;
			bulR = metric.getbulletR3();
			break;
		case 4:
			w = 30;
			bulR = metric.getbulletR4();
			break;
		default:
			break;

		}

		// The top-left is the core center minus the radius, which centers a square of side 2*bulR
		// on the core; with a 960 area, refR is 5, coreX 480 and bulletR 10, giving 470.
		bx = (metric.getcoreX() - bulR);
		by = (metric.getcoreY() - bulR);

		x = (int) (metric.getcoreX() - bulR);
		y = (int) (metric.getcoreY() - bulR);
	}

	public Bullet(GameSurface GameSurface, Bitmap pimage, Metrics pmetric,
			int pcoretype, int pvecdir, int row, int col,
			int pcollisionOrbital, Bitmap[][] pelbullet) {

		super(pimage, row, col, 0, 0);
		gameSurface = GameSurface;
		metric = pmetric;
		coretype = pcoretype;
		vecdir = pvecdir;
		image = pimage;
		collisionOrbital = pcollisionOrbital;
		// Holds references to the given frames, so pelbullet must be at least row by col.
		elbullet = new Bitmap[row][col];
		if (coretype == 1) {

			// Electron bullets use the frames passed in; their size
			// depends on the orbital they were fired from

			for (int i = 0; i < row; i++) {
				for (int j = 0; j < col; j++) {
					elbullet[i][j] = pelbullet[i][j];
				}
			}
			// Only orbitals 1 to 4 set dim; any other value leaves it 0.
			if (collisionOrbital == 1) {
				dim = (int) (metric.geto1R());
			} else if (collisionOrbital == 2) {
				dim = (int) (metric.geto2R());
			} else if (collisionOrbital == 3) {
				dim = (int) (metric.geto3R());
			} else if (collisionOrbital == 4) {
				dim = (int) (metric.geto4R());
			}

		}

		float bulR = 0;

		// Only the radius is picked here; speed stays at its default.
		switch (coretype) {
		case 0:
			bulR = metric.getbulletR();
			break;
		case 1:
			break;
		case 2:
			bulR = metric.getbulletR2();
			break;
		case 3:
			bulR = metric.getbulletR3();
			break;
		case 4:
			bulR = metric.getbulletR4();
			break;
		default:
			break;

		}

		bx = (metric.getcoreX() - bulR);
		by = (metric.getcoreY() - bulR);

		x = (int) (metric.getcoreX() - bulR);
		y = (int) (metric.getcoreY() - bulR);
	}

	public void setFire() {

	}

	public void update() {

		if (coretype != 1) {
			switch (vecdir) {
			case 1:
				by -= w;
				break;
			case 2:
				// Diagonals split w over both axes: with w 36 each axis moves about 25.46 per
				// update.
				bx += w * Math.cos(Math.PI / 4);
				by -= w * Math.sin(Math.PI / 4);
				break;
			case 3:
				bx += w;
				break;
			case 4:
				bx += w * Math.cos(Math.PI / 4);
				by += w * Math.sin(Math.PI / 4);
				break;
			case 5:
				by += w;
				break;
			case 6:
				bx -= w * Math.cos(Math.PI / 4);
				by += w * Math.sin(Math.PI / 4);
				break;
			case 7:
				bx -= w;
				break;
			case 8:
				bx -= w * Math.cos(Math.PI / 4);
				by -= w * Math.sin(Math.PI / 4);
				break;

			default:
				break;

			}
			x = (int) bx;
			y = (int) by;

		} else if (coretype == 1) {
			// Frames advance row by row; once the last row passes, isFinished is set and rowIndex
			// equals rowCount, which draw avoids by checking isFinished first.
			colIndex++;
			if (this.colIndex >= this.colCount) {
				this.colIndex = 0;
				rowIndex++;
				if (rowIndex >= rowCount) {
					isFinished = true;
				}
			}

			// Angle in degrees with 0 pointing right and growing clockwise, so up is 270.
			switch (vecdir) {
			case 1:
				rotate = 270;
				break;
			case 2:
				rotate = 315;
				break;
			case 3:
				rotate = 0;
				break;
			case 4:
				rotate = 45;

				break;
			case 5:
				rotate = 90;
				break;
			case 6:
				rotate = 135;
				break;
			case 7:
				rotate = 180;
				break;
			case 8:
				rotate = 225;
				break;

			default:
				break;

			}

		}

	}

	public void draw(Canvas canvas) {

		if (coretype == 1) {

			if (collisionOrbital > 0 && !isFinished) {
				RectF rect = new RectF();

				// The square, side dim (the orbital radius), spans from the core center out to the
				// orbital in the firing direction, centered across it; a diagonal puts its corner
				// on the core center.
				switch (vecdir) {
				case 1:
					rect.left = metric.getcoreX() - dim / 2;
					rect.top = metric.getcoreY() - dim;
					break;
				case 3:
					rect.left = metric.getcoreX();
					rect.top = metric.getcoreY() - dim / 2;

					break;
				case 5:
					rect.left = metric.getcoreX() - dim / 2;
					rect.top = metric.getcoreY();
					break;
				case 7:
					rect.left = metric.getcoreX() - dim;
					rect.top = metric.getcoreY() - dim / 2;
					break;
				case 2:
					rect.left = metric.getcoreX();
					rect.top = metric.getcoreY() - dim;
					break;
				case 4:
					rect.left = metric.getcoreX();
					rect.top = metric.getcoreY();
					break;
				case 6:
					rect.left = metric.getcoreX() - dim;
					rect.top = metric.getcoreY();
					break;
				case 8:
					rect.left = metric.getcoreX() - dim;
					rect.top = metric.getcoreY() - dim;
					break;

				}
				// dim is an int, so dim / 2 rounds down; with o1R 420 and vecdir 1 the square
				// spans 270 to 690 across and coreY - 420 to coreY down.
				rect.right = rect.left + dim;
				rect.bottom = rect.top + dim;
				canvas.drawBitmap(elbullet[rowIndex][colIndex], null, rect, null);
			}
		} else {
			// Side is the type's diameter; any type without a case stays 0 and draws nothing
			// visible.
			int buldim=0;
			
			switch (coretype) {
			case 0:
				buldim=(int) (metric.getbulletR() * 2);
				break;
			case 2:
				buldim=(int) (metric.getbulletR2() * 2);
				break;
			case 3:
				buldim=(int) (metric.getbulletR3() * 2);
				break;
			case 4:
				buldim=(int) (metric.getbulletR4() * 2);
				break;
			default:
				break;
			}
			Rect dest = new Rect(x, y, x + buldim, y + buldim);
					
			canvas.drawBitmap(image, null, dest, null);
		}
	}
}
