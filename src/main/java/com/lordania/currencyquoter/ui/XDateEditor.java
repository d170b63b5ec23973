/*
 * Wraps a date spinner shown as dd/MM/yy, so callers get and set plain Date values; change
 * listeners are forwarded to the spinner.
 */
package com.lordania.currencyquoter.ui;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class XDateEditor extends JPanel {

	private JSpinner dateEd = new JSpinner(new SpinnerDateModel());
	
	public XDateEditor() {
		setLayout(new BorderLayout());
		dateEd.setEditor(new JSpinner.DateEditor(dateEd, "dd/MM/yy"));
		add(dateEd, BorderLayout.CENTER);
	}
	
	public void addChangeListener(ChangeListener cl) {
		dateEd.addChangeListener(cl);
	}
	
	public void removeChangeListener(ChangeListener cl) {
		dateEd.removeChangeListener(cl);
	}
	
	public void setDate(Date d) {
		dateEd.setValue(d);
	}
	
	public Date getDate() {
		// The cast holds because a SpinnerDateModel's value is a Date.
		return (Date)dateEd.getValue();
	}
}
