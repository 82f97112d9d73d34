/*
 * Declares an empty class with no fields or methods.
 */
package gamebox.quantum;

public class Orbital {
	
}
