package dralarel.basics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A date and an amount as the windows show them, in English and German, and a date's file form. */
class FormatsTest {
	@AfterEach
	void english() {
		Messages.setLanguage(0);
	}

	@Test
	void dateAndAmountFollowTheLanguage() throws Exception {
		DateValue date = new DateValue(2024, Calendar.MARCH, 5);
		Messages.setLanguage(0);
		assertEquals("05/03/2024", date.format());
		assertEquals("1,234,567.89", Formats.formatAmount(123456789, 2));
		Messages.setLanguage(1);
		assertEquals("05.03.2024", date.format());
		assertEquals("-1.234,5", Formats.formatAmount(-12345, 1));

		// The data files keep the point and the milliseconds whatever the language.
		CsvTokenizer tokens = new CsvTokenizer("x § " + CsvTokenizer.writeDate(" § ", date) + "2.5 §", 1, "\u00a7",
				Formats.numberFormat(), Formats.dateFormat());
		tokens.readString();
		assertEquals(0, date.compareDate(tokens.readDate()));
		assertEquals(2.5f, tokens.readFloat());
	}
}
