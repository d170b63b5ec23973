/*
 * Shows a modal, fixed-size dialog with a column of centred text lines above a Close button.
 * openDialog blocks while the dialog is open, because it is modal. The Close button only hides the
 * dialog, which ends that block and lets openDialog dispose of it.
 */
package com.lordania.currencyquoter.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Displays basic about box with application details
 *
 */
public class AboutDialog extends JDialog {
	
	/**
	 * Creates, lays out and displays this dialogue
	 * with the given parent frame
	 * @param parent
	 */
	public static void openDialog(Frame parent) {
		AboutDialog dlg = new AboutDialog(parent);
		dlg.setLocationRelativeTo(parent);
		// Blocks until the Close button hides the dialog, because the constructor made it modal.
		dlg.setVisible(true);
		dlg.dispose();
	}
	
	private AboutDialog(Frame frame) {
		super(frame, "About", true);
		String[] lines = new String[] {
				"Currency Quoter",
				"Version 0.02 Alpha",
				"Written by Alex Sample",
				"(c) Sample Software Ltd 2011",
				"http://www.sample-software.example/software/currency_quoter/"
				};
		Box b = Box.createVerticalBox();
		// Adds a 12-pixel gap above the first line; each line also gets a gap below it.
		b.add(Box.createVerticalStrut(12));
		for (String s : lines) {
			Box line = Box.createHorizontalBox();
			// Glue on both sides of the label centres it within the vertical box.
			line.add(Box.createHorizontalGlue());
			JLabel lab = new JLabel(s, JLabel.CENTER);
			line.add(lab);
			line.add(Box.createHorizontalGlue());
			b.add(line);
			b.add(Box.createVerticalStrut(12));
		}
		add(b, BorderLayout.CENTER);
		add(createButtonsBar(), BorderLayout.SOUTH);
		// Sizes the dialog to its labels before resizing is switched off.
		pack();
		setResizable(false);
	}
	
	private Component createButtonsBar() {
		Box b = Box.createHorizontalBox();
		b.add(Box.createHorizontalGlue());
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hides rather than disposes, so openDialog's call to setVisible returns and
				// openDialog can dispose.
				setVisible(false);
			}
		});
		b.add(closeButton);
		b.add(Box.createHorizontalGlue());
		return b;
	}
}
