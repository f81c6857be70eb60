package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Various helper methods used by the application.
 * 
 */
public class Utils {

	/**
	 * Crops an image contained in the specified bitmap to the specified
	 * dimensions.
	 * 
	 * @param sourceBitmap
	 *            The source bitmap.
	 * @param width
	 *            The width.
	 * @param height
	 *            The height.
	 * @return The cropped bitmap, taken from the top left corner
	 */
	public static Bitmap cropImage(Bitmap sourceBitmap, int width, int height) {
		int x = 0, y = 0;
		// Bitmap.createBitmap throws IllegalArgumentException if width or height exceed the source
		// dimensions.
		return Bitmap.createBitmap(sourceBitmap, x, y, width, height);
	}

	/**
	 * Calculates the resulting height of an image when scaled
	 * 
	 * @param bitmap
	 *            The original bitmap
	 * @param newWidth
	 *            The new width
	 * @return The new height calculated from the aspect of the original width
	 *         and height
	 */
	public static int calculateScaledHeight(Bitmap bitmap, int newWidth) {
		// Doubles avoid integer division. For example, 400x300 scaled to width 200 gives 0.75 *
		// 200 = 150, with any fraction truncated by the cast.
		double srcWidth = bitmap.getWidth();
		double srcHeight = bitmap.getHeight();
		double aspect = srcHeight / srcWidth;
		return (int) (aspect * newWidth);
	}

	/**
	 * Resizes an image contained in the specified bitmap to the specified
	 * width while maintaining the aspect of the original.
	 * 
	 * @param source
	 *            The source bitmap.
	 * @param width
	 *            The width.
	 * @return The scaled bitmap
	 */
	public static Bitmap resizeImage(Bitmap source, int width) {
		// The desired width
		double desiredWidth = width;
		// The aspect-scaled height
		int desiredHeight = calculateScaledHeight(source, width);

		// calculate the scale - in this case = desired size/original size
		// in this case it is just the width that is the determing factor
		// so use that to scale both height and width
		float scaleWidth = ((float) desiredWidth) / source.getWidth();
		// The height scale comes from the truncated height, so it can differ slightly from
		// scaleWidth. This keeps the output height at the rounded target.
		float scaleHeight = ((float) desiredHeight) / source.getHeight();

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// Passing true enables bilinear filtering while scaling. For example, 640x480 at width 320
		// gives scales 0.5 and 0.5.
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
	}

	/**
	 * Fetches a bitmap
	 * 
	 * @param imageUrl
	 *            Url pointing to a picture
	 * @return Bitmap object
	 * @throws IOException
	 *             Occurs on network fault
	 * @throws Exception
	 */
	public static Bitmap fetch(String imageUrl) throws IOException, Exception {

		// An empty URL is rejected as a NullPointerException. A null URL also throws a
		// NullPointerException here, from the equals call.
		if (imageUrl.equals("")) {
			throw new NullPointerException();
		}

		Bitmap bitmap = null;
		URL url = new URL(imageUrl);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			// BitmapFactory returns null when the stream cannot be decoded, so callers must handle a
			// null bitmap.
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
		} finally {
			connection.disconnect();
		}
		return bitmap;
	}

	/**
	 * Parses the date into a calendar object.
	 * 
	 * @param dateString
	 * @return Calendar object, or the current time if the date couldn't be
	 *         parsed
	 */
	public static Calendar parseRSSDate(String dateString) {

		Calendar date = Calendar.getInstance();

		// A new formatter is made per call because SimpleDateFormat is not thread-safe. Day and
		// month names are English in RSS, whatever the device's locale.
		DateFormat format = new SimpleDateFormat(
				"EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
		try {
			// If parsing fails, the calendar keeps the current time, as the javadoc states.
			date.setTime(format.parse(dateString));
		} catch (ParseException e) {
			Log.e("Utils", "Could not parse date", e);
			e.printStackTrace();
		}
		return date;
	}

	public static String makeSimpleTimeStamp(Calendar calendar) {
		// This is a 24-hour clock. A null calendar yields an empty string.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		if (calendar != null) {
			return format.format(calendar.getTime());
		}

		return "";
	}

	/**
	 * Converts a danish weekday to english
	 * 
	 * @param danishDay
	 *            String representation of a weekday in danish
	 * @return String representation of a weekday in english
	 */
	private static String getEnglishDay(String danishDay) {
		if (danishDay.equalsIgnoreCase("ma"))
			return "mon";
		if (danishDay.equalsIgnoreCase("ti"))
			return "tue";
		if (danishDay.equalsIgnoreCase("on"))
			return "wed";
		if (danishDay.equalsIgnoreCase("to"))
			return "thu";
		if (danishDay.equalsIgnoreCase("fr"))
			return "fri";
		// The comparison uses the Danish letter "ø", so the source text must keep that character.
		if (danishDay.equalsIgnoreCase("lø"))
			return "sat";
		if (danishDay.equalsIgnoreCase("sø"))
			return "sun";

		return ""; // empty string if days with anything but the first two
		// letters is specified
	}

	/**
	 * Converts a danish weeday to full danish presentation
	 * 
	 * @param danishDay
	 *            String representation of a weekday in danish
	 * @return String representation of a weekday in danish
	 */
	private static String getFullDanishWeekDay(String danishDay) {
		if (danishDay.equalsIgnoreCase("ma"))
			return "mandag";
		if (danishDay.equalsIgnoreCase("ti"))
			return "tirsdag";
		if (danishDay.equalsIgnoreCase("on"))
			return "onsdag";
		if (danishDay.equalsIgnoreCase("to"))
			return "torsdag";
		if (danishDay.equalsIgnoreCase("fr"))
			return "fredag";
		if (danishDay.equalsIgnoreCase("lø"))
			return "lørdag";
		if (danishDay.equalsIgnoreCase("sø"))
			return "søndag";

		return ""; // empty string if days with anything but the first two
		// letters is specified
	}

	/**
	 * Converts an abbreviated month name from danish to english
	 * 
	 * @param danish
	 *            String representation of a month in danish
	 * @return String representation of a month in english
	 */
	public static String getEnglishMonth(String danish) {

		if (danish.equalsIgnoreCase("jan"))
			return "jan";
		if (danish.equalsIgnoreCase("feb"))
			return "feb";
		if (danish.equalsIgnoreCase("mar"))
			return "mar";
		if (danish.equalsIgnoreCase("apr"))
			return "apr";
		if (danish.equalsIgnoreCase("maj"))
			return "may";
		if (danish.equalsIgnoreCase("jun"))
			return "jun";
		if (danish.equalsIgnoreCase("jul"))
			return "jul";
		if (danish.equalsIgnoreCase("aug"))
			return "aug";
		if (danish.equalsIgnoreCase("sep"))
			return "sep";
		if (danish.equalsIgnoreCase("okt"))
			return "oct";
		if (danish.equalsIgnoreCase("nov"))
			return "nov";
		if (danish.equalsIgnoreCase("dec"))
			return "dec";

		return ""; // empty string if months with anything but the first three
		// letters is specified
	}

	/**
	 * Converts an abbreviated danish month name to the full danish name
	 * 
	 * @param danish
	 *            String representation of a month in danish
	 * @return String representation of a month in danish
	 */
	public static String getFullDanishMonth(String danish) {

		if (danish.equalsIgnoreCase("jan"))
			return "januar";
		if (danish.equalsIgnoreCase("feb"))
			return "februar";
		if (danish.equalsIgnoreCase("mar"))
			return "marts";
		if (danish.equalsIgnoreCase("apr"))
			return "april";
		if (danish.equalsIgnoreCase("maj"))
			return "maj";
		if (danish.equalsIgnoreCase("jun"))
			return "juni";
		if (danish.equalsIgnoreCase("jul"))
			return "juli";
		if (danish.equalsIgnoreCase("aug"))
			return "august";
		if (danish.equalsIgnoreCase("sep"))
			return "september";
		if (danish.equalsIgnoreCase("okt"))
			return "oktober";
		if (danish.equalsIgnoreCase("nov"))
			return "november";
		if (danish.equalsIgnoreCase("dec"))
			return "december";

		return ""; // empty string if months with anything but the first three
		// letters is specified
	}

	/**
	 * Gets the Java month index from the danish name of the month
	 * 
	 * @param danish
	 * @return The corresponding index for the month or -1 if it could not be
	 *         parsed.
	 */
	private static int getMonthIdxFromDanishMonth(String danish) {
		int idx = -1; // stays -1 if no month matches

		// There is no early return, so every comparison runs, but at most one can match.
		if (danish.equalsIgnoreCase("jan"))
			idx = 0;
		if (danish.equalsIgnoreCase("feb"))
			idx = 1;
		if (danish.equalsIgnoreCase("mar"))
			idx = 2;
		if (danish.equalsIgnoreCase("apr"))
			idx = 3;
		if (danish.equalsIgnoreCase("maj"))
			idx = 4;
		if (danish.equalsIgnoreCase("jun"))
			idx = 5;
		if (danish.equalsIgnoreCase("jul"))
			idx = 6;
		if (danish.equalsIgnoreCase("aug"))
			idx = 7;
		if (danish.equalsIgnoreCase("sep"))
			idx = 8;
		if (danish.equalsIgnoreCase("okt"))
			idx = 9;
		if (danish.equalsIgnoreCase("nov"))
			idx = 10;
		if (danish.equalsIgnoreCase("dec"))
			idx = 11;

		return idx;
	}

	/**
	 * Parses a date of the form "<day>, dd mmm yyyy hh:mm" with a danish
	 * month abbreviation into a calendar object.
	 * 
	 * @param rssPubDate
	 * @return Calendar set to the parsed date and time
	 */
	public static Calendar parseTV2Date(String rssPubDate) {
		// The input is expected as "<day>, dd mmm yyyy hh:mm" with a Danish month abbreviation.
		// Skipping two characters past the comma drops both the comma and the following space.
		int idx = rssPubDate.indexOf(",");

		//Remove the day of week part
		String date = rssPubDate.substring(idx+2);
		
		// Exactly single spaces are assumed. Fewer than four parts throws
		// ArrayIndexOutOfBoundsException, and non-numeric parts make parseInt throw
		// NumberFormatException.
		String[] strings = date.split(" ");
		
		String dayOfMonth = strings[0];
		String month = strings[1];
		String year = strings[2];
		String time = strings[3];
		
		String[] times = time.split(":");
		
		String hours = times[0];
		String minutes = times[1];
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, Integer.parseInt(year));
		// An unknown month gives -1. The default lenient Calendar rolls that to December of the
		// previous year instead of failing.
		calendar.set(Calendar.MONTH, Utils.getMonthIdxFromDanishMonth(month));
		calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayOfMonth));
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
		calendar.set(Calendar.MINUTE, Integer.parseInt(minutes));
		// Seconds and milliseconds start from the current time, so they are zeroed to make equal
		// inputs give equal calendars.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return calendar;
	}
	
	/**
	 * Strips the leading day-of-week part from a pubdate
	 * 
	 * @param pubdate
	 *            A date starting with a day abbreviation
	 * @return The pubdate without its first four characters
	 */
	public static String getDateFromPubDate(String pubdate) {
		// This drops a two-letter day plus ", ", for example "ma, 05 jan 2011" becomes "05 jan
		// 2011".
		return pubdate.substring(4);
	}

	/**
	 * Gets the full danish weekday from the first two characters of a pubdate
	 * 
	 * @param pubdate
	 * @return The full danish weekday, or an empty string if unknown
	 */
	public static String getDayOfWeekFromPubDate(String pubdate) {
		return getFullDanishWeekDay(pubdate.substring(0, 2));
	}

	/**
	 * The fixed offsets assume "dd, DD mmm yyyy..." with a two-letter day, for example "ma, 05 jan
	 * 2011" becomes "ma, 05. januar 2011". Inputs shorter than 15 characters throw
	 * StringIndexOutOfBoundsException.
	 */
	public static String getPubDateFromTV2Date(String tv2Date) {
		String firstTwoCharsOfDayOfWeek = tv2Date.substring(0, 2);
		String dayOfMonthDanish = tv2Date.substring(4, 6);
		String monthDanish = tv2Date.substring(7, 10);
		String year = tv2Date.substring(11, 15);

		String fullDate = firstTwoCharsOfDayOfWeek + ", " + dayOfMonthDanish
				+ ". " + getFullDanishMonth(monthDanish) + " " + year;

		return fullDate;
	}

	/**
	 * The input is the pubdate without its day prefix, for example "05 jan 2011" becomes "05.
	 * januar 2011". It needs at least 11 characters.
	 */
	public static String getDateFromTV2Date(String tv2Date) {
		String dayOfMonthDanish = tv2Date.substring(0, 2);
		String monthDanish = tv2Date.substring(3, 6);
		String year = tv2Date.substring(7, 11);

		String fullDate = dayOfMonthDanish + ". "
				+ getFullDanishMonth(monthDanish) + " " + year;

		return fullDate;
	}

	/**
	 * The offsets fit "05 jan 2011 14:30", where the hours start at index 12, giving "14:30".
	 */
	public static String getTimeFromTV2Date(String tv2Date) {
		String hours = tv2Date.substring(12, 14);
		String minutes = tv2Date.substring(15, 17);

		String fullDate = hours + ":" + minutes;

		return fullDate;
	}

	/**
	 * Capitalizes the first character of a string
	 * 
	 * @param string
	 *            The string to capitalize the first character of
	 * @return The string with the first char capitalized
	 */
	public static String capitalizeFirstChar(String string) {
		// An empty string is returned unchanged, avoiding charAt(0) on nothing.
		return string.length() > 0 ? Character.toUpperCase(string.charAt(0))
				+ string.substring(1) : string;
	}
	/**
	 * Returns the programs date in a presentable format
	 * 
	 * @return Date in the format dd. <month name> yyyy
	 */
	public static String getProgramDate(Calendar object) {
		// The day is not zero-padded, for example "5. januar 2011".
		return object.get(Calendar.DAY_OF_MONTH) + ". "
				+ getDanishMonth(object.get(Calendar.MONTH)) + " "
				+ object.get(Calendar.YEAR);
	}

	/**
	 * Gets the danish month name from an index
	 * 
	 * @param index
	 *            Java month index (0-11)
	 * @return The danish month name, or an empty string for other indices
	 */
	public static String getDanishMonth(int index) {
		String returnData = "";
		switch (index) {
		case 0:
			returnData = "januar";
			break;
		case 1:
			returnData = "februar";
			break;
		case 2:
			returnData = "marts";
			break;
		case 3:
			returnData = "april";
			break;
		case 4:
			returnData = "maj";
			break;
		case 5:
			returnData = "juni";
			break;
		case 6:
			returnData = "juli";
			break;
		case 7:
			returnData = "august";
			break;
		case 8:
			returnData = "september";
			break;
		case 9:
			returnData = "oktober";
			break;
		case 10:
			returnData = "november";
			break;
		case 11:
			returnData = "december";
			break;
		default:
			returnData = "";
			break;
		}
		return returnData;

	}
}
