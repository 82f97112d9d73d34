package gamebox.quantum;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);

		// The game shows no banner, so none of the display is kept for one.
		setContentView(new GameSurface(this, size, 0));
	}
}
