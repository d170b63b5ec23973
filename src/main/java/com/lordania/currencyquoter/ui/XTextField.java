package com.lordania.currencyquoter.ui;

import javax.swing.JTextField;

/** a text field that can be set to a given size. */
@SuppressWarnings("serial")
public class XTextField extends JTextField {

	/**
	 * Both constructors just pass through to JTextField.
	 */
	public XTextField(String str) {
		super(str);
	}

	public XTextField(int width) {
		super(width);
	}
}
