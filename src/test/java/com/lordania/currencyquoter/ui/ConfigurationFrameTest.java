/*
 * Drives the configuration dialog from a test thread and checks which first years it accepts.
 * doPopup blocks until the dialog closes, so it runs on its own executor thread while the test
 * finds the dialog by title, types into the year field and presses buttons on the event thread.
 */
package com.lordania.currencyquoter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordania.currencyquoter.TestSupport;
import com.lordania.currencyquoter.util.ConfigData;

import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

public class ConfigurationFrameTest {

	/**
	 * The Future yields doPopup's result once the dialog closes; the test expects true after Save
	 * and false after Cancel.
	 */
	private static Future<Boolean> popup() {
		return Executors.newSingleThreadExecutor().submit(new Callable<Boolean>() {
			public Boolean call() {
				return ConfigurationFrame.doPopup(null);
			}
		});
	}

	/**
	 * Saves the year and returns the message that refuses it, closing that message.
	 */
	private static String refusal(Window dialog, JTextField year, String text) throws Exception {
		TestSupport.type(year, text);
		// Save is pressed without waiting because a refused year opens a modal message, and
		// waiting for the click would hold the test thread until that message's OK is pressed.
		TestSupport.clickLater(TestSupport.button(dialog, "Save"));
		Window message = TestSupport.window("Message");
		String shown = (String) TestSupport.find(message, JOptionPane.class).get(0).getMessage();
		TestSupport.click(TestSupport.button(message, "OK"));
		return shown;
	}

	@Test
	public void savesAYearInRangeAndKeepsTheDialogOpenOtherwise() throws Exception {
		ConfigData.getConfig().setEarliestYear(2008);
		Future<Boolean> saved = popup();
		Window dialog = TestSupport.window("Configuration");
		// The second text field in tree order is the year field.
		JTextField year = TestSupport.find(dialog, JTextField.class).get(1);
		assertEquals("2008", year.getText());
		assertEquals("Enter a year between 1990 and 2011", refusal(dialog, year, "1985"));
		assertTrue(refusal(dialog, year, "abc").startsWith("Enter a valid 'first year'"));
		assertTrue(dialog.isShowing());
		assertEquals(2008, ConfigData.getConfig().getEarliestYear());
		// A year in range closes the dialog with no message, so this Save can be pressed and
		// waited for.
		TestSupport.type(year, "2010");
		TestSupport.click(TestSupport.button(dialog, "Save"));
		assertTrue(saved.get(10, TimeUnit.SECONDS));
		assertEquals(2010, ConfigData.getConfig().getEarliestYear());

		Future<Boolean> cancelled = popup();
		dialog = TestSupport.window("Configuration");
		TestSupport.type(TestSupport.find(dialog, JTextField.class).get(1), "1999");
		TestSupport.click(TestSupport.button(dialog, "Cancel"));
		assertFalse(cancelled.get(10, TimeUnit.SECONDS));
		assertEquals(2010, ConfigData.getConfig().getEarliestYear());
	}
}
