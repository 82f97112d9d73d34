/*
 * Serializable holder for a single level index.
 */
package gamebox.quantum;

import java.io.Serializable;

public class Result implements Serializable {
	public int LevelIndex;
}
