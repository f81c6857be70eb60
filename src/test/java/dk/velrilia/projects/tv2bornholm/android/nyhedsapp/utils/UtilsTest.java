/*
 * Checks that Utils.parseRSSDate reads an English RSS date while the default locale is Danish,
 * where day and month names differ.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.utils;

import static org.junit.Assert.assertEquals;

import java.time.Instant;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void rssDatesParseOnADanishPhone() {
		Locale phone = Locale.getDefault();
		Locale.setDefault(new Locale("da", "DK"));
		try {
			assertEquals(Instant.parse("2026-12-17T10:15:00Z").toEpochMilli(),
					Utils.parseRSSDate("Thu, 17 Dec 2026 10:15:00 GMT").getTimeInMillis());
		} finally {
			// Restores the default so later tests in the same JVM keep their locale.
			Locale.setDefault(phone);
		}
	}
}
