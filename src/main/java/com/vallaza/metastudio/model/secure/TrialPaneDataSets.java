/*
 * Holds twelve fixed lists of sample text values by kind: email addresses, countries, female and
 * male first names, last names, states, streets, phone numbers, towns, zip codes, SSN-style and
 * card-style strings. A single static initializer fills them once, when the class is first loaded.
 * The lists are public, static, mutable ArrayLists with no methods around them, so every caller in
 * the JVM reads and can change the same instances. Insertion order is kept, so index 0 is always
 * the first value added below.
 */
package com.vallaza.metastudio.model.secure;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class TrialPaneDataSets.
 * Created a separate bank for storing data in static List for the masking rules
 */
public class TrialPaneDataSets
{

	/** The email ids. */
	public static List<String> emailIds = new ArrayList<String>();
	
	/** The country ds. */
	public static List<String> countryDS = new ArrayList<String>();
	
	/** The female first names ds. */
	public static List<String> femaleFirstNamesDS = new ArrayList<String>();
	
	/** The male first names ds. */
	public static List<String> maleFirstNamesDS = new ArrayList<String>();
	
	/** The last names ds. */
	public static List<String> lastNamesDS = new ArrayList<String>();
	
	/** The states ds. */
	public static List<String> statesDS = new ArrayList<String>();
	
	/** The streets ds. */
	public static List<String> streetsDS = new ArrayList<String>();
	
	/** The tele num ds. */
	public static List<String> teleNumDS = new ArrayList<String>();
	
	/** The town ds. */
	public static List<String> townDS = new ArrayList<String>();
	
	/** The zip code ds. */
	public static List<String> zipCodeDS = new ArrayList<String>();
	
	/** The ssn ds. */
	public static List<String> ssnDS = new ArrayList<String>();
	
	/** The credit cards ds. */
	public static List<String> creditCardsDS = new ArrayList<String>();
	
	/**
	 * This block must stay after the field declarations: Java runs static initializers in textual
	 * order, and the lists only exist once their declarations have run.
	 */
	static
	{
		// Ten addresses that alternate between a dot and an underscore between the two name parts,
		// so both separator styles appear.
		emailIds.add("Alex.Sample@mail.example");
		emailIds.add("Blair_Sample@mail.example");
		emailIds.add("Casey.Sample@mail.example");
		emailIds.add("Dana_Sample@mail.example");
		emailIds.add("Eden.Sample@mail.example");
		emailIds.add("Frankie_Sample@mail.example");
		emailIds.add("Gale.Sample@mail.example");
		emailIds.add("Harper_Sample@mail.example");
		emailIds.add("Indy.Sample@mail.example");
		emailIds.add("Jules_Sample@mail.example");
	
		// Eleven entries in alphabetical order, with Albania added twice, so the list holds ten
		// distinct values while size() returns 11.
		countryDS.add("Albania");
		countryDS.add("Albania");
		countryDS.add("Algeria");
		countryDS.add("American Samoa");
		countryDS.add("Andorra");
		countryDS.add("Angola");
		countryDS.add("Anguilla");
		countryDS.add("Antarctica");
		countryDS.add("Antigua And Barbuda");
		countryDS.add("Argentina");
		countryDS.add("Armenia");

		// Ten names in alphabetical order, all beginning with the same four letters.
		femaleFirstNamesDS.add("Maddie");
		femaleFirstNamesDS.add("Maddigan");
		femaleFirstNamesDS.add("Maddilon");
		femaleFirstNamesDS.add("Maddisen");
		femaleFirstNamesDS.add("Maddison");
		femaleFirstNamesDS.add("Maddisyn");
		femaleFirstNamesDS.add("Maddlyn");
		femaleFirstNamesDS.add("Maddox");
		femaleFirstNamesDS.add("Maddy");
		femaleFirstNamesDS.add("Maddyson");

		// Ten names, added in alphabetical order.
		maleFirstNamesDS.add("Aabid");
		maleFirstNamesDS.add("Aad");
		maleFirstNamesDS.add("Aadam");
		maleFirstNamesDS.add("Aaden");
		maleFirstNamesDS.add("Aadesh");
		maleFirstNamesDS.add("Aadharsh");
		maleFirstNamesDS.add("Aadi");
		maleFirstNamesDS.add("Aaditya");
		maleFirstNamesDS.add("Aadyn");
		maleFirstNamesDS.add("Aahil");

		// Ten surnames, added in alphabetical order.
		lastNamesDS.add("Aaberg");
		lastNamesDS.add("Aaby");
		lastNamesDS.add("Aadland");
		lastNamesDS.add("Aagaard");
		lastNamesDS.add("Aakre");
		lastNamesDS.add("Aaland");
		lastNamesDS.add("Aalbers");
		lastNamesDS.add("Aalderink");
		lastNamesDS.add("Aalund");
		lastNamesDS.add("Aamodt");

		// Ten state names, alphabetical, each a single capitalized word or phrase.
		statesDS.add("Alabama");
		statesDS.add("Alaska");
		statesDS.add("Arizona");
		statesDS.add("Arkansas");
		statesDS.add("California");
		statesDS.add("Colorado");
		statesDS.add("Connecticut");
		statesDS.add("Delaware");
		statesDS.add("Florida");
		statesDS.add("Georgia");

		// Ten street values with mixed forms: some carry a house number, some an abbreviation such
		// as St, and one is only an ordinal.
		streetsDS.add("100th Street");
		streetsDS.add("103rd Street");
		streetsDS.add("10th Avenue South");
		streetsDS.add("10th St");
		streetsDS.add("112th Avenue Ne");
		streetsDS.add("11th");
		streetsDS.add("11th St");
		streetsDS.add("128th Street");
		streetsDS.add("12 Birdsall St");
		streetsDS.add("12 N Washington");

		// Ten ten-digit strings with no separators, increasing by one from the first to the last.
		teleNumDS.add("2015550100");
		teleNumDS.add("2015550101");
		teleNumDS.add("2015550102");
		teleNumDS.add("2015550103");
		teleNumDS.add("2015550104");
		teleNumDS.add("2015550105");
		teleNumDS.add("2015550106");
		teleNumDS.add("2015550107");
		teleNumDS.add("2015550108");
		teleNumDS.add("2015550109");

		// Ten town names in alphabetical order, some containing spaces.
		townDS.add("Abbeville");
		townDS.add("Abbott");
		townDS.add("Abbyville");
		townDS.add("Abell");
		townDS.add("Aberdeen");
		townDS.add("Aberdeen Proving Ground");
		townDS.add("Abilene");
		townDS.add("Abingdon");
		townDS.add("Abington");
		townDS.add("Abita Springs");

		// Ten five-digit values kept as strings, not in sorted order.
		zipCodeDS.add("35005");
		zipCodeDS.add("35441");
		zipCodeDS.add("35007");
		zipCodeDS.add("35950");
		zipCodeDS.add("35951");
		zipCodeDS.add("35015");
		zipCodeDS.add("35952");
		zipCodeDS.add("36201");
		zipCodeDS.add("36202");
		zipCodeDS.add("36204");

		// Ten strings in a hyphenated 3-3-4 digit pattern; the last four digits rise but skip some
		// values.
		ssnDS.add("345-467-0101");
		ssnDS.add("345-467-0103");
		ssnDS.add("345-467-0104");
		ssnDS.add("345-467-0105");
		ssnDS.add("345-467-0106");
		ssnDS.add("345-467-0109");
		ssnDS.add("345-467-0110");
		ssnDS.add("345-467-0111");
		ssnDS.add("345-467-0112");
		ssnDS.add("345-467-0113");

		// Eleven strings, each four groups of four digits joined by hyphens.
		creditCardsDS.add("4913-0063-8293-6792");
		creditCardsDS.add("4917-0052-0683-6812");
		creditCardsDS.add("4175-0089-8494-6115");
		creditCardsDS.add("4175-0076-8628-5962");
		creditCardsDS.add("4913-0038-2066-4896");
		creditCardsDS.add("4000-0060-5560-3079");
		creditCardsDS.add("4913-0006-5850-3535");
		creditCardsDS.add("4917-0099-9168-6259");
		creditCardsDS.add("4913-0024-9697-3755");
		creditCardsDS.add("4913-0063-7498-8389");
		creditCardsDS.add("4913-0042-0983-2195");		
	}
}
