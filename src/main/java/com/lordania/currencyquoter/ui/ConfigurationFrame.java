/*
 * Modal dialog that edits settings held in ConfigData. The constructor builds the fields and fills
 * them from the config. doPopup blocks until Cancel, closing the window or a valid Save hides the
 * dialog, and then reports whether Save succeeded. Save parses and range-checks the earliest year
 * before storing it. An invalid entry keeps the dialog open and shows a message.
 */
package com.lordania.currencyquoter.ui;

import com.lordania.currencyquoter.util.ConfigData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ConfigurationFrame extends JDialog {

	/**
	 * Returns true only when Save passed validation; Cancel or closing the window leaves wasSaved
	 * false.
	 */
	public static boolean doPopup(Frame parent) {
		ConfigurationFrame cf = new ConfigurationFrame(parent);
		cf.setLocationRelativeTo(parent);
		cf.setVisible(true);
		return cf.wasSaved;
	}
	
	private ConfigurationFrame(Frame parent) {
		super(parent, "Configuration", true);
		setupUI();
		loadPrefs();
	}
	
	private XTextField tfEarliestYear = new XTextField(6); 

	private XTextField tfDir = new XTextField(32);
	
	/**
	 * Config object that loadPrefs reads from and savePrefs writes the year into.
	 */
	private ConfigData data = ConfigData.getConfig();
	
	private boolean wasSaved = false;
	
	private void setupUI() {
		add(createMainPane(), BorderLayout.CENTER);
		add(createButtonBar(), BorderLayout.SOUTH);
		this.pack();
	}

	private void loadPrefs() {
		tfEarliestYear.setText(String.valueOf(data.getEarliestYear()));
		File dir = new File(data.getStorageDirectory());
		// Shows the canonical form of the directory, which resolves relative parts. If resolving
		// fails with an I/O error, it falls back to the path as stored.
		try { tfDir.setText(dir.getCanonicalPath()); } catch (IOException ioex) { tfDir.setText(dir.getPath()); };
	}
	
	private void savePrefs() throws ValidationException {
		int year;
		try {
			// Trimming lets " 2005 " through. Any parse failure, such as empty text or letters,
			// becomes a ValidationException with a user-facing message.
			year = Integer.parseInt(tfEarliestYear.getText().trim());
		}
		catch (Exception e) {
			throw new ValidationException("Enter a valid 'first year', " +
					"the earliest year for which exchange rate data " +
					"will be collected and available.");
		}
		// Both bounds are inclusive: 1990 and 2011 are accepted, while 1989 and 2012 are rejected.
		if (year < 1990 || year > 2011) {
			throw new ValidationException("Enter a year between 1990 and 2011");
		}
		data.setEarliestYear(year);
	}
	
	private Component createButtonBar() {
		Box b = Box.createHorizontalBox();
		b.add(Box.createHorizontalGlue());
		JButton jbCancel = new JButton("Cancel");
		jbCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}});
		JButton jbSave = new JButton("Save");
		jbSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					savePrefs();
					// Set only after savePrefs returns without an exception, and before hiding, so
					// doPopup sees it.
					wasSaved = true;
					setVisible(false);
				}
				catch (ValidationException ex) {
					// The dialog stays visible so the user can correct the entry.
					JOptionPane.showMessageDialog(ConfigurationFrame.this,
							ex.getMessage());
				}
			}});
		b.add(jbCancel);
		b.add(Box.createHorizontalStrut(4));
		b.add(jbSave);
		b.add(Box.createHorizontalGlue());
		return b;
	}
	
	private Component createMainPane() {
		Box b = Box.createVerticalBox();
		UIUtil.addLabelledComponentTo(b, "Data directory", tfDir);
		UIUtil.addLabelledComponentTo(b, "First year to fetch data for", tfEarliestYear);
		return b;
	}
	
	private static class ValidationException extends Exception {
		ValidationException(String msg) { super(msg); }
	}
}
