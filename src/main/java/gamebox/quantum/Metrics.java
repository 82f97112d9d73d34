package gamebox.quantum;

/**
 * Every size derives from one square side split into 192 reference units.
 */
public class Metrics {
	
	protected float area; // Pixel Area Dimension
	protected float refR; // Reference R is the base of all other metrics 
	protected float coreX, coreY; //Core Coords
	protected float coreR,gunH,gunR; //Core Radius, Gun Height, Radius
	protected float bulletR,bulletR2,bulletR3,bulletR4;//Bullet Radius
	protected float offY;//Game menu height
	
	protected float o1R, o2R, o3R, o4R;//Distance of each orbital from core
		
	public Metrics(float dim,float gameMenuH){
		
		area = dim; // Width and height
		
		// E.g. dim 960 gives refR 5, core center x 480, coreR 80, o1R 420, o4R 240.
		refR = area / 192.00f; 		
		offY=gameMenuH;
			
		// Orbitals are 12 units apart; the outermost at 84 units leaves 12 units to the 96-unit
		// half side.
		o1R = 84 * refR; //depends on refR 
		o2R = 72 * refR; //depends on refR
		o3R = 60 * refR; //depends on refR
		o4R = 48 * refR; //depends on refR
		
		
		coreX = 96 * refR; //depends on refR		
		// Only y is shifted by the game menu height.
		coreY = coreX+offY; //depends on refR	
		
		
		coreR = 16 * refR; //depends on refR
		gunH = 12 * refR;  //depends on refR
		gunR = refR;    //depends on refR
		
		bulletR=2*refR;
		bulletR2=5*refR;
		bulletR3=3*refR;
		bulletR4=6*refR;
		
	}
	public float getcoreR()
	{
		return coreR;
	}
	public float getrefR()
	{
		return refR;
	}
	
	public float getbulletR()
	{
		return bulletR;
	}
	public float getbulletR2()
	{
		return bulletR2;
	}
	public float getbulletR3()
	{
		return bulletR3;
	}
	public float getbulletR4()
	{
		return bulletR4;
	}
	
	public float geto1R(){
		return o1R;
	}
	public float geto2R(){
		return o2R;
	}
	public float geto3R(){
		return o3R;
	}
	public float geto4R(){
		return o4R;
	}
	
	public float getcoreX()
	{
		return coreX;
	}
	public float getcoreY()
	{
		return coreY;
	}
	
	public float getgunR()
	{
		return gunR;
	}
	public float getgunH()
	{
		return gunH;
	}
	
	public void SetBulletR(float pbulletR)
	{
		bulletR= pbulletR;
	}
	public void SetBulletR2(float pbulletR2)
	{
		bulletR2= pbulletR2;
	}
	public void SetBulletR3(float pbulletR3)
	{
		bulletR3= pbulletR3;
	}
	public void SetBulletR4(float pbulletR4)
	{
		bulletR4= pbulletR4;
	}
	
	/**
	 * Must match the constructor's values, undoing any Set calls.
	 */
	public void ResetBulletR()
	{
		bulletR=2*refR;
		bulletR2=5*refR;
		bulletR3=3*refR;
		bulletR4=6*refR;
	}
	
}
