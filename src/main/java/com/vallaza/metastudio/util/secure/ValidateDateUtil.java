package com.vallaza.metastudio.util.secure;

import java.text.ParseException;
import java.util.StringTokenizer;

/**
 * Checks that the day, month and year numbers in a date string fit the given format.
 */
public class ValidateDateUtil {


	/**
	 * Method will accept date string format and will validate the string with universal date format parameters
	 * @param dateStr
	 * @param format
	 */
	public static void validateDate(String dateStr , String format) throws ParseException{
		//Get the separator
		String delim = format.substring (2,3);

		//tokenise according to parameter
		StringTokenizer token = new StringTokenizer(dateStr , delim);
		System.out.println("no of tokens: "+token.countTokens());
		
		// The separator is the third character of format, for example "/" in "MM/dd/yyyy". At
		// least three tokens are required, and any beyond the third are ignored.
		if (token != null && token.countTokens()>2){
			Integer sno = 0;
			Integer fno ;
			Integer yno ;
			String first = "";
			String sec ="";
			
			try {
			first = token.nextToken();
			fno = Integer.parseInt(first);
			// For dd-MMM-yyyy the month token is text and is not parsed, and none of the branches
			// below check it.
			if (!format.contains("dd-MMM-yyyy")){
			 sec = token.nextToken();
			 sno = Integer.parseInt(sec);
			} else {
			  //dd-MMM			
				sec = token.nextToken();
			}
			
			yno = Integer.parseInt(token.nextToken());
			} catch (NumberFormatException e) {
				throw new ParseException("Invalid number in Date Format", 1);
			}
			//Based on format further processing will done
			if (format.contains("MM/dd/yyyy")){
				// In MM/dd/yyyy the first token is the month, so the parts are swapped before
				// checking.
				validateDateParts(sno, fno , yno);
			}else if (format.contains("dd/MM/yyyy")){
				validateDateParts(fno, sno , yno);
			}
			 
			else if (format.contains("dd-MM-yyyy")){
				validateDateParts(fno, sno , yno);
			}			
		}else
			throw new ParseException ("Insufficient tokens", 1);
	}
	
	/**
	 * Throws ParseException for a month outside 1..12 or a day outside the month.
	 */
	public static void validateDateParts(int day, int month, int year) throws ParseException {
		if (month >= 1 && month <= 12) {
			switch (month){
			case 4:
			case 6:
			case 9:
			case 11:	if (day >= 1 && day <= 30) {
				}else{
					throw new ParseException("Invalid Day in Date Format",1);
				}
				break;
			case 2:	//If year is leap
				// Gregorian leap rule: divisible by 4, and century years only when divisible by 400.
				if (year%4 == 0 && (year%100 != 0 || year%400 == 0)){
					if (day >= 1 && day <= 29) {
					}else{
						throw new ParseException("Invalid Day in Date Format",1);
					}
				}	//if year is not leap
				else	if (day >= 1 && day <= 28) {
				}else{
					throw new ParseException("Invalid  Day in Date Format",1);
				}
				break;
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:	
			case 12:	if (day >= 1 && day <= 31) {}else
				throw new ParseException("Invalid Day in Date Format",1);
				break;
			}
		}else{
			throw new ParseException("Invalid Month in Date Format",1);	
		}
	}
}
