/*
 * Checks that DateUtil turns a Date into day-only text and back, gives null for null or text in
 * another format, and prints such a round trip from its main.
 */
package dalrifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateUtilTest {

	/**
	 * GregorianCalendar counts months from zero, so month 10 is November. This is midnight local
	 * time on 2003-11-04.
	 */
	private static final Date MIDNIGHT = new GregorianCalendar(2003, 10, 4).getTime();

	@Test
	public void roundTripDropsTheTimeOfDay() {
		Date evening = new GregorianCalendar(2003, 10, 4, 20, 14).getTime();
		assertEquals("2003-11-04", DateUtil.convertDateToString(evening));
		// The text keeps only the day, so parsing it back gives midnight rather than 20:14. That
		// is why the result equals MIDNIGHT.
		assertEquals(MIDNIGHT, DateUtil.convertStringToDate(DateUtil.convertDateToString(evening)));
	}

	@Test
	public void nullOrUnparsableGivesNull() {
		assertNull(DateUtil.convertDateToString(null));
		assertNull(DateUtil.convertStringToDate(null));
		assertNull(DateUtil.convertStringToDate("Nov 4, 2003"));
	}

	@Test
	public void mainPrintsTheRoundTrip() {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// The buffer has autoflush on. The console stream is put back in finally, so a main that
		// throws still leaves later tests printing to the console.
		System.setOut(new PrintStream(printed, true));
		try {
			DateUtil.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		assertTrue(printed.toString().contains("new string: 2003-11-04"));
		assertTrue(printed.toString().contains("new Date: " + MIDNIGHT));
	}
}
