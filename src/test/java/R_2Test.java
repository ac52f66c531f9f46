/*
 * Checks that Copy sets typ, x and y on the receiver from the argument and returns the receiver.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class R_2Test {

	@Test
	public void copyRecord() {
		R_2 other = new R_2();
		other.typ = 1;
		other.x = 2;
		other.y = 3;
		R_2 record = new R_2();
		// assertSame requires the receiver object itself, not an equal one.
		assertSame(record, record.Copy(other));
		assertEquals(1, record.typ);
		assertEquals(2, record.x);
		assertEquals(3, record.y);
	}

}
