package com.vallaza.metastudio.script.secure.maskOptions;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.script.SQLObject.ScriptVariable;
import com.vallaza.metastudio.script.ScriptText;
import com.vallaza.metastudio.script.secure.ScriptRule;
import com.vallaza.metastudio.script.secure.ScriptSecureProceduralObject;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Generates a random card number within the configured range. Its last digit is a Luhn check
 * digit, computed in the generated SQL rather than in Java.
 */
public class RandCC extends LocalProcessScriptMaskOptionType {

	// Parameters
	String sCreditCardType = null;
	String sStartRange = null;
	String sEndRange = null;
	String sOutputType = null;

	// Misc Helper Variables
	final BigInteger biTEN = new BigInteger("10");
	BigInteger biRangeDiv10 = null;
	long lStartRangeDiv10;

	int iNumDigits = 0;

	// RandCC Constructor
	public RandCC(
				ScriptRule scRuleObj, 
				ModelObject moOptionObject, 
				ArrayList<SecureMaskParamValue> paramValues,
				String consSDBType,
				HashMap<String, ScriptVariable> hmGlobalVariables) 
			throws Exception {
		super(scRuleObj, moOptionObject, paramValues, consSDBType, hmGlobalVariables);

		sStartRange = arrListStrParamValues.get(0);
		sEndRange = arrListStrParamValues.get(1);

		BigInteger biStartRange, biEndRange, biTmp;
		
		try {
			biStartRange = new BigInteger(sStartRange);
		}
		catch (Exception e) {
			throw new Exception("Invalid start-range - not a number.");
		}
		try {
			biEndRange = new BigInteger(sEndRange);
		}
		catch (Exception e) {
			throw new Exception("Invalid end-range - not a valid number.");
		}

		biTmp = biEndRange.subtract(biStartRange);
		
		// The random part moves in steps of ten so the last digit can be replaced by the check
		// digit. A span under ten leaves no room and is rejected below.
		biRangeDiv10 = biTmp.divide(biTEN);

		if (biRangeDiv10.longValue() < 0) {
			throw new Exception("End-Range less than Start-Range.");
		}
		
		if (biRangeDiv10.longValue() == 0) {
			throw new Exception("Not enough difference between End-Range and Start-Range to " + 
			"guarantee calculation of check-sums.");
		}

		// compareTo(...) < 1 rejects zero as well as negative starts.
		if (biStartRange.compareTo(new BigInteger("0")) < 1) {
			throw new Exception("Credit card numbers must be positive numbers.");
		}		
		
		/*
		 Check if NumDigits of StartRange = NumDigits of EndRange
		 */
		if (Math.floor(Math.log10(biEndRange.doubleValue())) != Math.floor(Math.log10(biStartRange.doubleValue())) ) {
			throw new Exception("StartRange and EndRange are not of the same number of digits.");
		}
		
		lStartRangeDiv10 = biStartRange.add(new BigInteger("9")).divide(biTEN).longValue();
		biRangeDiv10 = biEndRange.divide(biTEN).subtract(BigInteger.valueOf(lStartRangeDiv10));

		// Bounds the checksum loop below; 4111111111111111 has 16 digits.
		iNumDigits = biStartRange.toString().length();

	}


	@Override
	public ScriptText getRuleProcessSQL(ScriptText stNewScriptText) {
		setScriptTextObj(stNewScriptText);

		/*
		 1. Generate random number between f(StartRange) and g(EndRange)
		 2. The first digit of the mask is nnn00...00; nnn are fixed and
		 the remainder is randomly generated. Thus the goal here
		 is to generate a cc number of (nnn)(...). Thus we make the random number - 
		 between Start and End Ranges - generic by: (n * 10^k). Where n we know
		 nnn and k is the number of digits remaining.
		 3. R_ccNum = Int{ 10 * RandNum } OR (Round{ 10 * RandNum }} depending on
		 what is more stable.
		 4. Next, calculate the last digit -- this is the check-sum
		 a). For even-numbered positions to the right doubling the value, and
		 adding the resulting digits : a modulo 10
		 b). For odd-numbered positions adding them : a modulo 10;
		 5. All check-sums are binary added modulo 10
		 6. Done
		 R_ccNum should now have the CardNum
		 */
		// stmt 1 - 3
		StringBuilder sbRandCCBody = new StringBuilder("10 * (").append(lStartRangeDiv10).append(" + ");
		// Example: with start 41000 and end 41999, the span 999 / 10 = 99 and start / 10 = 4100.
		// For a random value between 0 and 1, n_Tmp = 10 × (4100 + ROUND(rand × 99)) lies from
		// 41000 to 41990 and ends in 0.
		sbRandCCBody.append(roundFN(randFN().append(" * ").append(biRangeDiv10)));
		sbRandCCBody.append(")");

		n_Tmp.assignValueExpression(stCurrent,sbRandCCBody);

		// stmt 4
		ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent,"0");
		BigInteger biPresentBaseSize = new BigInteger("100");
		BigInteger biPreviousBaseSize = new BigInteger("10");
		// Position 1 is the trailing zero that will hold the check digit, so summing starts at
		// position 2. Even positions are doubled, minus 9 when the double reaches 10; odd
		// positions are added. The sum is kept modulo 10.
		for (int i = 2; i <= iNumDigits ; ++i) {
			// Digit at position i from the right: (n_Tmp mod 10^i) / 10^(i-1)
			StringBuilder sbCurrentDigit = new StringBuilder("FLOOR( ");
			sbCurrentDigit.append(modFN(n_Tmp.accessSQL(), biPresentBaseSize.toString()));
			sbCurrentDigit.append(" / ").append(biPreviousBaseSize.toString()).append(") ");

			StringBuilder sbToBeModuloed = new StringBuilder(ScriptSecureProceduralObject.VS.x_New_Col_Value.accessSQL());
			sbToBeModuloed.append(" + ").append(sbCurrentDigit);

			StringBuilder sbTEN = new StringBuilder("10");

			if ((i % 2) == 1) {
				ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent,
					modFN(sbToBeModuloed, sbTEN));
			}
			else {
				// Appending the digit a second time doubles it in the sum.
				sbToBeModuloed.append(" + ").append(sbCurrentDigit);

				if_stmt("2 * " + sbCurrentDigit.toString() + " < 10");
				ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent,
					modFN(sbToBeModuloed, sbTEN));
				else_stmt();
				ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent,
					modFN(sbToBeModuloed.append(" -9 "), sbTEN));
				endif_stmt();
			}

			// Update digits
			biPresentBaseSize = biPresentBaseSize.multiply(biTEN);
			biPreviousBaseSize = biPreviousBaseSize.multiply(biTEN);
		}
		// stmt 5
		if_stmt(ScriptSecureProceduralObject.VS.x_New_Col_Value.accessSQL() + " > 0");
		ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent,
			"10 - " + ScriptSecureProceduralObject.VS.x_New_Col_Value.accessSQL());
		endif_stmt();
		// n_Tmp ends in 0, so adding the check digit only sets the last digit.
		ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent,
			n_Tmp.accessSQL() + " + " + ScriptSecureProceduralObject.VS.x_New_Col_Value.accessSQL());

		return stCurrent;
	}

}// public class RandCC extends LocalProcessScriptMaskOptionType
