/*
 * Parses a string of '#'-separated 'V:W' pairs into parallel lists, skipping 'n' entries;
 * '2:90#-1:45' gives V [2, -1] and W [90, 45].
 */
package gamebox.quantum;

import java.util.ArrayList;

public class Motion {
	
	public ArrayList<Double> V=new ArrayList<Double>();
	public ArrayList<Double> W=new ArrayList<Double>();
	
	public Motion(String pmotion)
	{
		String[] motions = pmotion.split("#");
		
		for (String motion : motions) {	if(motion.equals("n")) continue;
			String[] movement =  motion.split(":");
			V.add(Double.parseDouble(movement[0]));
			W.add(Double.parseDouble(movement[1]));
						
		}		
	}
	

}
