/*
 * Produces random sample values for filling database records: names, titles, addresses, contact
 * data, comments, categories, positions, row states, country and language codes, and dates. The
 * lookup tables are public static arrays, and a static block merges the male and female first
 * names into the firstnames list that the first-name and e-mail generators draw from. Every
 * getRandom method returns a new array of the requested length. Each slot in it is, by a chance
 * tied to the percentage argument, either picked from its table or left empty: "" for strings,
 * null for dates. Calls share nothing beyond the static tables, so they can be made in any order.
 */
package com.lf.commons.db.exchange;

import com.lf.commons.db.DBUtils;
import com.lf.commons.i18n.CountryNames;
import com.lf.commons.i18n.LanguageRegistry;
import com.lf.commons.i18n.LocaleId;
import com.lf.commons.util.Utils;

import java.beans.Beans;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.Vector;

public class GeneratorUtils
{
	/**
	 * Male first names. isMale tests membership here, and the static block puts them first in
	 * firstnames.
	 */
	static public String[] firstnamesM = new String[] { "Axel", "Christian", "Oliver", "Paul",
		"Thomas", "Ali", "Franz", "Radjan", "Peter", "Karl-Theodor", "Ganja", "Yuri", "Ogashi", "Alfredo",
		"Sergej", "Ivan" };
	/**
	 * Female first names, tested by isFemale and appended after the male names in firstnames.
	 */
	static public String[] firstnamesF = new String[] { "Berta", "Paula", "Sarah", "Michelle", "Sandra", "Jessica",
		"Kunigunde", "Ishi", "Jane", "Jeanette", "Claudia", "Hildegard", "Deanna", "Anja", "Monica", "Yasemin" };
	/**
	 * Stays null until the static block below runs at class load. getRandomFirstNames and
	 * getRandomEmails index into it, so that block must keep filling it.
	 */
	static public String[] firstnames = null;

	static
	{
		// Starts from the male list, then adds each female name in order through
		// Utils.appendElement, storing each result back into firstnames.
		firstnames = firstnamesM;
		for (String firstname : firstnamesF)
		{
			firstnames = (String[]) Utils.appendElement(firstnames, firstname);
		}
	}

	static public String[] lastnames = new String[] { "Meyer", "Stone", "von Schwartz", "Roschenko", "Goldstone",
		"Black", "Neumann", "Pierre", "Ubala", "Aziz", "Oglu", "Svensson", "Garcia", "Mendez", "Takahachi", "Bender",
		"Oggelby", "Thunders-Myers", "Kronenberg", "Svoboda" };

	static public String[] titles = new String[] { "Dr.", "PHD", "MD", "Professor", "Graf", "Baron", "Freiherr",
		"MSc", "BSc", "Dr. Dr." };

	static public String[] organizations = new String[] { "ZicZac Corp.", "Dr. Stiftler AG", "Turteldrom GmbH",
		"Andachtskirche e.V.", "Medienpark", "Skandiline B.V.", "Titanics Inc.", "Saint Michel & Fils",
		"Bruder & Soehne", "Church of Holy Ghost" };

	/**
	 * PO Box is listed twice, so it is drawn twice as often as any other street.
	 */
	static public String[] streets = new String[] { "Habichtswall", "Penny Lane", "Main Street", "Hauptstraße",
		"Am Kamp", "Route 66 No.", "Columbia Drive", "Rue Saint Michelin", "PO Box", "Postfach", "PO Box",
		"Rue de Paradis", "Op den Grachten", "Lake" };
	/**
	 * %NO% is a placeholder that getRandomPostalCodes replaces with a number. The bare "%NO%"
	 * entry occurs three times, so a code without a country prefix comes out in about 3 of 10
	 * picks.
	 */
	static public String[] postalcodes = new String[] { "D-%NO%", "A-%NO%", "DK-%NO%", "%NO%", "AUS-%NO%", "SWE-%NO%",
		"RUS %NO%", "%NO%", "ESP %NO%", "%NO%" };
	static public String[] towns = new String[] { "Madrid", "Sevilla", "Bissendorf", "Schweinsalp", "Montreal",
		"Hintertupfingen", "Torino", "Lagos", "Sanaa", "Dublin", "Melbourne", "New Brunswick", "Moscow", "Danzig",
		"La Madeleine" };

	static public String[] states = new String[] { "Niedersachsen", "Thüringen", "Nowarskaja", "Michigan", "Ohio",
		"Essex", "The Shire", "Wales", "Departement V", "South Carolina", "New York", "Texas", "Amazonas", "Basque" };

	/**
	 * Same %NO% placeholder. getRandomPhoneNumbers replaces it with two numbers joined by a dash,
	 * and the bare entry appears twice.
	 */
	static public String[] phonenumbers = new String[] { "+49-%NO%", "+7-%NO%", "+374-%NO%", "+1-242-%NO%",
		"+27-%NO%", "+269-%NO%", "+36-%NO%", "%NO%", "%NO%", "+371-%NO%" };

	/**
	 * Domain suffixes only. getRandomEmails prefixes each with a lowercased first name.
	 */
	static public String[] emails = new String[] { "@gmx.de", "@dotcom.com", "@gazetta.org", "@libero.com.pl",
		"@aol.com", "@plx.com", "@bigconsultants.com", "@sanbernardino.es", "@gilbert.fr", "@monty.co.uk",
		"@seals.gov", "@kiki.il", "@panamera.br", "@mail.super.com" };

	static public String[] urls = new String[] { "http://www.gmx.de", "http://www.suse.com", "http://www.gazetta.org",
		"http://www.libero.com.pl", "http://www.aol.com", "http://www.plx.com", "http://www.bigconsultants.com",
		"http://www.sanbernardino.es", "http://www.gilbert.fr", "http://www.monty.co.uk", "http://www.seals.gov",
		"http://www.kiki.il", "http://www.panamera.br", "http://www.super.com" };

	static public String[] userids = new String[] { "alistaircrompton", "matze511", "binsche17", "selmo", "pendrix",
		"soventol_x", "marina_p", "mister_x", "rumpelstilzchen", "arno", "drdoom", "pissnelke", "chattermaster",
		"daniela_k", "laboom", "larue" };

	/**
	 * Because of the empty entry, a slot that getRandomComments selects can still come out as "".
	 */
	static public String[] comments = new String[] { "No comment", "Needs still to pay", "First-class customer",
		"Phone again on Monday", "Send support plan", "Needs support", "Last contact was 2007-12-14",
		"Needs written quote to make deal", "Ignore", "Do not give away telephone numbers!", "", "Nice person",
		"Likes our products" };

	static public String[] categories = new String[] { "digester", "p-indexer", "lima", "commons", "javainfo",
		"jarinfo", "premium_silver", "premium_gold", "productxyz", "battman" };

	static public String[] positions = new String[] { "CEO", "CFO", "CTO", "Senior Developer", "Geschäftsführer",
		"Developer", "Consultant", "Manager", "Director", "Staff", "Secretary", "Employee", "Junior Developer",
		"1st Level Support", "2nd Level Support", "Administrator" };

	/**
	 * A weighted pool: 14 of the 16 entries are the active state, one is inactive and one deleted.
	 * A picked row state is therefore active with probability 14/16 = 87.5%. The strings come from
	 * DBUtils when the class is loaded.
	 */
	static public String[] rowstates = new String[] { DBUtils.getDatabaseRowState(DBUtils.ROWSTATE_ACTIVE),
		DBUtils.getDatabaseRowState(DBUtils.ROWSTATE_ACTIVE),
		DBUtils.getDatabaseRowState(DBUtils.ROWSTATE_ACTIVE),
		DBUtils.getDatabaseRowState(DBUtils.ROWSTATE_ACTIVE),
		DBUtils.getDatabaseRowState(DBUtils.ROWSTATE_ACTIVE),
		DBUtils.getDatabaseRowState(DBUtils.ROWSTATE_ACTIVE),
		DBUtils.getDatabaseRowState(DBUtils.ROWSTATE_ACTIVE),
		DBUtils.getDatabaseRowState(DBUtils.ROWSTATE_ACTIVE),
		DBUtils.getDatabaseRowState(DBUtils.ROWSTATE_ACTIVE),
		DBUtils.getDatabaseRowState(DBUtils.ROWSTATE_ACTIVE),
		DBUtils.getDatabaseRowState(DBUtils.ROWSTATE_ACTIVE),
		DBUtils.getDatabaseRowState(DBUtils.ROWSTATE_INACTIVE),
		DBUtils.getDatabaseRowState(DBUtils.ROWSTATE_DELETED),
		DBUtils.getDatabaseRowState(DBUtils.ROWSTATE_ACTIVE),
		DBUtils.getDatabaseRowState(DBUtils.ROWSTATE_ACTIVE),
		DBUtils.getDatabaseRowState(DBUtils.ROWSTATE_ACTIVE) };

	/**
	 * Refuses instantiation outside bean design time by throwing InstantiationException. All
	 * generators are static, so callers never need an instance.
	 */
	public GeneratorUtils() throws InstantiationException
	{
		if (Beans.isDesignTime())
		{
			return;
		} else
		{
			throw new InstantiationException("Do not use this constructor!");
		}
	}
	
	public static String[] getRandomFirstNames(int number, int percentage){
		// Threshold for filling a slot, truncated toward zero. Example: number 10 and percentage
		// 30 give limit 3.
		int limit = (int) ((double) number * percentage / 100d);
		
		String[] firstnames = new String[number];
		for (int i = 0; i < number; i++)
		{
			// nextInt(number) yields 0..number-1, so a slot is filled with probability
			// (limit+1)/number, capped at 1. With limit 3 of 10, values 0 to 3 pass, filling 40%.
			// Percentage 0 still fills 1 in number, and 100 fills every slot. When number is 0 the
			// loop never runs and an empty array comes back.
			if (new Random().nextInt(number) <= limit){
				// Fresh index per slot, so the same name can repeat across slots.
				firstnames[i] = GeneratorUtils.firstnames[new Random().nextInt(GeneratorUtils.firstnames.length)];
			}else{
				firstnames[i] = "";
			}
		}
		return firstnames;
	}

	public static String[] getRandomLastNames(int number, int percentage){
		int limit = (int) ((double) number * percentage / 100d);
	
		String[] lastnames = new String[number];
		for (int i = 0; i < number; i++)
		{
			// Same fill rule as getRandomFirstNames, with each selected slot drawn independently
			// from lastnames.
			if (new Random().nextInt(number) <= limit){
				lastnames[i] = GeneratorUtils.lastnames[new Random().nextInt(GeneratorUtils.lastnames.length)];
			}else{
				lastnames[i] = "";
			}
		}
		return lastnames;
	}
	
	public static String[] getRandomTitles(int number, int percentage){
		int limit = (int) ((double) number * percentage / 100d);
	
		String[] titles = new String[number];
		for (int i = 0; i < number; i++)
		{
			if (new Random().nextInt(number) <= limit){
				titles[i] = GeneratorUtils.titles[new Random().nextInt(GeneratorUtils.titles.length)];
			}else{
				titles[i] = "";
			}
		}
		return titles;
	}
	
	public static String[] getRandomOrganizations(int number, int percentage){
		int limit = (int) ((double) number * percentage / 100d);

		String[] organizations = new String[number];
		for (int i = 0; i < number; i++)
		{
			// Same fill rule, drawing from organizations.
			if (new Random().nextInt(number) <= limit){
				organizations[i] = GeneratorUtils.organizations[new Random().nextInt(GeneratorUtils.organizations.length)];
			}else{
				organizations[i] = "";
			}
		}
		return organizations;
	}

	public static String[] getRandomStreets(int number, int percentage){
		int limit = (int) ((double) number * percentage / 100d);

		String[] streets = new String[number];
		for (int i = 0; i < number; i++)
		{
			if (new Random().nextInt(number) <= limit){
				streets[i] = GeneratorUtils.streets[new Random().nextInt(GeneratorUtils.streets.length)];
			}else{
				streets[i] = "";
			}
		}
		return streets;
	}
	
	public static String[] getRandomPostalCodes(int number, int percentage){
		int limit = (int) ((double) number * percentage / 100d);

		String[] postalcodes = new String[number];
		for (int i = 0; i < number; i++)
		{
			if (new Random().nextInt(number) <= limit){
				postalcodes[i] = GeneratorUtils.postalcodes[new Random().nextInt(GeneratorUtils.postalcodes.length)];
				// nextInt(99999) yields 0 to 99998 without zero padding, so codes vary in length;
				// for example, "D-%NO%" with 42 becomes "D-42".
				int rand = new Random().nextInt(99999);
				// replaceAll treats its first argument as a regex. The parentheses only group the
				// literal text and do not change what matches.
				postalcodes[i] = postalcodes[i].replaceAll("(%NO%)", String.valueOf(rand));
			}else{
				postalcodes[i] = "";
			}
		}
		return postalcodes;
	}

	public static String[] getRandomTowns(int number, int percentage){
		int limit = (int) ((double) number * percentage / 100d);
	
		String[] towns = new String[number];
		for (int i = 0; i < number; i++)
		{
			if (new Random().nextInt(number) <= limit){
				towns[i] = GeneratorUtils.towns[new Random().nextInt(GeneratorUtils.towns.length)];
			}else{
				towns[i] = "";
			}
		}
		return towns;
	}
	
	public static String[] getRandomStates(int number, int percentage){
		int limit = (int) ((double) number * percentage / 100d);

		String[] states = new String[number];
		for (int i = 0; i < number; i++)
		{
			if (new Random().nextInt(number) <= limit){
				states[i] = GeneratorUtils.states[new Random().nextInt(GeneratorUtils.states.length)];
			}else{
				states[i] = "";
			}
		}
		return states;
	}

	/**
	 * Returns number rows of two strings each, with the country code at index 1 and its name for
	 * localeId at index 0. Unselected rows get "" in both cells.
	 */
	public static String[][] getRandomCountries(int number, LocaleId localeId, int percentage){
		int limit = (int) ((double) number * percentage / 100d);

		CountryNames cn = new CountryNames();
		Vector<String> countries = cn.getCountryCodes();

		String countries_LandCode[][] = new String[number][2];

		for (int i = 0; i < number; i++)
		{
			if (new Random().nextInt(number) <= limit){
				// If getCountryCodes returns an empty list, nextInt(0) throws
				// IllegalArgumentException as soon as a row is selected.
				int rand = new Random().nextInt(countries.size());
				countries_LandCode[i][1] = (String) countries.elementAt(rand);
				// get associated name
				countries_LandCode[i][0] = cn.getCountryName(countries_LandCode[i][1], localeId);
			}else{
				countries_LandCode[i][1] = "";
				countries_LandCode[i][0] = "";
			}
		}
		return countries_LandCode;
	}

	public static String[] getRandomLanguages(int number, int percentage, boolean isSpecialized){
		int limit = (int) ((double) number * percentage / 100d);

		LanguageRegistry lr = new LanguageRegistry();
		// Codes come from LanguageRegistry.listIso2Codes with isSpecialized passed through. An
		// empty list makes nextInt(0) throw as soon as a slot is selected.
		Vector<String> languages = lr.listIso2Codes(isSpecialized);

		String[] languageCodes = new String[number];
		for (int i = 0; i < number; i++)
		{
			if (new Random().nextInt(number) <= limit){
				languageCodes[i] = languages.elementAt(new Random().nextInt(languages.size()));
			}else{
				languageCodes[i] = "";
			}
		}
		return languageCodes;
	}

	public static String[] getRandomPhoneNumbers(int number, int percentage){
		int limit = (int) ((double) number * percentage / 100d);

		String[] phonenumbers = new String[number];
		for (int i = 0; i < number; i++)
		{
			if (new Random().nextInt(number) <= limit){
				phonenumbers[i] = GeneratorUtils.phonenumbers[new Random().nextInt(GeneratorUtils.phonenumbers.length)];
				int rand1 = new Random().nextInt(99999);
				// rand1 ranges 0..99998 and rand2 0..99999998. For example, "+49-%NO%" with 1234
				// and 5678901 becomes "+49-1234-5678901".
				int rand2 = new Random().nextInt(99999999);
				phonenumbers[i] = phonenumbers[i].replaceAll("(%NO%)", String.valueOf(rand1) + "-"
					+ String.valueOf(rand2));
			}else{
				phonenumbers[i] = "";
			}
		}
		return phonenumbers;
	}
	
	public static String[] getRandomEmails(int number, int percentage){
		int limit = (int) ((double) number * percentage / 100d);

		String[] emails = new String[number];
		for (int i = 0; i < number; i++)
		{
			if (new Random().nextInt(number) <= limit){
				// Local part and domain are drawn separately, so the address is a lowercased first
				// name from either list followed by any suffix.
				emails[i] = firstnames[new Random().nextInt(firstnames.length)].toLowerCase()
					+ GeneratorUtils.emails[new Random().nextInt(GeneratorUtils.emails.length)];
			}else{
				emails[i] = "";
			}
		}
		return emails;
	}

	public static String[] getRandomUserIDs(int number, int percentage){
		int limit = (int) ((double) number * percentage / 100d);

		String[] userids = new String[number];
		for (int i = 0; i < number; i++)
		{
			if (new Random().nextInt(number) <= limit){
				userids[i] = GeneratorUtils.userids[new Random().nextInt(GeneratorUtils.userids.length)];
			}else{
				userids[i] = "";
			}
		}
		return userids;
	}

	public static String[] getRandomComments(int number, int percentage){
		int limit = (int) ((double) number * percentage / 100d);

		String[] comments = new String[number];
		for (int i = 0; i < number; i++)
		{
			if (new Random().nextInt(number) <= limit){
				comments[i] = GeneratorUtils.comments[new Random().nextInt(GeneratorUtils.comments.length)];
			}else{
				comments[i] = "";
			}
		}
		return comments;
	}

	public static String[] getRandomCategories(int number, int percentage){
		int limit = (int) ((double) number * percentage / 100d);

		String[] categories = new String[number];
		for (int i = 0; i < number; i++)
		{
			if (new Random().nextInt(number) <= limit){
				categories[i] = GeneratorUtils.categories[new Random().nextInt(GeneratorUtils.categories.length)];
			}else{
				categories[i] = "";
			}
		}
		return categories;
	}
	
	/**
	 * True only when the name is in firstnamesM. isFemale does the same check against firstnamesF.
	 */
	public static boolean isMale(String firstname){
		return Utils.arrayContains(firstname, firstnamesM);
	}
	
	public static boolean isFemale(String firstname){
		return Utils.arrayContains(firstname, firstnamesF);
	}

	public static String[] getRandomURLs(int number, int percentage){
		int limit = (int) ((double) number * percentage / 100d);

		String[] urls = new String[number];
		for (int i = 0; i < number; i++)
		{
			if (new Random().nextInt(number) <= limit){
				urls[i] = GeneratorUtils.urls[new Random().nextInt(GeneratorUtils.urls.length)];
			}else{
				urls[i] = "";
			}
		}
		return urls;
	}
	
	public static String[] getRandomPositions(int number, int percentage){
		int limit = (int) ((double) number * percentage / 100d);

		String[] positions = new String[number];
		for (int i = 0; i < number; i++)
		{
			if (new Random().nextInt(number) <= limit){
				positions[i] = GeneratorUtils.positions[new Random().nextInt(GeneratorUtils.positions.length)];
			}else{
				positions[i] = "";
			}
		}
		return positions;
	}
	
	public static String[] getRandomRowStates(int number, int percentage){
		int limit = (int) ((double) number * percentage / 100d);

		String[] rowstates = new String[number];
		for (int i = 0; i < number; i++)
		{
			if (new Random().nextInt(number) <= limit){
				// Picks from the weighted rowstates pool, so most filled slots get the active
				// state.
				rowstates[i] = GeneratorUtils.rowstates[new Random().nextInt(GeneratorUtils.rowstates.length)];
			}else{
				rowstates[i] = "";
			}
		}
		return rowstates;
	}
	
	/**
	 * Returns number dates lying between beginDate and endDate, or null. A slot is non-null only
	 * when its random offset falls within the first percentage of the span, so percentage limits
	 * both how many slots are filled and how far into the span their dates can lie.
	 */
	public static Date[] getRandomDates(int number, Date beginDate, Date endDate, int percentage)
	{
		// The span is counted in whole seconds as an int. When number is above 0, nextInt(time)
		// needs time > 0, so endDate must be at least one second after beginDate or an
		// IllegalArgumentException is thrown.
		int time = (int) ((endDate.getTime() / 1000d) - (beginDate.getTime() / 1000d));
		// Example: a 100-second span at 50 percent gives limit 50.
		int limit = (int) ((double) time * percentage / 100d);

		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(beginDate.getTime());
		cal = new GregorianCalendar();
		cal.setTimeInMillis(endDate.getTime());
		Date[] newDate = new Date[number];
		for (int i = 0; i < number; i++)
		{
			int randomTimeFactor = new Random().nextInt(time);
			// With limit 50 of 100, offsets 0 to 50 pass, giving 51 non-null slots in 100, each
			// dated within the first 50 seconds after beginDate.
			if (randomTimeFactor <= limit){
				// The long literal 1000l makes the multiplication long arithmetic before it is
				// added to the millisecond timestamp.
				newDate[i] = new Date(beginDate.getTime() + (randomTimeFactor * 1000l));
				
			}else{
				newDate[i] = null;
			}
		}
		return newDate;
	}
}
