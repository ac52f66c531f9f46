/**
 * Three ints; Copy overwrites all of them from another instance and returns this.
 */
public class R_2 {

	public int typ=0;
	public int x=0;
	public int y=0;

	public R_2 Copy(R_2 other) {		
		typ=other.typ;
		x=other.x;
		y=other.y;
		return this;
	}
	
}
