/*
 * Converts between Date and yyyy-MM-dd text, returning null for null input or unparsable text
 * instead of throwing. main parses a sample date-time in the default locale's medium-date,
 * short-time format and round-trips it through both methods.
 */
package dalrifen;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String convertDateToString(Date inDate) {
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		// callers.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = null;
		
		if(inDate == null) {
			return dateString;
		}
		dateString = sdf.format(inDate);
		return dateString;
	}
	
	public static Date convertStringToDate(String inString) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date stringDate = null;
		if (inString != null) {
			try {
				// Parsing starts at the beginning and may accept trailing text; on failure the
				// result stays null.
				stringDate = sdf.parse(inString);
			} catch (ParseException pe) {
				// error case
				System.out.println("ERROR: could not parse date in string \""
						+ inString + "\"");
				pe.printStackTrace();
			}
		}
		return stringDate;
	}
	
  public static void main(String[] args) {
    // parse method is passed a string that must
    // parse the whole string. Consider:
    String dateString = "Nov 4, 2003 8:14 PM";
    DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
	DateFormat.SHORT);
    // Parse the previous string back into a Date.
    try {
      Date date = format.parse(dateString);
      System.out.println("Original string: " + dateString); // compare with toString
      System.out.println("Parsed date    : " + date.toString()); 
      System.out.println("new string: " + convertDateToString(date));
      // Only the day survives the round trip: 8:14 PM on Nov 4, 2003 becomes "2003-11-04" and then
      // midnight of that day.
      System.out.println("new Date: " + convertStringToDate(convertDateToString(date)));
    } catch (ParseException pe) {
      System.out.println("ERROR: could not parse date in string \"" + 
	dateString + "\"");
    }
  }

	
	
}
