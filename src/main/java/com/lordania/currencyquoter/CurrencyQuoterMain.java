/*
 * Starts the Swing application on the event thread. On first run it shows the configuration dialog
 * and exits with status 1 if that dialog returns false. It then loads exchange rate data behind a
 * popup, reporting any failure in an error dialog before exiting with status 1. Only after both
 * steps succeed does it show the centred quoter window.
 */
package com.lordania.currencyquoter;

import com.lordania.currencyquoter.ui.ConfigurationFrame;
import com.lordania.currencyquoter.ui.CurrencyDataLoader;
import com.lordania.currencyquoter.ui.QuoterFrame;
import com.lordania.currencyquoter.util.ConfigData;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class CurrencyQuoterMain {

	public static void main(final String[] args) {
		// Startup builds dialogs and frames, so it is queued onto the Swing event thread rather
		// than run on the main thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				startupRoutine();
			}
		});
		
	}

	private static void startupRoutine() {
		if (!ConfigData.getConfig().hasBeenConfigured()) {
			if (!ConfigurationFrame.doPopup(null)) {
				System.exit(1);
			} else {
				// The flag is set only after the dialog reports success, so a cancelled setup is
				// offered again on the next launch.
				ConfigData.getConfig().setHasBeenConfigured(true);
			}
		}
		try {
			CurrencyDataLoader.popupAndLoad(null);
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "An error occurred loading the exchange rate data: " + ex.getMessage(),
					"Error Loading Data", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
		QuoterFrame qf = new QuoterFrame();
		qf.setLocationRelativeTo(null);
		qf.setVisible(true);
	}
	
}
