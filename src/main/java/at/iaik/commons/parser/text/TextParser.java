package at.iaik.commons.parser.text;

import at.iaik.commons.parser.ParserException;
import at.iaik.commons.util.MiscUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;

/**
 * Parser for plain texts.
 * 
 * The following syntax is supported:
 * 
 * "${name}" where "name" refers to an identifier.
 * 
 * 
 * Example for direct usage:
 * 
 * TextParser tp = new TextParser("host.example?value1=${value1}&...");
 * 
 * Properties p = tp.parse(candidate);
 * 
 * String value1 = p.getProperty("value1");
 * 
 */
public class TextParser {

	/* The pattern to parse. */
	private String pattern;

	/* Default identifier start. */
	public static final String DEFAULT_PREFIX = "${";

	/* Default identifier end. */
	public static final String DEFAULT_SUFFIX = "}";

	/* Default value of ignoreCase. */
	private static final boolean DEFAULT_IGNORE_CASE = true;

	/* The identifier start. */
	private String prefix;

	/* The identifier end. */
	private String suffix;

	/* Stores the parsed elements (identifiers). */
	private ArrayList<TextParserElement> idList;

	/* Controls the case (in-)sensitivity of the text parser. */
	private boolean ignoreCase;

	private final Logger log = Logger.getLogger(TextParser.class);

	/**
	 * Creates a new TextParser and checks the pattern.
	 * 
	 * @param pattern
	 *            The pattern to parse.
	 * @param prefix
	 *            The identifier start.
	 * @param suffix
	 *            The identifier end.
	 * @param ignoreCase
	 *            If ignoreCase == true, then the prefixes of candidates are
	 *            matched in a case insensitive manner.
	 * @throws ParserException
	 *             if the pattern is not valid.
	 * @throws IllegalArgumentException
	 *             if any parameter is null.
	 */
	public TextParser(String pattern, String prefix, String suffix,
			boolean ignoreCase) throws ParserException {
		MiscUtil.assertNotNull(pattern, "pattern");
		MiscUtil.assertNotNull(prefix, "prefix");
		MiscUtil.assertNotNull(suffix, "suffix");
		this.prefix = prefix;
		this.suffix = suffix;
		this.idList = new ArrayList<TextParserElement>();
		this.pattern = pattern;
		this.ignoreCase = ignoreCase;
		// prefix, suffix and idList are assigned first because parsePattern reads them. A
		// ParserException thrown here means no instance is created.
		parsePattern(pattern);
	}

	/**
	 * Same as
	 * 
	 * TextParser(pattern, TextParser.DEFAULT_PREFIX,
	 * TextParser.DEFAULT_SUFFIX, true);
	 * 
	 * @param pattern
	 *            The pattern to parse.
	 * @throws ParserException
	 *             if the pattern is not valid.
	 * @throws IllegalArgumentException
	 *             if any parameter is null.
	 */
	public TextParser(String pattern) throws ParserException {
		this(pattern, DEFAULT_PREFIX, DEFAULT_SUFFIX, DEFAULT_IGNORE_CASE);
	}

	/**
	 * Parses the given pattern.
	 * 
	 * @param pattern
	 *            the pattern
	 * @throws ParserException
	 *             if the pattern is not valid.
	 * @throws IllegalArgumentException
	 *             if the parameter is null.
	 */
	private void parsePattern(String pattern) throws ParserException {
		MiscUtil.assertNotNull(pattern, "Pattern");
		int currentIndex = 0;
		log.debug("Parsing pattern \"" + pattern + "\".");
		// Each identifier becomes an element. Its prefix is the literal text since the previous
		// identifier's end, and its suffix is the text up to the next prefix. For "a=${x}&b=${y}"
		// this gives x with prefix "a=" and suffix "&b=", then y with prefix "&b=" and suffix "".
		// An element's suffix therefore equals the next element's prefix, which parse relies on.
		int lastStartIndex = 0;
		while ((currentIndex = pattern.indexOf(prefix, currentIndex)) != -1) {
			log.trace("Current index: " + currentIndex);
			int idStartIndex = currentIndex + prefix.length();
			log.trace("Start of identifier: " + idStartIndex);
			int idEndIndex = pattern.indexOf(suffix, idStartIndex);
			log.trace("End of identifier: " + idEndIndex);
			if (idEndIndex == -1) {
				throw new ParserException("End of identifier (\"" + suffix
						+ "\") missing.");
			}
			// The suffix after this identifier's end is looked up to catch a stray end marker,
			// e.g. "${a}}".
			int nextIdEndIndex = pattern
					.indexOf(suffix, (idEndIndex + suffix.length()));
			log.trace("Next end of identifier: " + nextIdEndIndex);
			// Searching from idStartIndex rather than idEndIndex finds a prefix nested inside the
			// identifier, e.g. "${a${b}", which is rejected below.
			int nextIdStartIndex = pattern.indexOf(prefix, idStartIndex);
			log.trace("Next start of identifier: " + nextIdStartIndex);
			if (nextIdStartIndex == -1) {
				if (nextIdEndIndex != -1) {
					throw new ParserException("End of identifier (\"" + suffix
							+ "\") without appropriate start of identifier (\""
							+ prefix + "\") found.");
				}
			} else {
				if (nextIdStartIndex < idEndIndex) {
					throw new ParserException(
							"Unexpected start of identifier (\"" + prefix
									+ "\") detected.");
				}
			}
			// Here a next prefix exists, since the case without one was handled above. A suffix
			// before that prefix has no matching start, e.g. "${a}x}${b}".
			if (nextIdEndIndex != -1) {
				if (nextIdEndIndex < nextIdStartIndex) {
					throw new ParserException("End of identifier (\"" + suffix
							+ "\") without appropriate start of identifier (\""
							+ prefix + "\") found.");
				}
			}
			String identifier = pattern.substring(idStartIndex, idEndIndex);
			String beforeIdentifier = pattern.substring(lastStartIndex,
					currentIndex);
			// Runs to the next prefix, or to the end of the pattern after the last identifier.
			String afterIdentifier = pattern
					.substring(
							(idEndIndex + suffix.length()),
							((nextIdStartIndex != -1) ? nextIdStartIndex
									: pattern.length()));
			// The next prefix search resumes at this identifier's end marker. The next element's
			// prefix text starts right after it.
			currentIndex = idEndIndex;
			lastStartIndex = idEndIndex + suffix.length();
			// These index updates come before the empty-identifier skip. Continuing without them
			// would find the same prefix again and loop forever. The text of an empty "${}" ends
			// up in no element.
			if (idStartIndex == idEndIndex) {
				log.warn("Ignoring empty identifier (\"" + prefix + suffix
						+ "\").");
				continue;
			}
			log.debug("Identifier \"" + identifier + "\" (before \""
					+ beforeIdentifier + "\", after \"" + afterIdentifier
					+ "\"" + ").");
			TextParserElement element = new TextParserElement();
			element.setName(identifier);
			element.setPrefix(beforeIdentifier);
			element.setSuffix(afterIdentifier);
			idList.add(element);
		}
		// check for duplicate identifiers and adjacent identifiers
		HashSet<String> identifers = new HashSet<String>();
		// Identifiers must be unique because they become Properties keys. Every element except the
		// last needs a non-empty suffix: parse takes all remaining text when the suffix is empty,
		// so with "${a}${b}" b could never be filled.
		for (Iterator<TextParserElement> it = idList.iterator(); it.hasNext();) {
			TextParserElement el = it.next();
			if (!identifers.add(el.getName())) {
				throw new ParserException("The identifer \"" + el.getName()
						+ "\" has been declared multiple times.");
			}
			if (it.hasNext() && MiscUtil.isEmpty(el.getSuffix())) {
				throw new ParserException(prefix + el.getName() + suffix
						+ " must be followed by at least one "
						+ "character that is not an identifier.");
			}
		}
	}

	/**
	 * Getter for prefix.
	 * 
	 * @return The prefix.
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * Getter for suffix.
	 * 
	 * @return The suffix.
	 */
	public String getSuffix() {
		return suffix;
	}

	/**
	 * Getter for ignoreCase.
	 * 
	 * @return The ignoreCase flag.
	 */
	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	/**
	 * Getter for pattern.
	 * 
	 * @return The pattern.
	 */
	public String getPattern() {
		return pattern;
	}

	/**
	 * Helper method if only single tokenization deals with candidates.
	 * 
	 * @param pattern
	 *            The pattern.
	 * @param candidate
	 *            The candidate.
	 * @return The parsed candidate.
	 * @throws ParserException
	 *             if the pattern is not valid.
	 */
	public static Properties parse(String pattern, String candidate)
			throws ParserException {
		// The pattern is built and validated on every call. Keep a TextParser instance to parse
		// several candidates against one pattern.
		return new TextParser(pattern).parse(candidate);
	}

	/**
	 * Parses the candidate and returns result.
	 * 
	 * @return The parse result.
	 * @param candidate
	 *            The candidate.
	 */
	public Properties parse(String candidate) {
		MiscUtil.assertNotNull(candidate, "Candidate");
		// Elements are matched in pattern order against a buffer that shrinks as values are taken.
		// For pattern "a=${x}&b=${y}" and candidate "a=1&b=2", x matches prefix "a=" with value
		// "1" and the buffer becomes "&b=2". Then y matches prefix "&b=" and takes the rest, "2".
		Properties result = new Properties();
		Iterator<TextParserElement> it = idList.iterator();
		StringBuffer buffer = new StringBuffer(candidate);
		log.debug("Parsing \"" + candidate + "\" (ignoreCase = " + ignoreCase
				+ ").");
		while (it.hasNext()) {
			TextParserElement element = it.next();
			log.trace("Processing " + element + ".");
			String current = buffer.toString();
			log.trace("Remaining buffer: \"" + current + "\".");
			log.trace("Looking for prefix \"" + element.getPrefix() + "\".");
			boolean startsWith;
			// ignoreCase affects only this prefix test. The suffix search below is always
			// case-sensitive.
			if (ignoreCase) {
				startsWith = StringUtils.startsWithIgnoreCase(current,
						element.getPrefix());
			} else {
				startsWith = StringUtils.startsWith(current,
						element.getPrefix());
			}
			// An element whose prefix does not match yields no result. Identifiers not found are
			// simply absent from the returned Properties.
			if (startsWith) {
				/* prefix found */
				log.trace("Prefix \"" + element.getPrefix() + "\" found.");
				String resultPart;
				if (MiscUtil.isNotEmpty(element.getSuffix())) {
					log.trace("Looking for suffix \"" + element.getSuffix()
							+ "\".");
					// The search starts after the prefix, so suffix text inside the prefix is not
					// taken. The value is empty when the suffix follows the prefix at once.
					int end = current.indexOf(element.getSuffix(),
							element.getPrefix().length());
					if (end != -1) {
						log.trace("Suffix \"" + element.getSuffix()
								+ "\" found.");
						resultPart = current.substring(element.getPrefix()
								.length(), end);
					} else {
						log.trace("Suffix \"" + element.getSuffix()
								+ "\" not found. No result.");
						// No value is stored and the buffer is left as it is, so the next element
						// is tested against the same text.
						resultPart = null;
					}
				} else {
					log.trace("No further suffix, take remaining text.");
					resultPart = current.substring(element.getPrefix().length());
				}
				if (resultPart != null) {
					/* handle result */
					log.trace("Single result: \"" + element.getName()
							+ "\" -> \"" + resultPart + "\".");
					result.put(element.getName(), resultPart);
					// Only prefix and value are removed. The suffix stays in the buffer because it
					// is the next element's prefix.
					buffer.delete(0, element.getPrefix().length()
							+ resultPart.length());
				}
			} else {
				/* startsWith was false */
				log.trace("Prefix \"" + element.getPrefix() + "\" NOT found.");
			}
		}
		return result;
	}

	public String toString() {
		return new ToStringBuilder(this).append("pattern", pattern).append(
				"prefix", prefix).append("suffix", suffix).append("ignoreCase",
				ignoreCase).toString();
	}

	/**
	 * Represents a parsed identifier.
	 */
	private class TextParserElement {

		/* The text preceding the identifier. */
		private String prefix;

		/* The text following the identifier. */
		private String suffix;

		/* The identifier name. */
		private String name;

		/**
		 * Getter for prefix.
		 * 
		 * @return The prefix.
		 */
		public String getPrefix() {
			return prefix;
		}

		/**
		 * Setter for prefix.
		 * 
		 * @param prefix
		 *            The prefix to set.
		 */
		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}

		/**
		 * Getter for suffix.
		 * 
		 * @return The suffix.
		 */
		public String getSuffix() {
			return suffix;
		}

		/**
		 * Setter for suffix.
		 * 
		 * @param suffix
		 *            The suffix to set.
		 */
		public void setSuffix(String suffix) {
			this.suffix = suffix;
		}

		/**
		 * Getter for name.
		 * 
		 * @return The name.
		 */
		public String getName() {
			return name;
		}

		/**
		 * Setter for name.
		 * 
		 * @param name
		 *            The name to set.
		 */
		public void setName(String name) {
			this.name = name;
		}

		public String toString() {
			return new ToStringBuilder(this).append("name", name).append(
					"prefix", prefix).append("suffix", suffix).toString();
		}
	}
}
