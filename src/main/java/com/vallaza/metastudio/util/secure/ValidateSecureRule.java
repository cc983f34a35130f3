/*
 * Checks that a secure masking rule's parameter values fit the rule's column and its selected mask
 * option, before the rule is applied. On the first failed check it shows a single error message
 * through the main frame and returns false; if every check passes it returns true. applyValues
 * runs the checks in a fixed order: the mask type must be set, then the Value Formatter value,
 * then the Is Deterministic value, then one branch chosen by the string form of the mask option.
 * Two helpers find a parameter value by matching its order to the id of one of the option's child
 * parameters and comparing that parameter's description.
 */
package com.vallaza.metastudio.util.secure;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.dialog.secure.TrialPane;
import com.vallaza.metastudio.model.secure.SecureMaskParam;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.util.MetaUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the frame and the rule given at construction, so every call to applyValues checks that
 * same rule object as it currently stands.
 */
public class ValidateSecureRule {

	/**
	 * Used only to show error messages to the user.
	 */
	private MetaMainFrame mainFrame = null;
	private SecureRule rule = null;
	
	public ValidateSecureRule(MetaMainFrame mainFrame, SecureRule rule) {
		super();
		this.mainFrame = mainFrame;
		this.rule = rule;
	}
	
	/**
	 * Returns true when the values are acceptable or when there are none; returns false after
	 * showing exactly one message. Most branches read values by list position, so each branch
	 * expects the list to hold at least as many entries as it indexes.
	 */
	public boolean applyValues() {
		String msg = "";
		// A rule with no parameter values passes at once, before even the mask type check.
		if(rule.getMaskParamValues() == null || rule.getMaskParamValues().size() == 0){
			return true;
		}
		
		// Both values are unboxed in the length checks below, so a branch that reaches those
		// checks needs a non-null data length.
		Integer clength = rule.getColumn().getDataLength();
		Integer cprec = rule.getColumn().getDataPrecision();
		
		// A missing precision counts as zero, so the whole column length is then available for
		// integer digits.
		cprec = (cprec == null) ? 0 : cprec;
		
		boolean isOrdNumeric = false;
		String dataType = rule.getColumn().getDataType();
//		 true for number
		if (dataType.toUpperCase().contains("NUMBER") || dataType.toUpperCase().contains("FLOAT") ||
				dataType.toUpperCase().contains("CHAR") || dataType.toUpperCase().contains("REAL")) {
			// The length checks in the Sequential Numeric and Random Numeric branches run only
			// when the data type matches none of these four substrings.
			isOrdNumeric = true;
		} else {
			isOrdNumeric = false;
		}
		
		// Shared message for every check that finds a value too long for the column.
		String colMsg = "Column Length Not sufficient";
		
		String maskString = rule.getMaskType().getName();
		maskString = maskString == null ? "" : maskString;

		//masktype Should be selected.
		if (!MetaUtil.checkMandatoryField(maskString, "Mask Type", mainFrame)){
			return false;
		}
		
		// The Value Formatter check runs before the Is Deterministic check and before the option
		// checks, so only the first failing check shows a message.
		boolean isValidVF = getValueFormatterAndValidate(rule);
		
		if (isValidVF == false)
			return  false;
		
		boolean isValidID = validateIsDeterministic(rule);
		
		if (isValidID == false)
			return  false;
		
		//////////////////////////Sequential Integer
		if(rule.getMaskOption().toString().equals("Sequential Integer")){
			
			// Positions 0 and 1 hold the begin value and the increment, as the two error texts
			// show.
			for(int i=0; i<2; i++){
				String beginStr = rule.getMaskParamValues().get(i).toString();
				beginStr = beginStr == null ? "" : beginStr.trim();
				try {
					// Long.parseLong accepts an optional sign but rejects decimals and values
					// outside the long range, so a value that is too large falls into the catch
					// below.
					Long.parseLong(beginStr);
					// The limit is the number of integer digits, which is length minus precision.
					// For example, with length 10 and precision 2, "123456789" has 9 characters
					// and is rejected because 9 > 8. A leading minus sign counts toward the
					// length.
					if(beginStr.length() > (clength-cprec)){
							mainFrame.showErrorMessage(colMsg);
							return false;
					}
				} catch (NumberFormatException nfe) {
					if(i==0)
						msg = "Begin Integer must be an integer and less than 19 digits";
					else
						msg = "Integer Increment must be an integer and less than 19 digits";
					mainFrame.showErrorMessage(msg);
					return false;
				}
			}

			
		}
		////////////////////// Integer Sequential End
			
			

			/////////////////////Sequential Numeric 
		else if(rule.getMaskOption().toString().equals("Sequential Numeric")){

			for(int i=0; i<2; i++){
				String beginStr = rule.getMaskParamValues().get(i).toString();
				beginStr = beginStr == null ? "" : beginStr.trim();
				try {
					Double.parseDouble(beginStr);
					// Splits the value at the first dot. For example, "1234.567" gives "1234" and
					// "567".
					int indx = beginStr.indexOf(".");
					String first = "";
					String last = "";
					if(indx!=-1){
						first = beginStr.substring(0,indx);
						last = beginStr.substring(indx+1);
					}else{
						first = beginStr;
	
					}
					if(isOrdNumeric){
					}else{
						// With length 8 and precision 2, "1234" fits because 4 <= 6, but the
						// fraction "567" fails the next check because 3 > 2.
						if(first.length() > ((clength)-(cprec))){
							mainFrame.showErrorMessage(colMsg);
							return false;
						}
						if(last.length() > (cprec)){
							mainFrame.showErrorMessage(colMsg);
							return false;
						}
					}
				} catch (NumberFormatException nfe) {
					if(i==0)
						msg = "Begin must be Numeric";
					else
						msg = "Numeric Increment must be Numeric";
					mainFrame.showErrorMessage(msg);
					return false;
				}
			}

		}
		////////////////////// Sequential Numeric End
		///////////// Sequential Date Start
		else if(rule.getMaskOption().toString().equals("Sequential Date")){
			// Position 2 holds the date increment and must parse as a long.
			try {
				
				String jDateFormat = rule.getMaskParamValues().get(1).toString();
				String beginStr = rule.getMaskParamValues().get(2).toString();
				beginStr = beginStr == null ? "" : beginStr.trim();
				Long.parseLong(beginStr);
			} catch (NumberFormatException nfe) {
				msg = "Date Increment must be an integer";
				mainFrame.showErrorMessage(msg);
				return false;
			}
			catch (Exception e) {
				msg = "Error Occured, Verify your param values";
				mainFrame.showErrorMessage(msg);
				return false;
			}
			
		}
		////////////////Sequential Date End
		//////////////// Random Integer Start
		else if(rule.getMaskOption().toString().equals("Random Integer")){
			
			// Positions 0 and 1 are the begin and end of the range; each is checked as a long that
			// fits the column.
			for(int i=0; i<2; i++){
				String beginStr = rule.getMaskParamValues().get(i).toString();
				beginStr = beginStr == null ? "" : beginStr.trim();
				try {
						Long.parseLong(beginStr);
						if(beginStr.length() > (clength-cprec)){
							mainFrame.showErrorMessage(colMsg);
							return false;
						}
				} catch (NumberFormatException nfe) {
					if(i==0)
						msg = "Begin Range must be an integer and less than 19 digits";
					else
						msg = "End Range must be an integer and less than 19 digits";
					mainFrame.showErrorMessage(msg);
					return false;
				}
			}
			List<SecureMaskParamValue> paramVals = rule.getMaskParamValues();
			for(SecureMaskParamValue sp : paramVals){
				System.out.println("Param Name :"+sp.getName()+" Value : "+sp.getValue());
			}
			long beginRange = 0, endRange = 0;
			// Finds the range by order number, not by position: order 6 is the begin and order 7
			// is the end. An order that is absent leaves its bound at 0.
			for(SecureMaskParamValue v : paramVals){
				switch (v.getOrder()) {
				case 6 : beginRange = Long.parseLong(v.getValue());break;
				case 7 : endRange = Long.parseLong(v.getValue());break;
				}
			}
			// Equal bounds pass. A begin of 50 with an end of 10 fails.
			if(beginRange > endRange){
					msg = "Begin range must be smaller than End range";
					mainFrame.showErrorMessage(msg);
					return false;
			}
		}
		///////////////// Random Integer End
		//////////////// Random Numeric Start
		else if(rule.getMaskOption().toString().equals("Random Numeric")){
			
			// Same checks as Sequential Numeric: the value must parse as a double, and it must fit
			// length minus precision integer digits and precision fraction digits.
			for(int i=0; i<2; i++){
				String beginStr = rule.getMaskParamValues().get(i).toString();
				beginStr = beginStr == null ? "" : beginStr.trim();
				try {
					Double.parseDouble(beginStr);
					String first = "";
					String last = "";
					int indx = beginStr.indexOf(".");
					if(indx!=-1){
						first = beginStr.substring(0,indx);
						last = beginStr.substring(indx+1);
					}else{
						first = beginStr;

					}					if(isOrdNumeric){
					}else{
						if(first.length() > ((clength)-(cprec))){
							mainFrame.showErrorMessage(colMsg);
							return false;
						}
						if(last.length() > (cprec)){
							mainFrame.showErrorMessage(colMsg);
							return false;
						}
					}
				} catch (NumberFormatException nfe) {
					if(i==0)
						msg = "Begin Range must be Numeric ";
					else
						msg = "End Range must be Numeric";
					mainFrame.showErrorMessage(msg);
					return false;
				}
			}
			List<SecureMaskParamValue> paramVals = rule.getMaskParamValues();
			double beginRange = 0, endRange = 0;
			// Order 8 is the begin and order 9 is the end of the range, both parsed as doubles.
			for(SecureMaskParamValue v : paramVals){
				switch (v.getOrder()) {
				case 8 : beginRange = Double.parseDouble(v.getValue());break;
				case 9 : endRange = Double.parseDouble(v.getValue());break;
				}
			}
			if(beginRange > endRange){
					msg = "Begin range must be smaller than End range";
					mainFrame.showErrorMessage(msg);
					return false;
			}
		}
		///////////////// Random Numeric End
		/////////////// Radom Date Start
		else if(rule.getMaskOption().toString().equals("Random Date")){
			// The outer catch returns false with no message for any failure other than a date
			// parse error.
			try {
				List<SecureMaskParamValue> paramVals = rule.getMaskParamValues();
				SimpleDateFormat format = null;
				String jDateFormat = "";
				long beginDate = 0, endDate = 0;
				// The format comes from the order 12 value and is built when that value is reached
				// in the list. If a begin or end date (order 13 or 14) comes before it, format is
				// still null and the outer catch ends the check.
				for (SecureMaskParamValue v : paramVals) {
					switch (v.getOrder()) {
					case 12:
						jDateFormat = TrialPane.getJavaDateFormatPattern(v
								.getValue());
						format = new SimpleDateFormat(jDateFormat);
						break;
					case 13:
						try {
							// Each date is turned into epoch milliseconds so that the two can be
							// compared with a plain numeric comparison.
							beginDate = format.parse(v.getValue()).getTime();
						} catch (ParseException pe) {
							pe.printStackTrace();
							msg = "Invalid Format Begin date Format";
							mainFrame.showErrorMessage(msg);
							return false;
						}
						break;						
					case 14:
						try {
							endDate = format.parse(v.getValue()).getTime();
						} catch (ParseException pe) {
							pe.printStackTrace();
							msg = "Invalid Format End date Format";
							mainFrame.showErrorMessage(msg);
							return false;
						}
						break;
					}
				}
				if (beginDate > endDate) {
					msg = "Begin Date must be smaller than End Date";
					mainFrame.showErrorMessage(msg);
					return false;
				}
			} catch (Exception e) {
				return false;
			}
	    }
		////////////////// Random Date End
		/////////////////// Unique RandomStart
		else if(rule.getMaskOption().toString().equals("Unique Random")){
			// Only position 0 is checked. It must parse as a double, and its full length, dot and
			// sign included, must fit length minus precision.
			String beginStr = rule.getMaskParamValues().get(0).toString();
			beginStr = beginStr == null ? "" : beginStr.trim();
			try {
				Double.parseDouble(beginStr);
				if(beginStr.length() > (clength-cprec)){
					mainFrame.showErrorMessage(colMsg);
					return false;
				}
			} catch (NumberFormatException nfe) {
				msg = "Begin Range must be an integer and less than 19 digits";
				mainFrame.showErrorMessage(msg);
				return false;
			}
			
		}
		///////////////////Unique Ran  Random End
		//////////////////Skew Numeric/Integer Start
		else if(rule.getMaskOption().toString().equals("Skew Integer") ||rule.getMaskOption().toString().equals("Skew Numeric")){
			
			// Position 0 holds the skew amount, written as an absolute value or as a percentage.
			String paramStr = rule.getMaskParamValues().get(0).toString();
			paramStr = paramStr == null ? "" : paramStr.trim();
			try {
				//2 char should be there for validation


				  //mask with his char append end ex :  99%
				//So the number will reside from start to starting of % signs
				char ch;
				// For values longer than one character, one leading sign and one trailing percent
				// sign are removed before parsing. For example, "+15%" becomes "15" and "-5"
				// becomes "5". A lone "%" is left as it is and fails to parse.
				if(paramStr.length() > 1)
				{
					ch = paramStr.charAt(0);  //mask with is char append top 
					if(ch == '+' || ch == '-')
					{
						paramStr = paramStr.substring(1);
					}

					ch = paramStr.charAt(paramStr.length()-1); //mask with his char append end ex :  99%
					if(ch == '%')
						paramStr = paramStr.substring(0, paramStr.length()-1);
				}


					if(!rule.getMaskOption().toString().equals("Skew Numeric"))
					{
							// Skew Integer needs a whole number; Skew Numeric below accepts a
							// float. In both cases zero is rejected, and after the sign is removed
							// only the magnitude is checked.
							int paramValue = Integer.parseInt(paramStr);
							


							if(paramValue==0){

								mainFrame.showErrorMessage("Skew Absolute/percentage should not be equal to 0");
								return false;
							}
					}else{
							float paramVal = Float.parseFloat(paramStr);
							if(paramVal==0)
								{
									mainFrame.showErrorMessage("Skew Absolute/percentage should not be equal to 0");
									return false;
								}
					}

			
			} catch (NumberFormatException nfe) {
				msg = "Skew Percentage must be an integer between 0 and 100.";
				mainFrame.showErrorMessage(msg);
				return false;
			}
			
		}
		//////////////////Skew Numeric/Integer End
		//////////////Skew Date Start
		else if(rule.getMaskOption().toString().equals("Skew Date")){
			
			// For Skew Date the amount is at position 1, not position 0.
			String paramStr = rule.getMaskParamValues().get(1).toString();  //01%
			paramStr = paramStr == null ? "" : paramStr.trim();
			int val = 0;
			try {
								char ch;
								// Same stripping as in the integer and numeric skew branch: "+20%"
								// is parsed as 20.
								if(paramStr.length() > 1)
								{
									ch = paramStr.charAt(0);  //mask with is char append top 
									if(ch == '+' || ch == '-')
									{
										paramStr = paramStr.substring(1);
									}

									ch = paramStr.charAt(paramStr.length()-1); //mask with his char append end ex :  99%
									if(ch == '%')
										paramStr = paramStr.substring(0, paramStr.length()-1);
								}

								val = Integer.parseInt(paramStr);
								if(val==0)
								{
									mainFrame.showErrorMessage("Skew Absolute/percentage should not be equal to 0");
									return false;
								}
				
				val = Integer.parseInt(paramStr);
				String perc = rule.getMaskParamValues().get(1).toString();
		
				// Uses the unstripped value to tell a percentage from an absolute amount. Only
				// percentages are limited to the range 0 to 100, so "150%" fails while "150"
				// passes.
				if(perc.contains("%")){					
					if(val < 0 || val > 100){
						msg = "Skew Percentage must be an integer between 0 and 100.";
						mainFrame.showErrorMessage(msg);
						return false;
					}
				}
			} catch (NumberFormatException nfe) {
				msg = "Skew Percentage must be an integer";
				mainFrame.showErrorMessage(msg);
				return false;
			}
		}
		/////////////////Skew Date End
		//////////////// Character Map Start
		else if(rule.getMaskOption().toString().equals("Character Mask")){
			// Only checks that a character mask format was entered; its content is not parsed.
			String paramStr = rule.getMaskParamValues().get(0).toString();
			paramStr = paramStr == null ? "" : paramStr.trim();

			if(paramStr.length() == 0){
				msg = "Please enter character mask format(Parameter Value).";
				mainFrame.showErrorMessage(msg);
				return false;
			}
		}
		////////////////Character Map End
		//////////// Custom SQL Start
		else if(rule.getMaskOption().toString().equals("Custom SQL")){
			// Only checks that the SQL text is not blank; the statement is not parsed or run.
			String paramStr = rule.getMaskParamValues().get(0).toString();
			paramStr = paramStr == null ? "" : paramStr.trim();

			if(paramStr.length() == 0){
				msg = "Please enter SQL Statement.";
				mainFrame.showErrorMessage(msg);
				return false;
			}
		}
		/////////////////Custom SQL End
		///////////////// Radom Date Start
		else if(rule.getMaskOption().toString().equals("Random Date")){
			
			msg = "Please enter ";
			for(int i=0; i<3; i++){
				String beginStr = rule.getMaskParamValues().get(i).toString();
				beginStr = beginStr == null ? "" : beginStr.trim();
				if(beginStr.length() == 0){
					if(i==0)
						msg = msg+"Date Format";
					else if(i==1)
						msg = msg+(msg.indexOf("Date Format") == -1 ? "Begin Date" : ", Begin Date");
					else
						msg = msg+(msg.indexOf("Date Format") == -1 && msg.indexOf("Begin Date") == -1 ? "End Date" : ", End Date");

				}
			}
			if(msg.length() > 15){
				msg = msg+" parameter"+(msg.indexOf(",") == -1 ? "." : "s.");
				mainFrame.showErrorMessage(msg);
				return false;
			}
		}
		///////////////// Radom Date End
		///////////// Sequential Date Start
		else if(rule.getMaskOption().toString().equals("Sequential Date")){
			msg = "Please enter ";
			for(int i=0; i<rule.getMaskParamValues().size(); i++){
				String beginStr = rule.getMaskParamValues().get(i).toString();
				beginStr = beginStr == null ? "" : beginStr.trim();
				if(beginStr.length() == 0){
					if(i==0)
						msg = msg+"Date Format";
					else if(i==1)
						msg = msg+(msg.indexOf("Date Format") == -1 ? "Begin Date" : ", Begin Date");
					else
						msg = msg+(msg.indexOf("Date Format") == -1 && msg.indexOf("Begin Date") == -1 ? "Date Increment" : ", End Increment");

				}
			}
			if(msg.length() > 15){
				msg = msg+" parameter"+(msg.indexOf(",") == -1 ? "." : "s.");
				mainFrame.showErrorMessage(msg);
				return false;
			}
		}
		////////////////Sequential Date End
		//////////////// Country Names Start
		else if(rule.getMaskOption().toString().equals("Country Names")){
			String paramStr = rule.getMaskParamValues().get(0).toString();
			paramStr = paramStr == null ? "" : paramStr.trim();

			if(paramStr.length() == 0){
				msg = "Please enter Output Type parameter value.";
				mainFrame.showErrorMessage(msg);
				return false;
			}
		}
		///////////////// Country Names End
		///////////////// Country Code Start
		else if(rule.getMaskOption().toString().equals("Country Code")){
			// Collects the names of the missing values into one message. If both are blank it
			// reads "Please enter Country Code, Format parameter values."; if only the second is
			// blank it reads "Please enter Format parameter value."
			StringBuffer mesg = new StringBuffer("Please enter ");
			int params = 0;
			String paramStr = rule.getMaskParamValues().get(0).toString();
			paramStr = paramStr == null ? "" : paramStr.trim();

			if(paramStr.length() == 0){
				mesg.append("Country Code");
				params++;
			}
			paramStr = rule.getMaskParamValues().get(1).toString();
			paramStr = paramStr == null ? "" : paramStr.trim();

			if(paramStr.length() == 0){
				// A comma is added only when the first value was already reported as missing.
				mesg.append(params==1 ? ", " : "");
				mesg.append("Format");
				params++;
			}
			mesg.append(" parameter value");
			mesg.append(params > 1 ? "s." : ".");
			if(params != 0){
				mainFrame.showErrorMessage(mesg.toString());
				return false;
			}
		}
		///////////////Country Code End
		///////////////Credit Card Start
		else if(rule.getMaskOption().toString().equals("Credit Card")){
			// Same message building as Country Code, for the card type at position 0 and the
			// separator at position 1.
			StringBuffer mesg = new StringBuffer("Please enter ");
			int params = 0;
			String paramStr = rule.getMaskParamValues().get(0).toString();
			paramStr = paramStr == null ? "" : paramStr.trim();

			if(paramStr.length() == 0){
				mesg.append("Credit Card Type");
				params++;
			}
			paramStr = rule.getMaskParamValues().get(1).toString();
			paramStr = paramStr == null ? "" : paramStr.trim();

			if(paramStr.length() == 0){
				mesg.append(params==1 ? ", " : "");
				mesg.append("Character separator");
				params++;
			}
			mesg.append(" parameter value");
			mesg.append(params > 1 ? "s." : ".");
			if(params != 0){
				mainFrame.showErrorMessage(mesg.toString());
				return false;
			}
		}
		///////////////Credit Card End
		///////////////////State Names Start
		else if(rule.getMaskOption().toString().equals("State Names")){
			//Enter param values Please.
			StringBuffer mesg = new StringBuffer("Please enter ");
			// Same pattern as Country Code, for the country code at position 0 and the output type
			// at position 1.
			int params = 0;
			String paramStr = rule.getMaskParamValues().get(0).toString();
			paramStr = paramStr == null ? "" : paramStr.trim();
			if(paramStr.length() == 0){
				mesg.append("Country Code");
				params++;
			}
			paramStr = rule.getMaskParamValues().get(1).toString();
			paramStr = paramStr == null ? "" : paramStr.trim();

			if(paramStr.length() == 0){
				mesg.append(params==1 ? ", " : "");
				mesg.append("Output Type");
				params++;
			}
			mesg.append(" parameter value");
			mesg.append(params > 1 ? "s." : ".");
			if(params != 0){
				mainFrame.showErrorMessage(mesg.toString());
				return false;
			}
		}
		/////////////////State Names End
		//////////////// Telephone number Start
		else if(rule.getMaskOption().toString().equals("Telephone Numbers")){
			//Enter param values Please.
			StringBuffer mesg = new StringBuffer("Please enter ");
			// Same pattern, for the country code at position 0 and the field format at position 1.
			int params = 0;
			String paramStr = rule.getMaskParamValues().get(0).toString();
			paramStr = paramStr == null ? "" : paramStr.trim();

			if(paramStr.length() == 0){
				mesg.append("Country Code");
				params++;
			}
			paramStr = rule.getMaskParamValues().get(1).toString();
			paramStr = paramStr == null ? "" : paramStr.trim();

			if(paramStr.length() == 0){
				mesg.append(params==1 ? ", " : "");
				mesg.append("Field Format");
				params++;
			}
			mesg.append(" parameter value");
			mesg.append(params > 1 ? "s." : ".");
			if(params != 0){
				mainFrame.showErrorMessage(mesg.toString());
				return false;
			}
		}
		/////////////// Telephone number End
		/////////////////Street Addresses Start
		else if(rule.getMaskOption().toString().equals("Street Addresses")){
			// Only checks that an address format value was entered.
			String paramStr = rule.getMaskParamValues().get(0).toString();
			paramStr = paramStr == null ? "" : paramStr.trim();
			if(paramStr.length() == 0){
				mainFrame.showErrorMessage("Please enter Format of address parameter value.");
				return false;
			}
		}
		/////// Street Address END
		///////// US Sociai Security Start
		else if(rule.getMaskOption().toString().equals("US Social Security Numbers")){
			String paramStr = rule.getMaskParamValues().get(0).toString();
			paramStr = paramStr == null ? "" : paramStr.trim();
			if(paramStr.length() == 0){
				mainFrame.showErrorMessage("Please enter Output Type parameter value.");
				return false;
			}
			// Output type "4" ends the whole validation with success, so no separator is required
			// for it.
			if(paramStr.trim().equalsIgnoreCase("4")){
				return true;
			}
			String param2Str = rule.getMaskParamValues().get(1).toString();
			param2Str = param2Str == null ? "" : param2Str.trim();
			if(param2Str.length() == 0){
				mainFrame.showErrorMessage("Please enter Character Seperator parameter value.");
				return false;
			}
		}
		/////// US Social Security End
		/////////////// Zip Code Start
		else if(rule.getMaskOption().toString().equals("Zip Codes")){
			//Enter param values Please.
			StringBuffer mesg = new StringBuffer("Please enter ");
			// Position 0 holds the output type and position 1 holds the country code; both must be
			// present before the combination check below.
			int params = 0;
			String paramStr = rule.getMaskParamValues().get(0).toString();
			paramStr = paramStr == null ? "" : paramStr.trim();
			if(paramStr.length() == 0){
				mesg.append("Output Type");
				params++;
			}
			String paramStr2 = rule.getMaskParamValues().get(1).toString();
			paramStr2 = paramStr2 == null ? "" : paramStr2.trim();
			if(paramStr2.length() == 0){
				mesg.append(params==1 ? ", " : "");
				mesg.append("Country Code");
				params++;
			}
			mesg.append(" parameter value");
			mesg.append(params > 1 ? "s." : ".");
			if(params != 0){
				mainFrame.showErrorMessage(mesg.toString());
				return false;
			}
			// Output type "L" is accepted only with country code "US", compared without regard to
			// case.
			if(!paramStr2.equalsIgnoreCase("US")){
				if(paramStr.equalsIgnoreCase("L")){
					mainFrame.showErrorMessage("Please enter correct Country Code");
					return false;
				}
			}
		}
		/////////////// Zip Code End

		return true;
	}

	/**
	 * Reads the values and the option's child parameters from the rule field and passes on the
	 * name of the value whose matching parameter is described as "Is Deterministic". If there is
	 * no such value, null is passed, which the string overload accepts.
	 */
	private boolean validateIsDeterministic(SecureRule secureRule) {

		List<SecureMaskParamValue> paramVals = rule.getMaskParamValues();
		List<SecureMaskParam> params = (List<SecureMaskParam>)rule.getMaskOption().getChildren();

		SecureMaskParamValue custExpr = null;
		String custString = null;

		//get the Is Deterministic value from param values if exists;
		//only the first param with a matching order is considered per value
		if(paramVals != null){
			// For each value, the first parameter whose id equals the value's order decides the
			// outcome: if its description matches, the search stops; otherwise the search moves on
			// to the next value without trying other parameters.
			valLoop:
			for(SecureMaskParamValue val : paramVals)
			{
				if(params != null)
				{
					for(SecureMaskParam param : params){
						if(val.getOrder() == param.getIdAsInt()){
							if (param.getDescription().equalsIgnoreCase("Is Deterministic")) {
								custExpr = val;
								custString = custExpr.getName();
								break valLoop;
							}
							continue valLoop;
						}
					}
				}
			}
		}

		return validateIsDeterministic(custString);
	}

	/**
	 * Accepts an absent or empty expression. Otherwise the expression must contain the column
	 * name, compared without regard to case; for example, "ROUND(salary,2)" passes for a column
	 * named SALARY.
	 */
	private boolean validateValueFormatter(String expr) {

		String msg = "";
		if(expr == null || expr.equals(""))
			return true;
		
		if(expr != null && !expr.equals("")){

			if (!expr.toUpperCase().contains(rule.getColumn().getName().toUpperCase())) {
				msg = "Column name does not exists";
				mainFrame.showErrorMessage(msg);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Works like the Is Deterministic lookup, but matches the description "Value Formatter" and
	 * checks the found value's name against the column name.
	 */
	@SuppressWarnings("unchecked")
	private boolean getValueFormatterAndValidate(SecureRule rule) {

		List<SecureMaskParamValue> paramVals = rule.getMaskParamValues();
		// The cast is unchecked, which is why the method carries the SuppressWarnings annotation.
		List<SecureMaskParam> params = (List<SecureMaskParam>)rule.getMaskOption().getChildren();

		SecureMaskParamValue custExpr = null;
		String custString = null;

		//get the Value Formatter expression from param values if exists;
		//only the first param with a matching order is considered per value
		if(paramVals != null){
			valLoop:
			for(SecureMaskParamValue val : paramVals)
			{
				if(params != null)
				{
					for(SecureMaskParam param : params){
						if(val.getOrder() == param.getIdAsInt()){
							if (param.getDescription().equalsIgnoreCase("Value Formatter")) {
								custExpr = val;
								custString = custExpr.getName();
								break valLoop;
							}
							continue valLoop;
						}
					}
				}
			}
		}

		return validateValueFormatter(custString);
	}
	
	/**
	 * Accepts null, empty, "Y" or "N", compared without regard to case; any other text shows an
	 * error and fails.
	 */
	private boolean validateIsDeterministic(String expr) {

		String msg = "";
		if(expr == null || expr.equals("")){
			return true;
		}
		
		if(expr != null && !expr.equals("") && !expr.equalsIgnoreCase("Y") && !expr.equalsIgnoreCase("N")){
				msg = "Incorrect Param Value";
				mainFrame.showErrorMessage(msg);
				return false;
		}
		return true;
	}

}
