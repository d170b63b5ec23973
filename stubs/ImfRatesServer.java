/*
 * Stand-in for the IMF's published SDR rate tables (rms_mth.aspx, reportType=CVSDR, tsvflag=Y),
 * which no machine here can reach. It is a small HTTP server on the loopback address that the
 * program reaches through its standard proxy settings:
 *
 *   java stubs/ImfRatesServer.java 8089 &
 *   java -Dhttp.proxyHost=localhost -Dhttp.proxyPort=8089 -jar target/currency-quoter-0.02.jar
 *
 * For the month named by SelectDate it answers the tab-separated "Currency units per SDR" table:
 * one column per weekday up to today, 1 January and 25 December shown as NA, and one row per
 * currency. The values are not real rates: each is computed from the date alone, a base near the
 * currency's units per SDR moved smoothly by the day, so the same day always gives the same value.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImfRatesServer {

	private static final String[] NAMES = { "U.S. Dollar", "Euro", "U.K. Pound Sterling", "Japanese Yen",
			"Australian Dollar", "Canadian Dollar", "Mexican Peso", "Indian Rupee", "Russian Ruble" };

	private static final double[] BASES = { 1.35, 1.20, 1.00, 200, 2.0, 1.85, 25, 115, 110 };

	private static final Pattern SELECT_DATE = Pattern.compile("SelectDate=([0-9]{4})-([0-9]{1,2})-");

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// A proxied request carries the whole URL, so its query holds SelectDate.
				Matcher m = SELECT_DATE.matcher(String.valueOf(ex.getRequestURI().getRawQuery()));
				byte[] body;
				int status = 200;
				if (m.find()) {
					body = table(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))).getBytes("ISO-8859-1");
				} else {
					body = "SelectDate missing".getBytes("ISO-8859-1");
					status = 404;
				}
				ex.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
				ex.sendResponseHeaders(status, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		System.out.println("IMF rate stand-in listening on port " + args[0]);
	}

	static String table(int year, int month) {
		LocalDate first = LocalDate.of(year, month, 1);
		String monthName = first.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
		StringBuilder header = new StringBuilder("Currency");
		StringBuilder[] rows = new StringBuilder[NAMES.length];
		for (int c = 0; c < NAMES.length; c++) {
			rows[c] = new StringBuilder(NAMES[c]);
		}
		LocalDate today = LocalDate.now();
		for (LocalDate d = first; d.getMonthValue() == month && !d.isAfter(today); d = d.plusDays(1)) {
			if (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
				continue;
			}
			header.append(String.format("\t%s %02d, %d", monthName, d.getDayOfMonth(), year));
			boolean holiday = (month == 1 && d.getDayOfMonth() == 1) || (month == 12 && d.getDayOfMonth() == 25);
			for (int c = 0; c < NAMES.length; c++) {
				rows[c].append('\t').append(holiday ? "NA" : String.format(Locale.ROOT, "%.6f", rate(c, d)));
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append("Currency units per SDR for ").append(monthName).append(' ').append(year).append("\r\n\r\n");
		sb.append(header).append("\r\n");
		for (StringBuilder row : rows) {
			sb.append(row).append("\r\n");
		}
		return sb.toString();
	}

	/**
	 * Two slow waves with a phase of the currency's own, so the pairs move against each other.
	 */
	static double rate(int currency, LocalDate d) {
		long day = d.toEpochDay();
		return BASES[currency] * (1 + 0.06 * Math.sin(day / 45.0 + currency)
				+ 0.015 * Math.sin(day / 6.0 + 2 * currency));
	}
}
