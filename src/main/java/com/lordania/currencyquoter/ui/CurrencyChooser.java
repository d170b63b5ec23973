/*
 * Panel wrapping a combo box of the currencies from Currency.getCurrencies(). The currently
 * selected currency is kept in a field, and every registered listener is told whenever the combo
 * fires an action.
 */
package com.lordania.currencyquoter.ui;

import com.lordania.currencyquoter.data.Currency;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class CurrencyChooser extends JPanel {

	private final JComboBox combo;
	
	public CurrencyChooser() {
		List<Currency> l = Currency.getCurrencies();
		combo = new JComboBox(new Vector<Currency>(l));
		add(combo, BorderLayout.CENTER);
		combo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currency = (Currency) combo.getSelectedItem();
				// Listeners are notified in reverse order of registration, so the last one added
				// hears first.
				for (ListIterator<Listener> it = listeners.listIterator(listeners.size());
				it.hasPrevious(); ) {
					Listener l = it.previous();
					l.currencySelected(currency);
				}
			}
		});
		// No action fires during construction, so the field starts at the combo's initial
		// selection.
		currency = (Currency) combo.getSelectedItem();
	}
	
	private List<Listener> listeners = new ArrayList<Listener>();
	
	public void addListener(Listener l) { listeners.add(l); }
	
	/**
	 * setSelectedItem may fire the combo's action listener and notify listeners; currency is then
	 * also set to c directly.
	 */
	public void setCurrency(Currency c) { combo.setSelectedItem(c); currency = c; }
	
	public Currency getCurrency() { return currency; }
	
	private Currency currency;
	
	public interface Listener {
		public void currencySelected(Currency c);
	}
}
