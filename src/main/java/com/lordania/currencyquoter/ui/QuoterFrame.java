/*
 * Builds the main window: a source/target currency pair, an amount, a date and a result field,
 * plus the rate graph with period buttons and a forecast button. Changing either currency stores
 * the pair in the shared configuration, reloads the graph and recomputes. An amount or date edit
 * only recomputes. performCalculation records the amounts of the last successful conversion, and
 * openForecastTable acts only while those are set. Period buttons move the graph window so that it
 * ends at the current time.
 */
package com.lordania.currencyquoter.ui;

import com.lordania.currencyquoter.data.Currency;
import com.lordania.currencyquoter.data.CurrencyConverter;
import com.lordania.currencyquoter.data.CurrencyForecastTable;
import com.lordania.currencyquoter.data.ExchangeRateData;
import com.lordania.currencyquoter.util.ConfigData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

@SuppressWarnings("serial")
public class QuoterFrame extends JFrame {

	/**
	 * Each period is subtracted from the current time to give the graph's start date, and the
	 * graph ends at that time.
	 */
	private static final GraphPeriod[] GRAPH_PERIODS = {
		new GraphPeriod("14 days", Calendar.DATE, 14),
		new GraphPeriod("1 month", Calendar.MONTH, 1),
		new GraphPeriod("3 months", Calendar.MONTH, 3),
		new GraphPeriod("6 months", Calendar.MONTH, 6),
		new GraphPeriod("1 year", Calendar.YEAR, 1),
		new GraphPeriod("2 years", Calendar.YEAR, 2)
	};
	
	/**
	 * Scratch calendar for the date arithmetic in setUpUI, setGraphPeriod and openForecastTable.
	 */
	private Calendar calendar = Calendar.getInstance();
	
	private CurrencyConverter conv = CurrencyConverter.getConverter();
	
	private CurrencyGraph graph;
	
	private CurrencyChooser currFrom = new CurrencyChooser();
	
	private CurrencyChooser currTo = new CurrencyChooser();
	
	private XTextField amountFrom = new XTextField(10);
	
	private XDateEditor dateOn = new XDateEditor();
	
	private XTextField resultField = new XTextField(15);
	
	/**
	 * setUpUI starts these as the last 12 months, and each period button resets both.
	 */
	private Date graphStartDate;
	
	private Date graphEndDate;
	
	/**
	 * Source amount of the last successful conversion, or null after a failed or skipped one; the
	 * forecast button does nothing while it is null.
	 */
	private Double valueConverted;
	
	/**
	 * Converted amount of the same conversion, passed to the forecast table with valueConverted.
	 */
	private Double valueConvertedTo;
	
	public QuoterFrame() {
		super("Currency Quoter");
		resultField.setEditable(false);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setResizable(false);
		setUpUI();
	}
	
	private void setUpUI() {

		graph = new CurrencyGraph();

		calendar.setTimeInMillis(System.currentTimeMillis());
		graphEndDate = calendar.getTime();
		calendar.add(Calendar.MONTH, -12);
		graphStartDate = calendar.getTime();
		
		ConfigData cd = ConfigData.getConfig();
		// The saved pair is applied before the listeners below are registered.
		currFrom.setCurrency( cd.getCurrencyFrom());
		currTo.setCurrency(cd.getCurrencyTo());
		
		CurrencyChooser.Listener currencyListener = new CurrencyChooser.Listener() {
			@Override
			public void currencySelected(Currency currency) {
				currencyUpdated();
			}
		};
		currFrom.addListener(currencyListener);
		currTo.addListener(currencyListener);
		
		// All three document events recompute, so each keystroke or deletion updates the result.
		amountFrom.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				amountUpdated();
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				amountUpdated();
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				amountUpdated();
			}
		});
		
		dateOn.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				performCalculation();
			}
		});

		add(createGraphPanel(), BorderLayout.CENTER);

		add(createBottomPanel(), BorderLayout.SOUTH);

		add(createMenuBar(), BorderLayout.NORTH);
		
		// pack sizes the frame around the graph's fixed size before the first data load.
		pack();
		
		updateGraph();
	}

	private Component createGraphPanel() {
		
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        panel.add(graph, BorderLayout.CENTER);        

        Box buttonRow = Box.createHorizontalBox();
        buttonRow.add(Box.createHorizontalGlue());

        // Buttons are added longest period first after the glue, so they sit at the right with 14
        // days last.
        for (int i=GRAPH_PERIODS.length-1; i>=0; i--) {
	        final GraphPeriod period = GRAPH_PERIODS[i];
        	JButton butt = new JButton(period.label);
	        buttonRow.add(butt);
	        butt.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setGraphPeriod(period);
				}
			});
        }
        
        panel.add(buttonRow, BorderLayout.SOUTH);
        
		return panel;
	}

	private JMenuBar createMenuBar() {
		
		JMenuBar mb = new JMenuBar();
		JMenu menu = new JMenu("Menu");
		JMenuItem itemConfig = new JMenuItem("Configuration...");
		itemConfig.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ConfigurationFrame.doPopup(QuoterFrame.this);
			}
		});
		menu.add(itemConfig);
		JMenuItem itemAbout = new JMenuItem("About...");
		itemAbout.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AboutDialog.openDialog(QuoterFrame.this);
			}
		});
		menu.add(itemAbout);
		
		mb.add(menu);
		
		return mb;
	}
	
	private void currencyUpdated() {

		Currency currencyFrom = currFrom.getCurrency();
		Currency currencyTo = currTo.getCurrency();
		
		// Stores the pair in the shared configuration, which setUpUI reads for its initial pair.
		ConfigData cd = ConfigData.getConfig();
		cd.setCurrencyFrom(currencyFrom);
		cd.setCurrencyTo(currencyTo);
		
		updateGraph();
		
		performCalculation();
	}

	private void amountUpdated() {
		performCalculation();
	}
	
	private void setGraphPeriod(GraphPeriod p) {
		calendar.setTimeInMillis(System.currentTimeMillis());
		graphEndDate = calendar.getTime();
		// Negating the amount steps back, e.g. three months before now for the 3 months button.
		calendar.add(p.calendarField, -p.addAmount);
		graphStartDate = calendar.getTime();		
		updateGraph();
	}
	
	private void updateGraph() {
		Currency currencyFrom = currFrom.getCurrency();
		Currency currencyTo = currTo.getCurrency();
		// Clearing first means a missing, identical or failing pair leaves an empty graph rather
		// than the previous line.
		graph.clearData();
		if (currencyFrom == null || currencyTo == null || currencyFrom == currencyTo) {
			return;
		}
		try {
			ExchangeRateData rd = conv.getExchangeRateData(currencyFrom, currencyTo, graphStartDate, graphEndDate);
			graph.addData(rd);
		} catch (Exception e) {
			e.printStackTrace();
			// The error dialog is queued on the event thread, and the graph stays empty.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					JOptionPane.showMessageDialog(QuoterFrame.this, "Currency data is not available in this currency pair for the given dates.", "Data unavailable", JOptionPane.ERROR_MESSAGE);
				}
			});
		}
	}
	
	private void performCalculation() {

		String calcStr = "";
		Currency currencyFrom = currFrom.getCurrency();
		Currency currencyTo = currTo.getCurrency();
		// Reset before parsing, so any failure below leaves the forecast disabled and the result
		// field empty.
		valueConverted = null;
		
		if (currencyFrom != null && currencyTo != null && currencyFrom != currencyTo) {
			try {
				String amountText = amountFrom.getText().trim();
				// The amount may be a product: "100*1.5" gives 150. Empty text yields one empty
				// part whose parse throws, so nothing is shown.
				String[] amounts = amountText.split("\\*");
				double totalVal = 1.0;
				for(String part : amounts) {
					double factor = Double.parseDouble(part.trim());
					totalVal *= factor;
				}
				
				Date date = dateOn.getDate();
				
				double amtConverted = conv.convert(currencyFrom.getCode(), currencyTo.getCode(), totalVal, date);
				// The result is the target symbol, a space and two decimals, so 123.456 shows as
				// 123.46.
				calcStr = currencyTo.getSymbol() + " " + String.format("%.2f", amtConverted);
				valueConverted = totalVal;
				valueConvertedTo = amtConverted;
			} catch (NumberFormatException e) {
				// just ignore user typos
			} catch (Exception e) {
				// ignore rest of error
			}
		}
		
		resultField.setText(calcStr);
	}

	private void openForecastTable() {

		Currency currencyFrom = currFrom.getCurrency();
		Currency currencyTo = currTo.getCurrency();

		// The pair is read again from the choosers at click time, not taken from the stored
		// conversion.
		if (valueConverted != null) {
			try {
				Date endDate = dateOn.getDate();
				calendar.setTime(endDate);
				// History covers the three months ending on the conversion date.
				calendar.add(Calendar.MONTH, -3);
				Date startDate = calendar.getTime();
				ExchangeRateData prevData = conv.getExchangeRateData(currencyFrom, currencyTo, startDate, endDate);
				// The base rate is the last data point of that window.
				double baseRate = prevData.getDataPoint(prevData.getDataPointCount()-1);
				Component predictionTable = CurrencyForecastTable.factoryTable(prevData, baseRate, valueConverted, valueConvertedTo);
				JFrame frame = new JFrame("Currency forecast");
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.add(predictionTable, BorderLayout.CENTER);
				String symbol = currencyFrom.getSymbol();
				JTextComponent intro = new JTextField("Forecast value of " + symbol + String.format("%.2f", valueConverted)
						+ " as of " + DateFormat.getDateInstance().format(endDate));
				intro.setEditable(false);
				frame.add(intro, BorderLayout.NORTH);
				frame.setSize(800, 320);
				// The window is centred on this frame, and closing it disposes only that window.
				frame.setLocationRelativeTo(this);
				frame.setVisible(true);
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, "Currency data is not available in this currency pair for the given dates.", "Data unavailable", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	private Component createBottomPanel() {
		
		Box box = Box.createVerticalBox();

		// The first row reads as a sentence: amount, source, target, date and result. The second
		// row right-aligns the forecast button.
		Box row1 = Box.createHorizontalBox();
		row1.add(new JLabel("Convert"));
		row1.add(amountFrom);
		row1.add(currFrom);
		row1.add(new JLabel("to"));
		row1.add(currTo);
		row1.add(new JLabel("On date:"));
		row1.add(dateOn);
		row1.add(new JLabel("->"));
		row1.add(resultField);
		row1.add(Box.createHorizontalGlue());
		box.add(row1);
		
		Box row2 = Box.createHorizontalBox();
		row2.add(Box.createHorizontalGlue());
		JButton buttForecastTable = new JButton("Forecast...");
		buttForecastTable.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openForecastTable();
			}
		});
		row2.add(buttForecastTable);
		box.add(row2);
		
		box.add(Box.createVerticalGlue());
		
		return box;
	}
	
	/**
	 * Holds a Calendar field and a positive count, which setGraphPeriod negates when applying.
	 */
	private static class GraphPeriod {
		private final int calendarField;
		private final int addAmount;
		private final String label;
		GraphPeriod(String label, int field, int amount) {
			this.label = label;
			this.calendarField = field;
			this.addAmount = amount;
		}
	}
}
