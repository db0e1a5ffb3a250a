import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The iris tables: sine and cosine by whole degrees, scaled by 65536. */
public class SinTableTest {
	@Test
	public void tablesGiveSineAndCosineOfDegrees() {
		assertEquals(0, SinTable.sinValues[0]);
		assertEquals(65536, SinTable.cosValues[0]);
		assertEquals(32768, SinTable.sinValues[30]);
		assertEquals(65536, SinTable.sinValues[90]);
		assertEquals(-65536, SinTable.cosValues[180]);
		assertEquals(-65536, SinTable.sinValues[270]);
		assertEquals(46341, SinTable.cosValues[315]);
	}
}
