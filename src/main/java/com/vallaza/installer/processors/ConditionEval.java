package com.vallaza.installer.processors;

import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Collects the parenthesised sub-expressions of a condition and evaluates them left to right,
 * using values from the manifest's name resolver.
 */
public class ConditionEval
{	
	private ArrayList		iobjExpressions = new ArrayList();
	private Manifest 		iobjPkgManifest;
	private static final int	UNDEF_OP = -1;
	private static final int	EQUAL = 0;
	private static final int	AND = 1;
	private static final int	OR = 2;
	
	public ConditionEval(Manifest manifest)
	{
		iobjPkgManifest = manifest;
	}

	/*
	** FUNCTION:	parseCondition
	**
	** INPUTS:
	**        	istrExpression  - Condition expression to be parsed.  The text between
	**                                  parentheses is stored as separate expressions for
	**                                  later evaluation by evaluateCondition().
	**                                  
	** RETURNS:
	**        true if the parentheses are balanced, otherwise false.
	**
	*/

	public boolean parseCondition(String istrExpression)
	{
		StringTokenizer 	strTok = null;
		int		openparens = 0;

		// Parentheses come back as tokens so they can be counted. Nesting is flattened: "(a(b))"
		// yields "a" and "b" as separate expressions.
		strTok = new StringTokenizer(istrExpression, "()", true);

		while (strTok.hasMoreTokens()) {
			String value = strTok.nextToken();

			/* Handle block expressions */
			if (value.equals("(")) {
				openparens++;
			} else if (value.equals(")")) {
				openparens--;
			} else {

				/* Make note of expressions as they are parsed */
				iobjExpressions.add(value);
			}
		}
		// Only the net count is checked. The text is kept either way, and the list is never
		// cleared, so a second call appends to the first.
		return openparens == 0;
	}

	/**
	 * EQUAL and UNDEF_OP both yield false; only AND and OR combine values.
	 */
	private boolean performOperation(int iOperator, boolean bCurrState, boolean bNewExpression)
	{
		switch(iOperator) {
			case UNDEF_OP:
				return (false);
			case AND:
				return (bCurrState & bNewExpression);
			case OR:
				return(bCurrState | bNewExpression);
			default:
				return (false);
		}
	}

	private boolean processEqualityStmt(String istrStmt)
	{
		NameResolver	nr = iobjPkgManifest.getNameResolver();
		StringTokenizer	strTok = null;
		String		istrVal1, istrVal2;
		String		strTokDelim = "= ";
		boolean		bNotEqual = false;
		boolean		bRC;

		// For "!=" the '!' joins the delimiters, so "a != b" splits into "a" and "b".
		if (istrStmt.matches("^.*!=.*$")) {
			bNotEqual = true;
			strTokDelim += "!";
		}
		strTok = new StringTokenizer(istrStmt, strTokDelim);
		// Exactly two operands are required. An empty side, or a value holding a space, '=' or
		// '!', gives false.
		if (strTok.countTokens() != 2) {
			return (false);
		}
		// A resolve failure, including a null result failing at trim(), counts as false.
		try {
			istrVal1 = nr.Resolve(strTok.nextToken()).trim();
			istrVal2 = nr.Resolve(strTok.nextToken()).trim();
		} catch (Exception ex) {
			return (false);
		}

		bRC = istrVal1.equals(istrVal2);
		if (bNotEqual)
			return (! bRC);
		else
			return (bRC);
	}

	private boolean processBooleanStmt(String istrStmt)
	{
		StringTokenizer strTok = null;
		boolean bGood = true;
		boolean bAndRelationship = true;
		NameResolver nr = iobjPkgManifest.getNameResolver();
	
		// Operators come back as tokens and apply to the variable that follows them; the first
		// variable uses AND.
		strTok = new StringTokenizer(istrStmt, "+|", true);
		while(strTok.hasMoreTokens()) {
			String tokenValue = strTok.nextToken().trim();
			if (tokenValue.equals("+")) {
				bAndRelationship = true;
				continue;
			} else if (tokenValue.equals("|")) {
				bAndRelationship = false;
				continue;
			} else if (tokenValue.length()==0) {
				continue;
			}
			try {
				boolean bNegate = false;
				if (tokenValue.charAt(0)=='!') {
					tokenValue = tokenValue.substring(1).trim();
					bNegate = true;
				}
				String resolvedValue = nr.Resolve(tokenValue);
				// Negation maps a false value to "1" and a true one to null, so the same test
				// below decides both cases.
				if (bNegate) {
					// negate this
					if (resolvedValue == null || resolvedValue.length() == 0 || resolvedValue.equals("0")) {
						resolvedValue = "1";
					} else {
						resolvedValue = null;
					}
				}
				// This is a running flag, not strict precedence: AND with a false variable clears
				// it, and OR with a true one sets it. With a="0" and b="1", "a|b" gives true. With
				// a="1" and b="0", "a+b" gives false. An empty statement gives true.
				if (resolvedValue == null || resolvedValue.length() == 0 || resolvedValue.equals("0")) {
					if (bAndRelationship) {
						bGood = false;
					}
				} else {
					if (! bAndRelationship) {
						bGood = true;
					}
				}
			} catch (Exception ex) {
				// A failed resolve clears the flag, but a later true variable joined by OR can set
				// it again.
				bGood = false;
			}
		}
		return bGood;
	}

	/*
	** FUNCTION:	evaluateCondition
	**
	** INPUTS:	
	** 				   None.  Evaluates the expressions collected by parseCondition()
	**                                  from left to right.
	**
	**                                  An expression containing '=' is compared as an
	**                                  equality ('=') or inequality ('!=') statement.
	**                                  Otherwise it is a list of variables joined by
	**                                  '+' (AND) or '|' (OR); a variable evaluates to
	**                                  TRUE when it resolves to a non-blank value other
	**                                  than "0".  A '!' before a variable negates it.
	**
	**                                  A leading or trailing '+' or '|' on an expression
	**                                  sets how it is combined with the running result.
	**                                  AND is the default.
	**                                  
	** RETURNS:
	**        boolean representing the evaluation of the expressions.
	**
	*/

	public boolean evaluateCondition()
	{
		// Starting at true with AND passes the first result through unchanged, because true & x is
		// x.
		boolean		bStmtEvalTrue = true;
		boolean		bExpression = false;
		int		expressionOp = AND;
		int		nextOp = UNDEF_OP;

		for (int i = 0; i < iobjExpressions.size(); i++) {
			String		istrExpression = (String) iobjExpressions.get(i);
		
			istrExpression = istrExpression.trim();
			if (istrExpression.length() > 0) {
				// Check for operator prefix
				if (istrExpression.substring(0,1).matches("[+|]")) {
					if (istrExpression.substring(0,1).equals("+")) {
						expressionOp = AND;
					} else if (istrExpression.substring(0,1).equals("|")) {
						expressionOp = OR;
					}
					istrExpression = istrExpression.substring(1);
					if (istrExpression.length() <= 0)
						continue;
				}

				// Is specified the operator after this expression.
				if (istrExpression.endsWith("+")) {
					nextOp = AND;
					istrExpression = istrExpression.substring(0, istrExpression.length() - 1);
				} else if (istrExpression.endsWith("|")) {
					nextOp = OR;
					istrExpression = istrExpression.substring(0, istrExpression.length() - 1);
				}

				// Process the expression.
				if (istrExpression.matches("^.*=.*")) {
					bExpression = processEqualityStmt(istrExpression);
				} else {
					bExpression = processBooleanStmt(istrExpression);
				}

				bStmtEvalTrue = performOperation(expressionOp, bStmtEvalTrue,
							 bExpression);

				/* Reset conditional operator */
				if (nextOp != UNDEF_OP)
					expressionOp = nextOp;
				nextOp = UNDEF_OP;
			}
		}
		return bStmtEvalTrue;
	}

	private String getClassName()
	{
		return this.getClass().getName();
	}

	public static String getVersion() throws Exception
	{
		return "26";
	}
}
