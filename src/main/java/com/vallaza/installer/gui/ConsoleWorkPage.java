/*
 * Runs an installer page as a text dialogue on standard input and output instead of Swing panels.
 * BuildWorkPage walks the page's components in order, binds each one's data, then prints or
 * prompts by kind: check boxes take Y/N, drop-down lists take a 1-based choice number, text blocks
 * and lines are printed, and Field components read a value with an optional default. Only
 * components reaching the last branch are checked by validateFieldValue. BuildWorkPage stores the
 * page that validateFormData later reads, so it must be called first.
 */
package com.vallaza.installer.gui;

import com.vallaza.amplatform.util.AMTypeValidator;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XMLObjects.CheckBox;
import com.vallaza.installer.XMLObjects.DropDownList;
import com.vallaza.installer.XMLObjects.Field;
import com.vallaza.installer.XMLObjects.Page;
import com.vallaza.installer.XMLObjects.TextBlock;
import com.vallaza.installer.XMLObjects.TextLine;
import com.vallaza.installer.XMLObjects.UIComponent;
import com.vallaza.installer.exceptions.FormValidateException;
import com.vallaza.installer.processors.ConditionEval;
import com.vallaza.installer.util.DataListValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Vector;

public class ConsoleWorkPage {
	private Page pageRef = null;
	/**
	 * One reader over System.in is shared by every instance, so lines it has already buffered stay
	 * available to later prompts.
	 */
	static final BufferedReader consoleIn = new BufferedReader(new InputStreamReader(System.in));

	/**
	 * The first exception, such as an invalid Y/N answer, ends the walk; the remaining components
	 * are neither bound nor prompted.
	 */
	public void BuildWorkPage(Page page) throws Exception {

		pageRef = page;

		Manifest manifest = pageRef.getManifest();

		UIComponent currfield = null;

		int fieldCount = page.getFieldCount();
		for (int i = 0; i < fieldCount; i++) {
			try {
				currfield = page.getPageField(i);
				if (currfield != null) {
					//check for field type
					if (currfield instanceof CheckBox) {

						currfield.bindData();
						// The integer chooses the case in fetchValue: 0 check box, 1 drop-down, 2
						// text block, 3 text line, 4 anything else.
						fetchValue(currfield, 0);
					} else if (currfield instanceof DropDownList) {
						currfield.bindData();
						fetchValue(currfield, 1);
					} else if (currfield instanceof TextBlock) {
						currfield.bindData();
						fetchValue(currfield, 2);
					} else if (currfield instanceof TextLine) {
						currfield.bindData();
						fetchValue(currfield, 3);
					} else {
						currfield.bindData();
						fetchValue(currfield, 4);
						// This cast assumes every component outside the four listed kinds is a
						// Field.
						validateFieldValue((Field) currfield);
					}
				}

			} catch (FormValidateException fve) {
				throw fve;

			} catch (Exception e) {

				throw e;
			}

		}

	}

	private void validateFieldValue(Field textFld)
			throws FormValidateException {

		String valType = textFld.getType();
		// A null or blank value passes unless the field is required; a non-blank value goes on to
		// the check for its type.
		String value = textFld.getValue();

		//validate based on field type
		if ((value == null) || ((value != null) && (value.trim().length() <= 0))) {
			if (textFld.isRequired())
				throw new FormValidateException(textFld, "The \""
						+ textFld.getLabel() + "\" field is required.");
			return;
		}

		//integer/decimal
		if (textFld.getType().compareToIgnoreCase("integer") == 0) {
			// Type names compare ignoring case, so "Integer" also selects this check; a type
			// matching none of the branches accepts any non-blank value.
			if (!AMTypeValidator.isInteger(value)) {
				throw new FormValidateException(textFld,
						"The \"" + textFld.getLabel()
								+ "\" field requires an "
								+ "integer value.");
			}
		} else if (textFld.getType().compareToIgnoreCase("decimal") == 0) {
			if (!AMTypeValidator.isFloat(value)) {
				throw new FormValidateException(textFld,
						"The \"" + textFld.getLabel()
								+ "\" field requires an "
								+ "integer or decimal value.");
			}
		}
		//email
		else if (textFld.getType().compareToIgnoreCase("email") == 0) {
			if (!AMTypeValidator.isEmailAddress(value)) {
				throw new FormValidateException(textFld,
						"The \"" + textFld.getLabel()
								+ "\" field does not "
								+ "contain a valid email address.");
			}
		}
		//directory
		else if (textFld.getType().compareToIgnoreCase("directory") == 0) {
			// Local fields use the general directory test; remote ones choose by OS name: none
			// gives the any-pattern test, "windows" in any case the Windows one, and any other
			// name the Unix one.
			boolean result = true;
			String osType = textFld.getRemoteOs();
			if (!textFld.isRemote()) {
				result = AMTypeValidator.isDirectory(value);
			} else {
				//if no osType specified, use generic function that checks against
				//all possible patterns
				if (osType == null)
					result = AMTypeValidator.isAnyDirectory(value);
				else if (osType.compareToIgnoreCase("windows") == 0)
					result = AMTypeValidator.isWindowsDirectory(value);
				else
					//default to unix
					result = AMTypeValidator.isUnixDirectory(value);
			}

			if (!result) {
				throw new FormValidateException(textFld,
						"The \"" + textFld.getLabel()
								+ "\" field does not "
								+ "contain a directory name.");
			}
		} else if (textFld.getType().compareToIgnoreCase("string") == 0) {
			// "string" fields must match the field's regular expression, which the message quotes.
			if (!textFld.regexMatch(value)) {
				throw new FormValidateException(textFld,
						"The \"" + textFld.getLabel()
								+ "\" field contains "
								+ "invalid data. The field content " +
								"does not match the \"" + textFld.getRegEx() + "\" pattern.");
			}
		}
	}

	/**
	 * A page without a validation function always passes; otherwise the manifest expression is
	 * parsed and evaluated, and either failure throws with a null component because it concerns
	 * the whole form.
	 */
	public void validateFormData() throws FormValidateException
	{
		if (pageRef.getValidationFunction() == null)
			return;

		Manifest pkgManifest = pageRef.getManifest();

		ConditionEval condProcessor = new ConditionEval(pkgManifest);
		if (!condProcessor.parseCondition(pageRef.getValidationFunction())) {
			//!!Need to translate internal obj and field ids into Manifest descriptions
			String errText = "Invalid form evaluation function specified in manifest. " +
					" Unable to process.";
			FormValidateException fve = new FormValidateException(null, errText);
			throw fve;
		}

		boolean fResult = condProcessor.evaluateCondition();

		if (!fResult) {
			// The page's own error text takes priority over the generic message below.
			String errText = pageRef.getValFuncErrorText();

			if (errText == null) {
				errText = "Form Validation expression returned an error. " +
						" Please check the values supplied on the " +
						"form for accuracy.";
			}

			FormValidateException fve = new FormValidateException(null, errText);
			throw fve;
		}

	}
	
	/**
	 * Prints the prompt for the kind chosen by the integer code and reads at most one line from
	 * the shared reader.
	 */
	private void fetchValue(UIComponent currfield, int value)
			throws FormValidateException {

		BufferedReader in = null;
		in = consoleIn;
		String input = "";
		String defaultValue = null;

		switch (value) {
		case 0://CheckBox
			System.out.println(((CheckBox) currfield).getLabel() + ": Y/N ?");
			try {
				input = in.readLine();
				// The answer is trimmed and compared ignoring case, so " y " selects the box and
				// "n" clears it.
				if ((input != null) && (input.trim().length() > 0)) {
					//check for valid value
					if (input.trim().equalsIgnoreCase("Y")) {
						((CheckBox) currfield).setSelected(true);
					} else if (input.trim().equalsIgnoreCase("N")) {
						((CheckBox) currfield).setSelected(false);
					}
				}

				//anything other than Y/N is rejected
				if (!((input != null)
						&& ((input == null)
								|| input.trim().equalsIgnoreCase("Y") || input
								.trim().equalsIgnoreCase("N")))) {
					// Reached at end of input and for any answer but Y or N, blank included; a
					// valid answer was already applied above.
					String errText = "Please select a valid value-Y/N";
					FormValidateException fve = new FormValidateException(
							null, errText);

					throw fve;
				}

			} catch (IOException e) {
				// A read failure is only printed; the component keeps its current value and no
				// exception reaches the caller.
				e.printStackTrace();
			}

			break;

		case 1://DropDown
			Vector<DataListValues> displayVals = ((DropDownList) currfield)
					.getDisplayValues();
			// Keys are zero-based index strings while the printed choices start at 1, which the
			// check below reconciles.
			HashMap<String, String> listofValues = new HashMap<String, String>();

			int j = 0;
			for (DataListValues dispValue : displayVals) {
				System.out.println(j + 1 + " . " + dispValue);
				listofValues.put(j + "", dispValue.getValue());
				j++;
			}
			try {
				input = in.readLine();

				// With three entries, "1" and "2" match keys "1" and "2" and "3" matches the size,
				// giving indexes 0 to 2; "0", "4", text or padded input leave the selection
				// unchanged.
				if ((input != null) && (input.trim().length() > 0)) {
					//check for valid value
					if (!input.equals("0") && (listofValues.get(input) != null || input
							.equalsIgnoreCase(listofValues.size() + ""))) {
						((DropDownList) currfield)
								.setSelectedItem(new Integer(input).intValue() - 1);
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			break;
		case 2:
			// Text blocks are only printed; nothing is read.
			System.out.println(((TextBlock) currfield).getValue());
			break;
		case 3:
			System.out.println(((TextLine) currfield).getValue());

			//falls through; only Field components are prompted for input

		case 4:
			if (currfield instanceof Field) {

				// A non-blank default is shown after the label's colon and used when the reply is
				// blank.
				defaultValue = ((Field) currfield).getDefaultValue();
				if (defaultValue != null && defaultValue.trim().length() > 0) {
					System.out.println(((Field) currfield).getLabel() + ":"
							+ defaultValue);
				} else {
					System.out.println(((Field) currfield).getLabel());
				}

				try {
					input = in.readLine();

					// End of input or a blank reply takes the default if one exists; otherwise the
					// raw reply, possibly null or blank, is stored for validateFieldValue to
					// judge.
					if ((input == null || input.trim().length() <= 0)
							&& defaultValue != null
							&& defaultValue.trim().length() > 0) {
						((Field) currfield).setValue(defaultValue);
					} else {
						((Field) currfield).setValue(input);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;

		}

	}
}
