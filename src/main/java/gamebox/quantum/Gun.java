/*
 * One-frame game object built from a single image at the origin.
 */
package gamebox.quantum;

import android.graphics.Bitmap;

public class Gun extends GameObject {	
	public Gun(GameSurface GameSurface, Bitmap image, Metrics pmetric){
		super(image,1,1,0,0);
	}
}
