/*
 * Draws one or more rate series as coloured lines against a shared day axis, with month labels
 * below and value labels on the left. addData and clearData both call recalculate, which rebuilds
 * the overall date range and each series' min/max scale. It then calls calculateDrawining to
 * derive pixels per day and rebuild the label list; paintComponent only reads these cached
 * results. The one Calendar field is scratch state for all date arithmetic, and day offsets count
 * from dateFrom, so the range must exist before any position is computed.
 */
package com.lordania.currencyquoter.ui;

import com.lordania.currencyquoter.data.GraphableData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * A simple graph showing one or more currency lines on a graph
 * against time.
 */
@SuppressWarnings("serial")
public class CurrencyGraph extends JComponent {

	/**
	 * Fixed 24-hour day; day counts are rounded from millisecond differences, so a day shortened
	 * by a daylight-saving change still counts.
	 */
	private static final long MILLIS_PER_DAY = 24L*60L*60L*1000L;

	/** minimum space in pixels between labels on the x axis */
	private static final int MIN_PIXELS_BETWEEN_DATE_MARKERS = 80;

	/**
	 * One colour per data set in add order; a fifth data set starts the colours again.
	 */
	private static final Color[] COLOURS = {Color.darkGray, Color.blue, Color.red, Color.green};
	
	/**
	 * Width and height fix both the reported component size and every drawing coordinate; drawing
	 * does not follow the component's actual bounds.
	 */
	private int height = 400;
	
	private int width = 800;
	
	/**
	 * Series in add order; the position in this list picks the colour from COLOURS.
	 */
	private List<GraphableData> dataSets = new ArrayList<GraphableData>();
	
	/**
	 * Scratch calendar shared by all date calculations here; getNoDaysSinceStartOfGraph leaves it
	 * set to its argument.
	 */
	private Calendar calendar = Calendar.getInstance();
	
	private Date dateFrom;
	
	private Date dateTo;
		
	private Font axisFont = new Font("Serif", Font.PLAIN, 12);

	/**
	 * Target label count for the y axis; calculateYAxisLabels keeps the step whose whole-division
	 * count is nearest this.
	 */
	private int desiredVerticialDivisions = 5;
	
	private double pixelsPerDay = 1.0;
	
	private Map<GraphableData,VerticalScale> verticalScales =
		new HashMap<GraphableData, VerticalScale>();
	
	/**
	 * Left margin: the y axis and day 0 sit at this x, and value label text starts at x 0 inside
	 * it.
	 */
	private double xPosOfYAxis = 64;
	
	/**
	 * Bottom margin: the x axis is drawn this far above height, and a scale's min value lands on
	 * it.
	 */
	private double yPosOfXAxis = 32;
	
	private double topMargin = 32;
	
	/**
	 * Ticks and text for both axes; calculateXAxisLabels clears it and adds month labels, then
	 * calculateYAxisLabels appends value labels for every series.
	 */
	private List<AxisLabel> axisLabels = new ArrayList<AxisLabel>();
	
	/**
	 * Creates the graph: can be shown in frame at a later point
	 */
	public CurrencyGraph() {
		setOpaque(true);
	}

	public void clearData() {
		dataSets.clear();
		recalculate();
	}
	
	public void addData(GraphableData data) {
		dataSets.add(data);
		recalculate();
	}
	
	@Override
	public void paintComponent(Graphics g) {
		
		Graphics2D g2 = (Graphics2D)g;
		g2.setColor(Color.white);
		g2.fill(g2.getClipBounds());
		
		// Nothing is plotted until recalculate has found a date range; the white fill above still
		// clears old drawing.
		if (dataSets.isEmpty() || dateFrom == null || dateTo == null) {
			return;
		}

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		int colNo = 0;
		for (GraphableData dataSet : dataSets) {

			VerticalScale scale = verticalScales.get(dataSet);
			// recalculate widens a flat series' scale, so max differs from min here.
			double yPixelsPerUnit = (height-yPosOfXAxis - topMargin) / (scale.max - scale.min);
			
			// Slot of the series' first point; each later point is placed one day after the
			// previous one.
			int dayNo = getNoDaysSinceStartOfGraph(dataSet);

			GeneralPath path = new GeneralPath();
			int noDays = dataSet.getDataPointCount();
			for (int i=0; i<noDays; i++) {
				double x = xPosOfYAxis + pixelsPerDay*dayNo;
				// With height 400 and both margins 32 the plot spans 336 px; for min 1.10 and max
				// 1.20, a value of 1.15 gives y = 368 - 3360*0.05 = 200.
				double y = height - yPosOfXAxis - yPixelsPerUnit * (dataSet.getDataPoint(i) - scale.min);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
				dayNo++;
			}
			
			g2.setColor(COLOURS[colNo % COLOURS.length]);
			g2.draw(path);
			
			colNo++;
		}
		
		if (!dataSets.isEmpty()) {
			
			g2.setColor(Color.black);
			g2.setFont(axisFont);

			// draw axis
			g2.draw(new Line2D.Double(xPosOfYAxis, height - yPosOfXAxis, width, height - yPosOfXAxis));
			// The y axis runs from the top margin to the bottom edge, so it reaches below the x
			// axis.
			g2.draw(new Line2D.Double(xPosOfYAxis, topMargin, xPosOfYAxis, height));
			
			for (AxisLabel axisLabel : axisLabels) {
				g2.draw(new Line2D.Double(axisLabel.lineFrom, axisLabel.lineTo));
				g2.drawString(axisLabel.label, (float)axisLabel.textPos.getX(), (float)axisLabel.textPos.getY());
			}
		}
	}

	/**
	 * X labels must be computed before Y labels, because only the X step clears the shared label
	 * list.
	 */
	private void calculateDrawining() {
		
		double pixelsAvailable = width - xPosOfYAxis;
		if (dateFrom == null || dateTo == null) {
			return;
		}

		int noDays = getNoDaysSinceStartOfGraph(dateTo);

		// The extra slot puts the last point at the right edge: with 736 px and a 365-day range,
		// each day gets 736/366 ≈ 2.01 px.
		pixelsPerDay = pixelsAvailable / (noDays + 1);
		calculateXAxisLabels();
		calculateYAxisLabels();
	}

	private void calculateYAxisLabels() {
		for (GraphableData data : dataSets) {
			VerticalScale scale = verticalScales.get(data);
			double valPerDivision = (scale.max - scale.min) / (1 + desiredVerticialDivisions);
			// round to next power of 10 above the required divisions and see how many steps above that we can add
			double log = Math.log(valPerDivision);
			double divisionMagnitude = Math.pow(10.0, Math.round(log+2.0));
			double scaleRange = (scale.max - scale.min);
			// These loops bound the step to no more than the whole range and no finer than 30
			// steps across it.
			while (divisionMagnitude > scaleRange) {
				divisionMagnitude /= 10.0;
			}
			while (scaleRange / divisionMagnitude > 30.0) {
				divisionMagnitude *= 2.0;
			}
			double bestDivision = -1.0;
			int errorWithBest = Integer.MAX_VALUE;
			// Tries one, two and three times the magnitude and keeps the step nearest the target
			// count; a tie keeps the smaller. For min 100, max 200 and magnitude 10, the counts
			// are 10, 5 and 3, so 20 wins.
			for (int i=1; i<=3; i++) {
				double divValue = divisionMagnitude * i;
				int noDvis = (int)((scale.max - scale.min) / divValue);
				int error = Math.abs(desiredVerticialDivisions - noDvis);
				if (error < errorWithBest) {
					errorWithBest = error;
					bestDivision = divValue;
				}
			}
			
			// Continuing the example, n runs 5 to 9; 100 is skipped for not exceeding min, leaving
			// labels 120 to 180.
			int n = (int)(scale.min / bestDivision);
			int nMax = (int)((scale.max + bestDivision * 0.9) / bestDivision);
			
			// Labels are rounded to three significant digits and printed without an exponent.
			MathContext mc = new MathContext(3);
			double yPixelsPerUnit = (height-yPosOfXAxis - topMargin) / (scale.max - scale.min);
			for (; n<nMax; n++) {
				double amt = n * bestDivision;
				if (amt > scale.min) {
					BigDecimal bd = new BigDecimal(amt, mc);
					double y = height - yPosOfXAxis - yPixelsPerUnit * (amt - scale.min);
					axisLabels.add(new AxisLabel(new Point2D.Double(0.0, y), new Point2D.Double(xPosOfYAxis-8.0, y), new Point2D.Double(xPosOfYAxis, y), bd.toPlainString()));
				}
			}
			
			
		}
	}
	
	private void calculateXAxisLabels() {
		
		axisLabels.clear();
		double xPosLastLabel = -Double.MAX_VALUE;

		// label the start of each month
		calendar.setTime(dateFrom);
		// The first label is the first of the month after dateFrom's month, and labels stop before
		// dateTo.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int fieldToAdd = Calendar.MONTH;
		int amountToAdd = 1;
		calendar.add(fieldToAdd, amountToAdd);
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		while (calendar.getTime().before(dateTo)) {
			Date date = calendar.getTime();
			// xPosOfDay resets the shared calendar to this same date, so month stepping continues
			// from it.
			double xPos = xPosOfDay(date);
			// At about 2 px per day, months are about 60 px apart, so every other month gets a
			// label.
			if (xPos - xPosLastLabel >= MIN_PIXELS_BETWEEN_DATE_MARKERS) {
				String label = df.format(date);
				axisLabels.add(new AxisLabel(new Point2D.Double(xPos-20, height-yPosOfXAxis+24.0), new Point2D.Double(xPos, height - yPosOfXAxis), new Point2D.Double(xPos, height - yPosOfXAxis+8.0), label));
				xPosLastLabel = xPos;
			}
			calendar.add(fieldToAdd, amountToAdd);
		}
	}
	
	private void recalculate() {

		// The range and scales are rebuilt from the current series; with none, both dates stay
		// null and painting draws nothing.
		dateFrom = dateTo = null;
		
		verticalScales.clear();
		
		for (GraphableData data : dataSets) {
			
			Date from = data.getDateFrom();
			if (dateFrom == null || from.before(dateFrom)) {
				dateFrom = from;
			}
			
			Date to = data.getDateTo();
			if (dateTo == null || to.after(dateTo)) {
				dateTo = to;
			}
			
			double thisMin = Double.MAX_VALUE;
			double thisMax = Double.MIN_VALUE;
			for (int dayNo = data.getDataPointCount()-1; dayNo >= 0; dayNo--) {
				double value = data.getDataPoint(dayNo);
				if (value < thisMin) {
					thisMin = value;
				}
				if (value > thisMax) {
					thisMax = value;
				}
			}
			
			// A flat series, such as a pegged rate, gets one percent either side so it still scales.
			if (thisMax == thisMin) {
				// For example, a constant 1.5 gets the scale 1.485 to 1.515.
				thisMin -= thisMax / 100;
				thisMax += thisMax / 100;
			}
			verticalScales.put(data, new VerticalScale(thisMin, thisMax));
		}
		
		// Dates and scales must be in place before they are converted to pixels.
		calculateDrawining();
		
		repaint();
	}

	private double xPosOfDay(int dayNo) {
		return xPosOfYAxis + pixelsPerDay * dayNo;
	}

	private double xPosOfDay(Date d) {
		return xPosOfDay(getNoDaysSinceStartOfGraph(d));
	}
		
	/**
	 * The added one places a series that starts on dateFrom at slot 1, not on the y axis.
	 */
	private int getNoDaysSinceStartOfGraph(GraphableData d) {
		return 1 + getNoDaysSinceStartOfGraph(d.getDateFrom());
	}

	/**
	 * Needs dateFrom set; it rounds the millisecond gap to whole days.
	 */
	private int getNoDaysSinceStartOfGraph(Date d) {
		calendar.setTime(dateFrom);
		long t0 = calendar.getTimeInMillis();
		calendar.setTime(d);
		long t1 = calendar.getTimeInMillis();
		return (int)Math.round((double)(t1-t0) / MILLIS_PER_DAY);
	}

	private class VerticalScale {

		private double min;
		
		private double max;

		VerticalScale(double min, double max) {
			this.min = min;
			this.max = max;
		}
	}
	
	/**
	 * Tick segment, text origin and text for one label, in component coordinates.
	 */
	private class AxisLabel {
		
		private Point2D textPos;
		
		private String label;
		
		private Point2D lineFrom;
		
		private Point2D lineTo;
		
		AxisLabel(Point2D textPos, Point2D lineFrom, Point2D lineTo, String label) {
			this.textPos = textPos;
			this.lineFrom = lineFrom;
			this.lineTo = lineTo;
			this.label = label;
		}
	}

	@Override
	public Dimension getPreferredSize() {
		// All three sizes are equal, so layouts cannot stretch or shrink the graph.
		return new Dimension(width, height);
	}

	@Override
	public Dimension getMinimumSize() {
		return new Dimension(width, height);
	}

	@Override
	public Dimension getMaximumSize() {
		return new Dimension(width, height);
	}
	
}
