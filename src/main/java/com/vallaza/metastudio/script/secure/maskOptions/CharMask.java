/*
 * Generates procedural SQL that builds a masked value one character at a time from a format mask,
 * which is the option's first parameter. getRuleProcessSQL resets the new column value to NULL,
 * splits the mask at '%' signs and passes each piece to processExpression. processExpression
 * recursively consumes literal characters, '%@...)' function text, '%%' and '%[count][case]type'
 * expressions. Each piece ends in handleCharacter, handleFunction or handleSimpleExpression, which
 * append one SQL concatenation step to the new column value. bIsFirstChar is cleared once a
 * literal, copied or generated character has been emitted (function text does not clear it), and
 * only the '.' copy case reads it.
 */
package com.vallaza.metastudio.script.secure.maskOptions;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.script.SQLObject.ScriptVariable;
import com.vallaza.metastudio.script.ScriptText;
import com.vallaza.metastudio.script.secure.ScriptRule;
import com.vallaza.metastudio.script.secure.ScriptSecureProceduralObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class CharMask 
extends LocalProcessScriptMaskOptionType
{
	/**
	 * ASCII codes used as bases: adding a random offset to ASCII_A gives an upper-case letter, and
	 * adding one to ASCII_0 gives a digit.
	 */
	static final int ASCII_A = new Character('A').charValue();
	static final int ASCII_a = new Character('a').charValue();
	static final int ASCII_0 = new Character('0').charValue();
	static final int ASCII_1 = new Character('1').charValue();
	
	// Mask specific constants
	static final char EXPRESSION_CHAR = '%';
	static final String ESCAPED_EXPRESSION_CHAR = "%%";

	/**
	 * Prebuilt SQL expressions for one random character: randIntFN with the bounds shown, plus the
	 * base code, wrapped by ASCIIintToChar. NON_ZERO adds its offset to the code of '1' rather
	 * than '0', which keeps '0' out for non-negative offsets.
	 */
	StringBuilder UPPER_CHAR = ASCIIintToChar( randIntFN("0", "25").append(" + " + ASCII_A) ),
						LOWER_CHAR = ASCIIintToChar( randIntFN("0", "25").append(" + " + ASCII_a) ),
						NON_ZERO = ASCIIintToChar( randIntFN("0", "8").append(" + " + ASCII_1) ),
						WITH_ZERO = ASCIIintToChar( randIntFN("0", "9").append(" + " + ASCII_0) ); 
	
	
	String sFormatMask = null;
	/**
	 * True until a character has been emitted; it decides whether a '.' copy must first handle a
	 * new value that is still NULL.
	 */
	boolean bIsFirstChar = true;
	
	public CharMask(ScriptRule scRuleObj, ModelObject moOptionObject,
			ArrayList<SecureMaskParamValue> arrListParameterValues, String consSDBType,
			HashMap<String, ScriptVariable> hmGlobalVariables) throws Exception 
	{
		super(scRuleObj, moOptionObject, arrListParameterValues, consSDBType, hmGlobalVariables);

		// Only the first parameter is read. A null mask becomes empty, which produces no
		// characters and leaves the new value NULL.
		sFormatMask = arrListStrParamValues.get(0);
		if(sFormatMask == null)
			sFormatMask = "";
	}

	// ====================================================
	// RULE PROCESS SECTION FUNCTIONS
	// ====================================================

	@Override
	public ScriptText getRuleProcessSQL(ScriptText stNewScriptText) {
		setScriptTextObj(stNewScriptText);
		
		// Starts each row from NULL so the expressions below append to a fresh value.
		ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent, "NULL");
		
		// Returning the delimiters keeps each '%' as its own token so it can be rejoined with the
		// text after it: 'AB%3Uc-' yields 'AB', '%' and '3Uc-'.
		StringTokenizer tokenizer = new StringTokenizer(sFormatMask,
				String.valueOf(EXPRESSION_CHAR), true);
		String token = null;

		while (tokenizer.hasMoreTokens()) 
		{
			token = tokenizer.nextToken();

			if (token.equals(String.valueOf(EXPRESSION_CHAR))) 
			{
				// A '%' gets the next token attached, giving '%3Uc-', or for '%%' the pair of
				// signs. A trailing '%' has nothing to attach and is rejected.
				if (tokenizer.hasMoreTokens())
					token += tokenizer.nextToken();
				else
					throw new RuntimeException("Character Mask - Invalid format " + sFormatMask);
			}
			processExpression(token);
		}
			
		return stCurrent;
	}

	void processExpression(String expression) 
	{
		if (expression.length() == 0)
			return;

		// Literal characters are emitted one at a time and the rest of the string is processed
		// recursively; the empty-string check above ends the recursion.
		int beginChar = (int) expression.charAt(0);
		if (beginChar != (int) EXPRESSION_CHAR) 
		{
			handleCharacter((char) beginChar);

			if (expression.length() >= 1)
				processExpression(expression.substring(1));
			return;
		}
		// All the rest determine the number of characters to be produced and
		// generate those characters.
		char c;
		String balanceToken = "";

		expression = expression.substring(1);
		if (expression.length() == 0)
			throw new RuntimeException("Invalid format " + expression);

		c = expression.charAt(0);

		// Function form: the text from after '@' through the first ')' is copied into the SQL, so
		// '%@upper(x)rest' emits 'upper(x)' and leaves 'rest'.
		if (c == '@')
		{
			// It is a function. Simply copy until ")" character
			int functionEndIndex = 0;
			functionEndIndex = expression.indexOf(')');

			String function = expression.substring(1, functionEndIndex + 1);
			balanceToken = expression.length() > functionEndIndex + 1 ? expression
					.substring(functionEndIndex + 1) : "";

			handleFunction(function);
		} 
		else if (c != EXPRESSION_CHAR)
		{
			int numberOfChars = 0;
			char charCase = 'M';
			char charType = 'c';

			// Reads a decimal count from the leading digits. The first non-digit is the case or
			// type letter, and everything after it is left over: for '3Uc-' the count is 3, c is
			// 'U' and 'c-' remains. If every character is a digit, the loop never breaks, c keeps
			// the first digit, and that digit later fails as a char type.
			for (int i = 0; i < expression.length(); i++) 
			{
				if (!Character.isDigit(expression.charAt(i))) 
				{
					c = expression.charAt(i);
					balanceToken = expression.length() > i ? expression
							.substring(i + 1) : "";
					break;
				}
				numberOfChars = numberOfChars * 10
						+ Integer.valueOf(String.valueOf(expression.charAt(i)));
			}

			// A missing or zero count means one character.
			numberOfChars = numberOfChars == 0 ? 1 : numberOfChars;

			// Without a case letter, the letter is the type and the case stays 'M'. With one, the
			// next character is the type, so '3Uc-' gives case 'U' and type 'c' and leaves '-'.
			if (c != 'M' && c != 'U' && c != 'L' && c != 'r') 
			{
				charType = c;
			} 
			else 
			{
				charCase = c;
				if (balanceToken.length() > 0) 
				{
					charType = balanceToken.charAt(0);
					balanceToken = balanceToken.length() > 1 ? balanceToken
							.substring(1) : "";
				} 
				else
					throw new RuntimeException("Missing CharType.");
			}
			handleSimpleExpression(charCase, numberOfChars, charType);
		} 
		else 
		{
			// '%%' produces a single literal '%'.
			balanceToken = expression.length() > 1 ? expression.substring(1)
					: "";
			handleCharacter('%');
		}

		if (balanceToken.length() > 0)
			processExpression(balanceToken);
	}

	void handleCharacter(char c)
	{
		StringBuilder sbAppendChar = new StringBuilder( ScriptSecureProceduralObject.VS.x_New_Col_Value.accessSQL() ).append(" || ");
		// '.' copies a character from the original value, whether it came from a literal '.' in
		// the mask or from a '%n.' expression.
		if(c == '.') {
			if(bIsFirstChar) {
				// While the new value is still NULL, the first character is assigned rather than
				// appended.
				if_stmt( ScriptSecureProceduralObject.VS.x_New_Col_Value.accessSQL() + " IS NULL" );
				
				StringBuilder sbNullValAssign = new StringBuilder("substr(").append( ScriptSecureProceduralObject.VS.x_Orig_Col_Value.accessSQL() );
				sbNullValAssign.append(", 0, 1)");
				ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent, sbNullValAssign);
				
				else_stmt();
				
				sbAppendChar.append("substr(").append( ScriptSecureProceduralObject.VS.x_Orig_Col_Value.accessSQL() );
				sbAppendChar.append(", 0, 1)");
				ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent, sbAppendChar);
				
				endif_stmt();
				bIsFirstChar = false;
				
				return;
			} 
			else
			{
				// Later copies take the character of the original at the position just after the
				// current new value: with a new value of length 2 this is character 3.
				sbAppendChar.append("substr(").append( ScriptSecureProceduralObject.VS.x_Orig_Col_Value.accessSQL() ).append(", ");
				sbAppendChar.append("length(").append( ScriptSecureProceduralObject.VS.x_New_Col_Value.accessSQL() ).append(") + 1, ");
				sbAppendChar.append(" 1 )");
			}
		} 
		else
		{
			// Other characters become quoted SQL literals, with a single quote doubled.
			sbAppendChar.append("'").append(c == '\'' ? "''" : String.valueOf(c)).append("'");
			bIsFirstChar = false;
		}
		
		// store value
		ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent, sbAppendChar);
	}

	/**
	 * Appends the function text unquoted, so it is evaluated as SQL; it does not clear
	 * bIsFirstChar.
	 */
	void handleFunction(String function) 
	{
		StringBuilder sbAppendChar = new StringBuilder( ScriptSecureProceduralObject.VS.x_New_Col_Value.accessSQL() ).append(" || ").append(function);
		
		// store value
		ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent, sbAppendChar);
	}

	void handleSimpleExpression(char charCase, int numberOfChars, char charType) {
		// The '.' type and the 'r' (repeat) case reuse handleCharacter, so '%3rx' emits 'xxx'. Any
		// other type builds a random character for each repetition.
		if (charType == '.') {
			for (int i = 0; i < numberOfChars; i++)
				handleCharacter('.');
		} 
		else if (charCase == 'r') {
			for (int i = 0; i < numberOfChars; ++i)
				handleCharacter(charType);
		} 
		else
		{
			for (int i = 0; i < numberOfChars; i++)
			{
				StringBuilder sbAppendChar = new StringBuilder( ScriptSecureProceduralObject.VS.x_New_Col_Value.accessSQL() ).append(" || ");
				switch (charType) 
				{
					case 'c':
						switch (charCase) 
						{
							case 'U':
								sbAppendChar.append(UPPER_CHAR);
							break;
							
							case 'L':
								sbAppendChar.append(LOWER_CHAR);
							break;
							
							// Maps 65..90 to themselves and 91..116 to 97..122, so one draw covers
							// both upper- and lower-case letters.
							case 'M':
								n_Tmp.assignValueExpression(stCurrent, randIntFN("65", "116"));
								
								if_stmt( n_Tmp.accessSQL() + " > 90 " );
								n_Tmp.assignValueExpression(stCurrent, n_Tmp.accessSQL() + " + 6");
								endif_stmt();
								sbAppendChar.append("chr( ").append(n_Tmp.accessSQL()).append(")");
							break;
	
							default:
								throw new RuntimeException( "character charType - Invalid charCase " + charCase );
						}
					break;
	
					case 'a':
						switch (charCase) 
						{
							case 'U':
								// Values up to 57 stay as digit codes; 58..83 shift by 7 to
								// 65..90, the upper-case letters.
								n_Tmp.assignValueExpression(stCurrent, randIntFN("48", "83"));
								
								if_stmt( n_Tmp.accessSQL() + " > 57 " );
								n_Tmp.assignValueExpression(stCurrent, n_Tmp.accessSQL() + " + 7");
								endif_stmt();
							break;
								
							case 'L':
								// Same draw as 'U', but 58..83 shift by 39 to 97..122, the
								// lower-case letters.
								n_Tmp.assignValueExpression(stCurrent, randIntFN("48", "83"));
								
								if_stmt( n_Tmp.accessSQL() + " > 57 " );
								n_Tmp.assignValueExpression(stCurrent, n_Tmp.accessSQL() + " + 39");
								endif_stmt();
							break;
							
							case 'M':
								n_Tmp.assignValueExpression(stCurrent, randIntFN("48", "109"));
				
								// 84..109 shift by 13 to 97..122 and 58..83 shift by 7 to 65..90.
								// The larger test comes first so each value is shifted only once.
								if_stmt(n_Tmp.accessSQL() + " > 83 ");
								n_Tmp.assignValueExpression(stCurrent, n_Tmp.accessSQL() + " + 13");
								elseif_stmt(new StringBuilder( n_Tmp.accessSQL() ).append(" > 57 "));
	
								n_Tmp.assignValueExpression(stCurrent, n_Tmp.accessSQL() + " + 7");
								endif_stmt();
							break;
							
							default:
								throw new RuntimeException( "alpanumeric Type - Invalid charCase " + charCase );
						}
						sbAppendChar.append("chr( ").append( n_Tmp.accessSQL() ).append(" )");
					break;
					
					// The numeric types ignore charCase.
					case 'n': // Numeric with Zero
						sbAppendChar.append(WITH_ZERO);
					break;
	
					case 'N': // Numeric without Zero
						sbAppendChar.append(NON_ZERO);
					break;
	
					default:
						throw new RuntimeException("Invalid charType " + charType);
				}
				
				// store value
				ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent, sbAppendChar);
				bIsFirstChar = false;
			}
		}
	}
}
