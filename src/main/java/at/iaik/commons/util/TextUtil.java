package at.iaik.commons.util;

import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.apache.log4j.Logger;

/**
 * Utility class for text processing.
 */
public final class TextUtil {

	/**
	 * Logger.
	 */
	private static final Logger LOG = Logger.getLogger(TextUtil.class);

	/**
	 * Hide Constructor.
	 */
	private TextUtil() {
	}

	/**
	 * Quote the given objects representation with quotes (").
	 * 
	 * @param <T>
	 *            Type parameter
	 * @param values
	 *            The objects to stringify.
	 * @return The concatenated string representaion.
	 */
	public static <T> String q(T... values) {
		return MiscUtil.toString(", ", "\"", values);
	}

	/**
	 * Normalize input text by removing all line breaks, tabs, etc. Also reduce
	 * multiple spaces. Returns null for null inputs.
	 * 
	 * @param text
	 *            the input text.
	 * @return the normalized text.
	 */
	public static String normalizeText(String text) {
		if (text == null) {
			return null;
		} else {
			return text.replaceAll("[\\t\\n\\x0B\\f\\r]", "").replaceAll(
					"( ){2,}", " ").trim();
		}
	}

	/**
	 * Normalize text for displaying purposes and convert literal "\n"
	 * sequences to real newlines.
	 * 
	 * @param text
	 *            the input text.
	 * @return the normalized but layouted text.
	 */
	public static String prepareMessageText(String text) {
		if (text == null) {
			return null;
		} else {
			return normalizeText(text).replaceAll("\\\\n", "\n").trim();
		}
	}

	/**
	 * This method substitutes the system and / or environment properties in the
	 * given String.
	 * 
	 * @param string
	 *            input string.
	 * @return modified string with the system and environment properties, or
	 *         the original string.
	 */
	public static String substituteSystemOrEnvironmentProperties(String string) {
		return MiscUtil.substituteSysProps(string);
	}

	/**
	 * This method takes two Strings, one string which has a given length, and
	 * one text of arbitrary length. Text is centered inside the string output
	 * returned by the method. If <code>text</code> exceeds outputLength it's
	 * returned as is, no space fill characters are added.
	 * 
	 * 
	 * <pre>
	 * For example:
	 * alignTextCenter(&quot;iaik&quot;, 10) = &quot;   iaik   &quot;
	 * alignTextCenter(&quot;iaik&quot;, 2) = &quot;iaik&quot;
	 * </pre>
	 * 
	 * @param text
	 *            the input text string.
	 * @param outputLength
	 *            the desired output lenght
	 * @return the input String jusified center surrounded by space-filled
	 *         chars...
	 */
	public static String alignTextCenter(String text, int outputLength) {

		// can actually justify
		if (text.length() < outputLength) {
			int intervall = outputLength - text.length();
			int appendFront = intervall / 2;
			int appendEnd = intervall - appendFront;
			StringBuffer buffer = new StringBuffer(fillString(' ', appendFront));
			buffer.append(text);
			buffer.append(fillString(' ', appendEnd));
			return buffer.toString();
		} else {
			// text does not need justification!
			return text;
		}
	}

	/**
	 * This method takes two Strings, one string which has a given length, and
	 * one text of arbitrary length. Text is left aligned inside the string
	 * output returned by the method. If <code>text</code> exceeds outputLength
	 * it's returned as is, no space fill characters are added.
	 * 
	 * 
	 * <pre>
	 * For example:
	 * alignTextLeft(&quot;iaik&quot;, 10) = &quot;iaik      &quot;
	 * alignTextLeft(&quot;iaik&quot;, 2) = &quot;iaik&quot;
	 * </pre>
	 * 
	 * @param text
	 *            the input text string.
	 * @param outputLength
	 *            the desired output lenght
	 * @return the input String jusified left surrounded by space-filled chars.
	 */
	public static String alignTextLeft(String text, int outputLength) {
		return StringUtils.rightPad(text, outputLength);
	}

	/**
	 * This method takes two Strings, one string which has a given length, and
	 * one text of arbitrary length. Text is right aligned inside the string
	 * output returned by the method. If <code>text</code> exceeds outputLength
	 * it's returned as is, no space fill characters are added.
	 * 
	 * 
	 * <pre>
	 * For example:
	 * alignTextRight(&quot;iaik&quot;, 10) = &quot;      iaik&quot;
	 * alignTextRight(&quot;iaik&quot;, 2) = &quot;iaik&quot;
	 * </pre>
	 * 
	 * @param text
	 *            the input text string.
	 * @param outputLength
	 *            the desired output lenght
	 * @return the input String jusified right surrounded by spaced-filled
	 *         chars...
	 */
	public static String alignTextRight(String text, int outputLength) {
		return StringUtils.leftPad(text, outputLength);
	}

	/**
	 * Creates a string of the given length filled with the given char.
	 * 
	 * @param ch
	 *            the char.
	 * @param length
	 *            the length of the string.
	 * @return the filled string or the empty string, if length is 0.
	 */
	public static String fillString(char ch, int length) {
		char[] ca = new char[length];
		Arrays.fill(ca, ch);
		return new String(ca);
	}

	/**
	 * Generate a random string of the given length with the given character
	 * pool.
	 * 
	 * @param charPool
	 *            Used character pool.
	 * @param length
	 *            The amount of characters to use.
	 * @return The generated string
	 */
	public static String generateRandomString(String charPool, int length) {

		final String DEFAULT_POOL = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

		if (length < 1) {
			throw new IllegalArgumentException("Length must be greate than 0.");
		}

		if (MiscUtil.isEmpty(charPool)) {
			charPool = DEFAULT_POOL;
		}

		StringBuffer buffer = new StringBuffer();
		Random random = new Random();

		int cpLength = charPool.length();

		for (int i = 0; i < length; i++) {
			buffer.append(charPool.charAt(random.nextInt(cpLength)));
		}

		return buffer.toString();

	}

	/**
	 * Generate a random string of the given length with default character pool.
	 * 
	 * @param length
	 *            The amount of characters to use.
	 * @return The generated String.
	 */
	public static String generateRandomString(int length) {
		return generateRandomString(null, length);
	}

	/**
	 * 
	 * Replaces special characters with ANSI/ASCII representation.
	 * Supports German characters like ä, ö, ü, ß; accented and circumflexed
	 * vowels; ã, õ, ç, ñ, å, ø and Þ.
	 * 
	 * @param value
	 *            string containing special characters.
	 * @return string containing replaced characters.
	 */
	public static String replaceSpecialCharacters(String value) {

		if (MiscUtil.isEmpty(value)) {
			return value;
		}

		// Umlauts, sharp s and accented vowels
		value = value.replaceAll("Á", "A");
		value = value.replaceAll("á", "a");
		value = value.replaceAll("À", "A");
		value = value.replaceAll("à", "a");
		value = value.replaceAll("Ä", "Ae");
		value = value.replaceAll("ä", "ae");
		value = value.replaceAll("É", "E");
		value = value.replaceAll("é", "e");
		value = value.replaceAll("È", "E");
		value = value.replaceAll("è", "e");
		value = value.replaceAll("Ó", "O");
		value = value.replaceAll("ó", "o");
		value = value.replaceAll("Ò", "O");
		value = value.replaceAll("ò", "o");
		value = value.replaceAll("Ö", "Oe");
		value = value.replaceAll("ö", "oe");
		value = value.replaceAll("ß", "ss");
		value = value.replaceAll("Ú", "U");
		value = value.replaceAll("ú", "u");
		value = value.replaceAll("Ù", "U");
		value = value.replaceAll("ù", "u");
		value = value.replaceAll("Ü", "Ue");
		value = value.replaceAll("ü", "ue");

		// Circumflexed and further accented vowels
		value = value.replaceAll("â", "a");
		value = value.replaceAll("ê", "e");
		value = value.replaceAll("û", "u");
		value = value.replaceAll("ô", "o");
		value = value.replaceAll("î", "i");
		value = value.replaceAll("Â", "A");
		value = value.replaceAll("Ê", "E");
		value = value.replaceAll("Î", "I");
		value = value.replaceAll("Ô", "O");
		value = value.replaceAll("Û", "U");
		value = value.replaceAll("í", "i");
		value = value.replaceAll("ì", "i");
		value = value.replaceAll("Í", "I");
		value = value.replaceAll("Ì", "I");

		// Nordic
		value = value.replaceAll("ø", "o");
		value = value.replaceAll("å", "a");
		value = value.replaceAll("õ", "o");
		value = value.replaceAll("Þ", "p");
		value = value.replaceAll("Ø", "O");

		// Spanish
		value = value.replaceAll("ñ", "n");

		// French
		value = value.replaceAll("ç", "c");

		// Portuguese
		value = value.replaceAll("ã", "a");

		return value;

	}

	/**
	 * Helper method to generate formated Strings for names of persons. Method
	 * solves many cases and formates the String correctly.
	 * 
	 * @param affix
	 *            value of the affix name
	 * @param firstName
	 *            value of the firstname
	 * @param lastName
	 *            value of the lastname
	 * @param dateOfBirth
	 *            value of the DateOfBirth
	 * @return the formated String
	 * @see #formatName(String, String, String, Date, FastDateFormat)
	 */
	public static String formatName(String affix, String firstName,
			String lastName, Date dateOfBirth) {
		return formatName(affix, firstName, lastName, dateOfBirth, null);
	}
	/* possible variations/combinations:
	 * affix
	 * affix firstname
	 * affix firstname lastname
	 * firstname
	 * firstname lastname
	 * lastname
	 * affix (birthdate)
	 * affix firstname (birthdate)
	 * affix firstname lastname (birthdate)
	 * firstname (birthdate)
	 * firstname lastname (birthdate)
	 * lastname (birthdate)
	 * birthdate
	 * 
	 */
	/**
	 * Method to generate formated Strings for names of persons. Method
	 * handles cases if values are empty or null and formats the String correctly.
	 * 
	 * @param affix
	 *            value of the affix name
	 * @param firstName
	 *            value of the firstname
	 * @param lastName
	 *            value of the lastname
	 * @param dateOfBirth
	 *            value of the DateOfBirth
	 * @param dateFormat
	 * 			  The custom format for the dateOfBirth. If set to null 
	 * 			  ISO_DATE_FORMAT will be used
	 * @return the formated String
	 * @see DateFormatUtils
	 */
	public static String formatName(String affix, String firstName,
			String lastName, Date dateOfBirth, FastDateFormat dateFormat) {
		
		StringBuffer buf = new StringBuffer();
		
		if (MiscUtil.isNotEmpty(affix)) {
			buf.append(affix);
		}
		if (MiscUtil.isNotEmpty(firstName)) {
			if (buf.length() > 0) {
				buf.append(" ");
			}
			buf.append(firstName);
		}
		if (MiscUtil.isNotEmpty(lastName)) {
			if (buf.length() > 0) {
				buf.append(" ");
			}
			buf.append(lastName);
		}
		if (dateOfBirth != null) {
			if (buf.length() > 0) {
				buf.append(" (");
			}
			buf.append(dateFormat != null ? dateFormat.format(dateOfBirth) : DateFormatUtils.ISO_DATE_FORMAT.format(dateOfBirth));
			
			// only write ")" if there is an affix, first or last name; a lone birthdate gets no parentheses
			if (MiscUtil.isAnyNotEmpty(affix, firstName, lastName)) {
				buf.append(")");
			}
		}
		return buf.toString();
	}
	
	
	/**
	 * Formats a name according in a similar way than formatName but without date of birth.
	 * @param affix the affix name
	 * @param firstName the first name
	 * @param lastName the last name
	 * @return See {@link #formatName(String, String, String, Date)}.
	 */
	public static String formatName(String affix, String firstName,
			String lastName) {
		return formatName(affix, firstName, lastName, null);
	}
	
	/**
	 * Formats a corporate body name. This name consists of the full name and optionally the corporate id.
	 * @param corporateName The full name.
	 * @param corporateId The corporate id.
	 * @return The formatted name.
	 */
	public static String formatCorporateBody(String corporateName, String corporateId) {
		return formatCorporateBody(corporateName, corporateId, null);
	}
	
	/**
	 * Formats a corporate body name. This name consists of the full name and optionally the corporate id.
	 * @param corporateName The full name.
	 * @param corporateId The corporate id.
	 * @param corporateIdType The type of the corporate id.
	 * @return The formatted name.
	 */
	public static String formatCorporateBody(String corporateName, String corporateId, String corporateIdType) {
		StringBuffer allNames = new StringBuffer();
		if (MiscUtil.isNotEmpty(corporateName)) {
			allNames.append(corporateName);
		}
		boolean containsCorporateId =  (MiscUtil.isEmpty(corporateIdType) ||
				"urn:publicid:gv.at:baseid+XFN".equals(corporateIdType) ) &&
				MiscUtil.isNotEmpty(corporateId);
		if (containsCorporateId) {
			if (allNames.length() > 0) {
				allNames.append(" (").append(corporateId).append(")");
			} else {
				allNames.append(corporateId);
			}
		}
		return allNames.toString();
	}
	
}
