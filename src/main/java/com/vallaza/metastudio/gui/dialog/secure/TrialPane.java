package com.vallaza.metastudio.gui.dialog.secure;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.TrialPaneDataSets;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Previews a rule's stored mask type, option and parameter values on sample values, side by side
 * with the originals. The masked values are computed here in Java with the formulas of the SQL
 * that the option's generator in script/secure/maskOptions writes; substitute options draw from
 * TrialPaneDataSets and ignore their parameters. The sample values may be edited and masked again.
 */
public class TrialPane extends JDialog {

	private static final int SAMPLE_ROWS = 10;
	private static final long DAY = 24L * 60 * 60 * 1000;

	/** The date format keys of ScriptMaskOption.mapDateOptions as Java patterns. */
	private static final Map<String, String> JAVA_DATE_PATTERNS = new HashMap<String, String>();
	/** Substitute option name to the sample data it draws from. */
	private static final Map<String, List<String>> DATA_SETS = new HashMap<String, List<String>>();

	static {
		JAVA_DATE_PATTERNS.put("14.03.06", "dd.MM.yy");
		JAVA_DATE_PATTERNS.put("Tuesday, March 14, 2006", "EEEE, MMMM dd, yyyy");
		JAVA_DATE_PATTERNS.put("03.14", "MM.dd");
		JAVA_DATE_PATTERNS.put("03.14.06", "MM.dd.yy");
		JAVA_DATE_PATTERNS.put("14-Mar", "dd-MMM");
		JAVA_DATE_PATTERNS.put("14-Mar-06", "dd-MMM-yy");
		JAVA_DATE_PATTERNS.put("Mar-06", "MMM-yy");
		JAVA_DATE_PATTERNS.put("March-06", "MMMM-yy");
		JAVA_DATE_PATTERNS.put("March 14, 2006", "MMMM dd, yyyy");
		JAVA_DATE_PATTERNS.put("14-MAR-2006", "dd-MMM-yyyy");
		JAVA_DATE_PATTERNS.put("14-Mar-2006", "dd-MMM-yyyy");
		JAVA_DATE_PATTERNS.put("03.14.06 13:30", "MM.dd.yy HH:mm");
		JAVA_DATE_PATTERNS.put("03.14.06 1:30 PM", "MM.dd.yy h:mm a");
		JAVA_DATE_PATTERNS.put("03.14.2006", "MM.dd.yyyy");
		JAVA_DATE_PATTERNS.put("14.03.2006", "dd.MM.yyyy");

		DATA_SETS.put("Email Addresses", TrialPaneDataSets.emailIds);
		DATA_SETS.put("Country Names", TrialPaneDataSets.countryDS);
		DATA_SETS.put("Female First Names", TrialPaneDataSets.femaleFirstNamesDS);
		DATA_SETS.put("Male First Names", TrialPaneDataSets.maleFirstNamesDS);
		DATA_SETS.put("Last Names", TrialPaneDataSets.lastNamesDS);
		DATA_SETS.put("State Names", TrialPaneDataSets.statesDS);
		DATA_SETS.put("Street Addresses", TrialPaneDataSets.streetsDS);
		DATA_SETS.put("Telephone Numbers", TrialPaneDataSets.teleNumDS);
		DATA_SETS.put("Town List", TrialPaneDataSets.townDS);
		DATA_SETS.put("Zip Codes", TrialPaneDataSets.zipCodeDS);
		DATA_SETS.put("US Social Security Numbers", TrialPaneDataSets.ssnDS);
		DATA_SETS.put("Credit Card", TrialPaneDataSets.creditCardsDS);
	}

	private final String typeName;
	private final String optionName;
	private final String dataType;
	private final String columnName;
	private final List<String> params = new ArrayList<String>();
	private final DefaultTableModel tableModel = new DefaultTableModel(new Object[] { "Original Value", "Masked Value" }, 0) {
		public boolean isCellEditable(int row, int column) {
			return column == 0;
		}
	};
	private final JLabel statusLbl = new JLabel(" ");

	public TrialPane(MetaMainFrame parent, String title, boolean modal, SecureRule rule) {
		super(parent, title, modal);
		typeName = rule.getMaskType().getName();
		optionName = rule.getMaskOption().getName();
		dataType = rule.getColumn() != null && rule.getColumn().getDataType() != null ? rule.getColumn().getDataType().toUpperCase() : "";
		columnName = rule.getColumn() != null ? rule.getColumn().getName() : "X_COL";
		List<SecureMaskParamValue> values = new ArrayList<SecureMaskParamValue>(rule.getMaskParamValues());
		Collections.sort(values, new Comparator<SecureMaskParamValue>() {
			public int compare(SecureMaskParamValue a, SecureMaskParamValue b) {
				return a.getOrder() - b.getOrder();
			}
		});
		// one value per parameter order
		Set<Integer> orders = new HashSet<Integer>();
		for (SecureMaskParamValue value : values) {
			if (orders.add(value.getOrder())) {
				params.add(value.getValue());
			}
		}

		JPanel info = new JPanel(new BorderLayout());
		info.add(new JLabel("Rule: " + rule.getName() + "   Mask: " + typeName + " / " + optionName
				+ (rule.getColumn() != null ? "   Column: " + rule.getColumn().getName() + " (" + dataType + ")" : "")), BorderLayout.NORTH);
		info.add(new JLabel("Parameters: " + (DATA_SETS.containsKey(optionName) ? "(not used by the trial pane)" : params.toString())), BorderLayout.SOUTH);

		for (String sample : sampleValues(optionName, dataType, params, SAMPLE_ROWS)) {
			tableModel.addRow(new Object[] { sample, null });
		}
		JTable table = new JTable(tableModel);

		JButton maskBtn = new JButton("Mask");
		maskBtn.addActionListener(e -> runMask(table));
		JButton closeBtn = new JButton("Close");
		closeBtn.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(maskBtn);
		buttons.add(closeBtn);
		JPanel south = new JPanel(new BorderLayout());
		south.add(statusLbl, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.EAST);

		getContentPane().add(info, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		setSize(new Dimension(620, 360));
		runMask(table);
	}

	private void runMask(JTable table) {
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		List<String> originals = new ArrayList<String>();
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			Object value = tableModel.getValueAt(i, 0);
			originals.add(value == null || value.toString().trim().length() == 0 ? null : value.toString().trim());
		}
		try {
			List<String> masked = mask(typeName, optionName, params, originals, dataType, columnName, new Random());
			for (int i = 0; i < masked.size(); i++) {
				tableModel.setValueAt(masked.get(i) == null ? "NULL" : masked.get(i), i, 1);
			}
			statusLbl.setText(" ");
		} catch (Exception e) {
			statusLbl.setText("Cannot mask: " + e.getMessage());
		}
	}

	/**
	 * Maps a date format key of the mask options (a sample such as "14-Mar-2006") to its Java
	 * pattern; any other text comes back unchanged.
	 */
	public static String getJavaDateFormatPattern(String optionFormat) {
		String pattern = optionFormat == null ? null : JAVA_DATE_PATTERNS.get(optionFormat.trim());
		return pattern != null ? pattern : optionFormat;
	}

	private static SimpleDateFormat dateFormat(String formatKey) {
		String pattern = formatKey == null || formatKey.trim().length() == 0 ? "dd-MMM-yyyy" : getJavaDateFormatPattern(formatKey);
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setLenient(false);
		return format;
	}

	private static String param(List<String> params, int index) {
		if (index >= params.size() || params.get(index) == null) {
			throw new IllegalArgumentException("parameter " + (index + 1) + " has no value");
		}
		return params.get(index).trim();
	}

	private static boolean isDateOption(String option) {
		return option.endsWith(" Date");
	}

	/**
	 * Sample values to start from: dates in the option's format for the date options, entries of
	 * the data set for substitutes, numbers for numeric options and columns, text otherwise.
	 */
	static List<String> sampleValues(String option, String dataType, List<String> params, int rows) {
		List<String> samples = new ArrayList<String>();
		List<String> dataSet = DATA_SETS.get(option);
		boolean numeric = dataType.startsWith("NUMBER") || dataType.startsWith("INT") || dataType.startsWith("DEC") || dataType.startsWith("FLOAT");
		for (int i = 0; i < rows; i++) {
			if (isDateOption(option) || dataType.startsWith("DATE")) {
				SimpleDateFormat format = dateFormat(isDateOption(option) && !params.isEmpty() ? params.get(0) : null);
				samples.add(format.format(new Date(1142294400000L + i * 37 * DAY)));
			} else if (dataSet != null) {
				samples.add(dataSet.get((i + 3) % dataSet.size()));
			} else if (option.equals("Random Credit Card Numbers")) {
				samples.add(String.valueOf(4000000000000002L + i * 1111111L));
			} else if (numeric || option.contains("Integer") || option.contains("Numeric")) {
				samples.add(String.valueOf(1000 + i * 250));
			} else {
				samples.add("Value " + (i + 1));
			}
		}
		return samples;
	}

	/**
	 * Masks the originals (null for NULL) by the option and its parameter values in the order of
	 * their parameter ids, as the option's generated SQL does row by row. dataType and columnName
	 * are the masked column's; random stands for the database's random function.
	 */
	public static List<String> mask(String type, String option, List<String> params, List<String> originals, String dataType,
			String columnName, Random random) throws Exception {
		int rows = originals.size();
		List<String> result = new ArrayList<String>();
		List<String> dataSet = DATA_SETS.get(option);
		if ((type.equalsIgnoreCase("Substitute") && !option.equals("Custom SQL")) || dataSet != null) {
			if (dataSet == null) {
				throw new IllegalArgumentException(option + " has no sample data set");
			}
			for (int i = 0; i < rows; i++) {
				result.add(dataSet.get(random.nextInt(dataSet.size())));
			}
		} else if (option.equals("Nullify")) {
			for (int i = 0; i < rows; i++) {
				result.add(null);
			}
		} else if (option.equals("Random Integer") || option.equals("Random Numeric")) {
			// lo + (hi - lo) * r, rounded for Integer
			BigDecimal lo = new BigDecimal(param(params, 0));
			BigDecimal hi = new BigDecimal(param(params, 1));
			for (int i = 0; i < rows; i++) {
				BigDecimal value = lo.add(hi.subtract(lo).multiply(BigDecimal.valueOf(random.nextDouble())));
				result.add(option.equals("Random Integer") ? value.setScale(0, RoundingMode.HALF_UP).toPlainString() : value.toPlainString());
			}
		} else if (option.equals("Unique Random")) {
			// no generator exists: a random integer of the range (parameters 1 and 2 when given)
			// that no earlier row of the sample received
			long lo = params.size() > 1 ? new BigDecimal(param(params, 0)).longValue() : 1;
			long hi = params.size() > 1 ? new BigDecimal(param(params, 1)).longValue() : 1000000;
			if (hi - lo + 1 < rows) {
				throw new IllegalArgumentException("the range holds fewer than " + rows + " values");
			}
			Set<Long> used = new HashSet<Long>();
			for (int i = 0; i < rows; i++) {
				long value;
				do {
					value = lo + (long) Math.floor((hi - lo + 1) * random.nextDouble());
				} while (!used.add(value));
				result.add(String.valueOf(value));
			}
		} else if (option.equals("Random Date")) {
			// begin + (end - begin) * r
			SimpleDateFormat format = dateFormat(param(params, 0));
			long begin = format.parse(param(params, 1)).getTime();
			long end = format.parse(param(params, 2)).getTime();
			for (int i = 0; i < rows; i++) {
				result.add(format.format(new Date(begin + (long) ((end - begin) * random.nextDouble()))));
			}
		} else if (option.equals("Random Credit Card Numbers")) {
			for (int i = 0; i < rows; i++) {
				result.add(randomCreditCard(new BigInteger(param(params, 0)), new BigInteger(param(params, 1)), random));
			}
		} else if (option.equals("Sequential Integer") || option.equals("Sequential Numeric")) {
			// the first row gets the start value, each later row the previous one plus the increment
			BigDecimal value = new BigDecimal(param(params, 0));
			BigDecimal increment = new BigDecimal(param(params, 1));
			for (int i = 0; i < rows; i++) {
				result.add(value.toPlainString());
				value = value.add(increment);
			}
		} else if (option.equals("Sequential Date")) {
			SimpleDateFormat format = dateFormat(param(params, 0));
			long begin = format.parse(param(params, 1)).getTime();
			double increment = Double.parseDouble(param(params, 2));
			for (int i = 0; i < rows; i++) {
				result.add(format.format(new Date(begin + (long) (i * increment * DAY))));
			}
		} else if (option.equals("Skew Numeric") || option.equals("Skew Integer")) {
			// x + (pct/100) * x * 2 * (r - 1/2), rounded for Integer
			BigDecimal pct = new BigDecimal(param(params, 0));
			for (String original : originals) {
				if (original == null) {
					result.add(null);
					continue;
				}
				BigDecimal x = new BigDecimal(original);
				BigDecimal value = x.add(pct.divide(BigDecimal.valueOf(100)).multiply(x)
						.multiply(BigDecimal.valueOf(2 * (random.nextDouble() - 0.5))));
				result.add(option.equals("Skew Integer") ? value.setScale(0, RoundingMode.HALF_UP).toPlainString() : value.toPlainString());
			}
		} else if (option.equals("Skew Date")) {
			// date + range * 2 * (1/2 - r) days; without a format (DATE columns need none) the
			// sample shows dd-MMM-yyyy
			SimpleDateFormat format = dateFormat(params.isEmpty() ? null : params.get(0));
			double range = Double.parseDouble(param(params, 1));
			for (String original : originals) {
				if (original == null) {
					result.add(null);
					continue;
				}
				long date = format.parse(original).getTime();
				result.add(format.format(new Date(date + (long) (range * 2 * (0.5 - random.nextDouble()) * DAY))));
			}
		} else if (option.equals("Shuffle")) {
			// the column's own values in random order
			result.addAll(originals);
			Collections.shuffle(result, random);
		} else if (option.equals("Custom SQL")) {
			String expression = params.isEmpty() || params.get(0) == null || params.get(0).trim().length() == 0 ? "NULL" : params.get(0);
			result.addAll(customSql(expression, originals, dataType, columnName));
		} else {
			throw new IllegalArgumentException(type + " / " + option + " is not supported by trial pane");
		}
		return result;
	}

	/**
	 * 10 * (base + round(r * (end/10 - base))) plus the Luhn check digit, with base = start/10
	 * rounded up, as RandCC's SQL computes it.
	 */
	static String randomCreditCard(BigInteger start, BigInteger end, Random random) {
		BigInteger ten = BigInteger.TEN;
		BigInteger rangeDiv10 = end.subtract(start).divide(ten);
		if (rangeDiv10.signum() <= 0 || start.signum() <= 0) {
			throw new IllegalArgumentException("invalid credit card range");
		}
		BigInteger base = start.add(BigInteger.valueOf(9)).divide(ten);
		BigInteger number = ten.multiply(base.add(
				new BigDecimal(end.divide(ten).subtract(base)).multiply(BigDecimal.valueOf(random.nextDouble())).setScale(0, RoundingMode.HALF_UP).toBigInteger()));
		String digits = number.toString();
		int sum = 0;
		for (int i = 2; i <= digits.length(); i++) {
			int digit = digits.charAt(digits.length() - i) - '0';
			sum = (sum + (i % 2 == 1 ? digit : (2 * digit < 10 ? 2 * digit : 2 * digit - 9))) % 10;
		}
		return number.add(BigInteger.valueOf(sum > 0 ? 10 - sum : 0)).toString();
	}

	/**
	 * Evaluates the option's SQL expression once per value in an in-memory H2 database in Oracle
	 * mode, with the value bound under the rule's column name; an empty expression gives NULL, as
	 * in CustomSQL. Simple expressions only.
	 */
	private static List<String> customSql(String expression, List<String> originals, String dataType, String column) throws Exception {
		List<String> result = new ArrayList<String>();
		boolean numeric = dataType.startsWith("NUMBER") || dataType.startsWith("INT") || dataType.startsWith("DEC");
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:;MODE=Oracle")) {
			for (String original : originals) {
				PreparedStatement ps = con.prepareStatement("SELECT " + expression + " FROM (SELECT CAST(? AS "
						+ (numeric ? "DECIMAL" : "VARCHAR") + ") AS " + column + ") X");
				ps.setString(1, original);
				ResultSet rs = ps.executeQuery();
				rs.next();
				result.add(rs.getString(1));
				rs.close();
				ps.close();
			}
		}
		return result;
	}
}
