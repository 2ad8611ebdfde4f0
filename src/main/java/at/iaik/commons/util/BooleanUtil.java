package at.iaik.commons.util;

import at.iaik.commons.metadata.CommonsIAIK;

import org.apache.log4j.Logger;

/**
 * Utility class for handling boolean concerns.
 * 
 * Currently supports interpreting a {@link String} as a {@code boolean}
 * value. This can be useful when reading strings from properties/configuration
 * files.
 */
public final class BooleanUtil {
    /**
     * Logger for BooleanUtil.
     */
    private static final Logger LOG = Logger.getLogger(BooleanUtil.class);

    static {
        // Runs once, when the class is first initialised, before any of the methods below are
        // used.
        CommonsIAIK.showLibraryInfo();
    }

    /**
     * Only static members exist, so no instance is ever needed.
     */
    private BooleanUtil() {
        // prevent instances
    }

    /**
     * All strings considered to mean {@code TRUE}.
     */
    public static final String TRUE_VALUES[] = new String[] { "true", "yes", "on", "enabled", "positive" };

    /**
     * All strings considered to mean {@code FALSE}.
     */
    public static final String FALSE_VALUES[] = new String[] { "false", "no", "off", "disabled", "negative" };

    /**
     * @param str
     *            the string to check whether is means a {@code boolean TRUE}
     *            value.
     * @return {@code true} iff the provided string ({@code str}) means
     *         {@code TRUE}.
     */
    public static boolean meansTrue(final String str) {
        // The answer depends on the current contents of TRUE_VALUES, which is public and whose
        // elements can be changed at run time.
        return MiscUtil.inIgnoreCase(str, TRUE_VALUES);
    }

    /**
     * @param str
     *            the string to check whether is does {@code not} mean a
     *            {@code boolean TRUE} value.
     * @return {@code true} iff the provided string ({@code str}) does
     *         {@code not} mean {@code TRUE}.
     */
    public static boolean meansNotTrue(final String str) {
        // This is not the same as meansFalse: for "maybe", meansNotTrue is true but meansFalse is
        // false.
        return !meansTrue(str);
    }

    /**
     * @param str
     *            the string to check whether is means a {@code boolean FALSE}
     *            value.
     * @return {@code true} iff the provided string ({@code str}) means
     *         {@code FALSE}.
     */
    public static boolean meansFalse(final String str) {
        return MiscUtil.inIgnoreCase(str, FALSE_VALUES);
    }

    /**
     * @param str
     *            the string to check whether is does {@code not} mean a
     *            {@code boolean FALSE} value.
     * @return {@code true} iff the provided string ({@code str}) does
     *         {@code not} mean {@code FALSE}.
     */
    public static boolean meansNotFalse(final String str) {
        // This is not the same as meansTrue: for "maybe", meansNotFalse is true but meansTrue is
        // false.
        return !meansFalse(str);
    }

    /**
     * @param str
     *            the string to check whether is means a {@code boolean TRUE} or
     *            {@code FALSE} value.
     * @return {@code true} iff the provided string ({@code str}) means
     *         {@code TRUE} or {@code FALSE}.
     */
    public static boolean meansTrueOrFalse(final String str) {
        // No word appears in both arrays, so with the shown values at most one of the two calls
        // can match.
        return meansTrue(str) || meansFalse(str);
    }

    /**
     * Semantically correct way on how to detect when a string means neither
     * {@code TRUE} nor {@code FALSE}. {@link #meansNeitherTrueNorfalse(String)}
     * should not be used.
     * 
     * @param str
     *            the string to check whether is means a {@code boolean TRUE} or
     *            {@code FALSE} value.
     * @return {@code true} iff the provided string ({@code str}) means neither
     *         {@code TRUE} nor {@code FALSE}.
     */
    public static boolean meansNeitherTrueNorFalse(final String str) {
        // This is the negation of meansTrueOrFalse, so it gives the same answer for any input,
        // including null.
        return !meansTrueOrFalse(str);
    }

    /**
     * Way on how to detect when a string means neither {@code TRUE}
     * nor {@code FALSE}. Note that the method name contains an error. Please
     * rather use {@link #meansNeitherTrueNorFalse(String)}.
     * 
     * @param str
     *            the string to check whether is means a {@code boolean TRUE} or
     *            {@code FALSE} value.
     * @return {@code true} iff the provided string ({@code str}) means neither
     *         {@code TRUE} nor {@code FALSE}.
     */
    public static boolean meansNeitherTrueNorfalse(final String str) {
        // This delegates, so both spellings always give the same result.
        return meansNeitherTrueNorFalse(str);
    }
}
