/*
 * Checks UtilityClass helpers directly: the Base64 round trip, taking file names from URLs, the
 * size of the QR image, and the password dialog. The dialog test runs Test123 on its own thread
 * and finds the dialog among the open windows. On the Swing event thread it then types a password
 * and clicks OK, and it checks what was printed to System.out.
 */
package com.bravolin.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.Image;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class UtilityClassTest
{
	private final UtilityClass utility = new UtilityClass();

	@Test
	public void base64GivesBackTheBytes()
	{
		byte[] bytes = {0, 1, 2, (byte) 0xFE, (byte) 0xFF, 'a'};
		String text = utility.ByteArrayToStringBase64(bytes);
		// Six bytes give eight characters with no padding; FE FF 61 splits into 63, 47, 61 and 33,
		// which are /v9h in the standard alphabet.
		assertEquals("AAEC/v9h", text);
		assertArrayEquals(bytes, utility.StringToByteArrayBase64(text));
	}

	@Test
	public void fileNamesComeFromTheUrl()
	{
		assertEquals("report.pdf", utility.ExtractFileNameFromUrl("http://server/app/docs/report.pdf"));
		assertEquals("report", utility.ExtractOnlyFileName("report.pdf"));
	}

	@Test
	public void qrCodeIsAnImageOfTheText()
	{
		Image image = UtilityClass.ExportQrCodeObject("Document 42");
		// The image must be square and wider than 20 units.
		assertTrue(image.getWidth() > 20 && image.getWidth() == image.getHeight());
	}

	@Test
	public void passwordDialogPrintsTheLengthTyped() throws Exception
	{
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured with autoflush and restored in finally, even if the dialog is never
		// found.
		System.setOut(new PrintStream(printed, true));
		try
		{
			Thread dialog = new Thread(utility::Test123);
			dialog.start();
			JDialog shown = null;
			// Polls up to 100 times at 100 ms; if no dialog shows within about ten seconds, shown
			// stays null and the next line fails the test.
			for (int i = 0; i < 100 && shown == null; i++, Thread.sleep(100))
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing())
						shown = (JDialog) window;
			final Container pane = shown.getContentPane();
			// Swing components are changed only on the event thread, and invokeAndWait returns
			// after the click.
			SwingUtilities.invokeAndWait(() -> {
				find(pane, JPasswordField.class, null).setText("s3cret!");
				find(pane, JButton.class, "OK").doClick();
			});
			dialog.join(10000);
		}
		finally
		{
			System.setOut(console);
		}
		// The expected line ends in 7, the length of the seven characters typed.
		assertTrue(printed.toString(), printed.toString().contains("Password entered, length: ^^^^^^^^^7"));
	}

	private static <T extends Component> T find(Container container, Class<T> type, String text)
	{
		for (Component component : container.getComponents())
		{
			// A non-null text is read as a button label, so a text is passed only together with
			// JButton.class.
			if (type.isInstance(component) && (text == null || text.equals(((JButton) component).getText())))
				return type.cast(component);
			if (component instanceof Container)
			{
				T found = find((Container) component, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
