/*
 * Serializable per-level record: best value, star count and locked flag.
 */
package gamebox.quantum;

import java.io.Serializable;

public class LevelInfo implements Serializable {
	public int best;
	public int star;
	public boolean isLocked;
}
