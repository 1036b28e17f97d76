/*
 * Opens the help activity and checks that its text view holds styled text: the text begins with
 * the HELP heading, lists the ringtone option, and has 15 bold spans, the first of which covers
 * exactly that heading.
 */
package multi.timer;

import static org.junit.Assert.*;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	@Test
	public void showsTheFormattedHelpText() {
		help page = Robolectric.setupActivity(help.class);
		// The cast to Spanned requires the text to carry styling rather than being a plain string.
		Spanned text = (Spanned) ((TextView) page.findViewById(R.id.textView1)).getText();
		assertTrue(text.toString().startsWith("HELP\n"));
		assertTrue(text.toString().contains("\nplay ringtone - play ringtone when timer finish\n"));
		StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
		assertEquals(Typeface.BOLD, bold[0].getStyle());
		assertEquals("HELP", text.subSequence(text.getSpanStart(bold[0]), text.getSpanEnd(bold[0])).toString());
		assertEquals(15, bold.length);
	}
}
