/**
 * Checked exception with an optional message; search throws it when discovery is canceled.
 */
public class SCEx extends Exception {

	public SCEx() { }
	
	public SCEx(String s) {
		super(s);
	}
	
}
