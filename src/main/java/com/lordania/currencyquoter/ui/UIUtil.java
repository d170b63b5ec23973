/*
 * Provides a static helper that puts a label and a component side by side in a new horizontal box,
 * fixing the label's width so rows built this way line up.
 */
package com.lordania.currencyquoter.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JLabel;

/**
 * A few general UI utilities.
 */
public class UIUtil {

	public static void addLabelledComponentTo(Container cont, String labelStr, Component comp) {
		Box box = Box.createHorizontalBox();
		JLabel lab = new JLabel(labelStr);
		lab.setLabelFor(comp);
		// 8 px per character, rounded up to a multiple of 128: 4 characters give 32 then 128, and
		// 20 give 160 then 256.
		int idealWidth = labelStr.length() * 8;
		// round up to nearest multiple of 128
		idealWidth = 128 * ((idealWidth+127) / 128);
		lab.setMinimumSize(new Dimension(idealWidth, lab.getPreferredSize().height));
		lab.setMaximumSize(new Dimension(idealWidth, lab.getPreferredSize().height));
		lab.setPreferredSize(new Dimension(idealWidth, lab.getPreferredSize().height));
		box.add(lab);
		box.add(comp);
		box.add(Box.createHorizontalGlue());
		cont.add(box);
	}
	
	private UIUtil() {
	}
}
