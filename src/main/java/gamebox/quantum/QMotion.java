/*
 * Splits a '#'-separated string and builds one QParticle per piece, kept in the same order.
 */
package gamebox.quantum;

import java.util.ArrayList;

public class QMotion {
	
	public ArrayList<QParticle> QParticles=new ArrayList<QParticle>();
	
	public QMotion(String pmotion)
	{
		String[] motions = pmotion.split("#");
		
		for (String motion : motions) {			
			QParticle QParticle= new QParticle(motion); 
			QParticles.add(QParticle);						
		}		
		
	}	
}
