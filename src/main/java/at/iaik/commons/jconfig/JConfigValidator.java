package at.iaik.commons.jconfig;

import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.MiscUtil;

import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jconfig.Configuration;

/**
 * Utility Class for validating a JConfiguration.
 */
public abstract class JConfigValidator {

  private Configuration jconfig;

  private Logger log = Logger.getLogger(this.getClass());

  private Level maxSeverity;

  private String[] categoryNames;

  private String lastCategory;

  private Level lastSeverity;

  static {
    // Runs once, when the class is first loaded, not once per instance.
    System.err.println("Warning! You are using a deprecated version of JConfigValidator. " +
                      "Do not mix it up with the new implementation JConfigDefaultValidator.");
  }

  /**
   * Constructor.
   * @param jc the JConfiguration which should be validated.
   * @throws NullPointerException if the configuration is null.
   */
  public JConfigValidator(Configuration jc) {
    super();
    if (jc == null) {
      throw new NullPointerException("JConfiguration must not be null.");
    }
    this.jconfig = jc;
    // Starts at DEBUG, so getMaxSeverity returns DEBUG when every check passed. Passing checks log
    // at debug and never raise it.
    this.maxSeverity = Level.DEBUG;
    this.categoryNames = this.jconfig.getCategoryNames();
    // Null until assertCategory is called. The overloads without a category name pass this on, so
    // calling them first makes checkParams throw NullPointerException.
    this.lastCategory = null;
    // Default severity for the overloads that take neither a category nor a severity, until
    // assertCategory sets another.
    this.lastSeverity = Level.DEBUG;
    // The names are captured once and sorted because assertCategory uses binarySearch, which needs
    // sorted input. Categories added to the configuration after construction are not seen.
    Arrays.sort(this.categoryNames);
  }

  /**
   * Only ever raises the level, never lowers it. For example, WARN followed by ERROR leaves ERROR,
   * and ERROR followed by WARN still leaves ERROR.
   */
  private void updateMaxSeverity(Level severity) {
    if (severity.isGreaterOrEqual(this.maxSeverity)) {
      this.maxSeverity = severity;
    }
  }

  /**
   * @return returns the maximum Severity level violated during validation.
   */
  public Level getMaxSeverity() {
    // The highest level passed to any failed check so far, or DEBUG if none failed.
    return this.maxSeverity;
  }

  /**
   * Checks, whether a jconfig was created, which hints that it was not loaded from the config file
   * or resource.
   * @param severity the severity with which it should be reported, if the configuration
   * was (probably) not loaded from file or resource.
   * @param description the description that is used in the log-message
   */
  public void assertConfigurationWasLoaded(Level severity, String description) {
    if (this.jconfig == null) {
      throw new NullPointerException("JConfiguration has to be set.");
    }
    // A created (isNew) configuration counts as a failure at the given severity.
    if (this.jconfig.isNew()) {
      this.log.log(severity, "Configuration was newly created instead of being loaded."
           + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
      this.updateMaxSeverity(severity);
    } else {
      this.log.debug("Configuration was successfully loaded and not newly created.");
    }
  }

  /**
   * Checks, whether a jconfig was created, which hints that it was not loaded from the config file
   * or resource.
   * @param severity the severity with which it should be reported, if the configuration
   * was (probably) not loaded from file or resource.
   */
  public void assertConfigurationWasLoaded(Level severity) {
    // A null description adds no suffix to the log message.
    assertConfigurationWasLoaded(severity, null);
  }

  /**
   * Checks, whether a category exists in the current JConfiguration.
   * @param categoryName Name of the category
   * @param severity The severity to be logged, if the category could not be found.
   * @param description An additional description that will be appended to the logged string.
   * @return true, if category was found, else false.
   * @throws NullPointerException if categoryName is null.
   * @throws IllegalArgumentException if categoryName is empty.
   */
  public boolean assertCategory(String categoryName, Level severity, String description) {
    if (this.jconfig == null) {
      throw new NullPointerException("JConfiguration has to be set.");
    }
    if (categoryName == null) {
      throw new NullPointerException("Name of category has to be provided.");
    }
    if (categoryName.length() == 0) {
      throw new IllegalArgumentException("Name of category has to be provided.");
    }
    // Category and severity are remembered even when the category is missing. The shorthand
    // overloads that follow then check properties in it and report each one as missing.
    this.lastCategory = categoryName;
    this.lastSeverity = severity;
    // Exact, case-sensitive match against the sorted snapshot taken in the constructor.
    if (Arrays.binarySearch(this.categoryNames, categoryName) < 0) {
      // The description is appended in parentheses only when it is non-empty. All checks below
      // follow the same rule.
      this.log.log(severity, "Category \"" + categoryName + "\" not found in configuration."
                    + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
      this.updateMaxSeverity(severity);
      return false;
    } else {
      this.log.debug("Category \"" + categoryName + "\" found in configuration.");
      return true;
    }
  }

  /**
   * Checks, whether a property exists in the given category.
   * @param categoryName Name of the category where to search for the property.
   * @param propertyName Name of the property to search for.
   * @param severity The severity to be logged, if the property could not be found.
   */
  public void assertProperty(String categoryName, String propertyName, Level severity) {
    // Checks presence only, with no description.
    assertProperty(categoryName, propertyName, severity, null);
  }

  /**
   * Checks, whether a property exists in the given category.
   * @param categoryName Name of the category where to search for the property.
   * @param propertyName Name of the property to search for.
   * @param allowedValues The allowed values for the property.
   * @param severity The severity to be logged, if the property could not be found.
   * @param description An additional description that will be appended to the logged string.
   */
  public <T> void assertProperty(String categoryName, String propertyName, T[] allowedValues, Level severity, String description) {
    // Throws for a null or empty category or property name. A missing value is only logged and
    // never throws.
    this.checkParams(categoryName, propertyName);
    // A null default means a missing property and an empty value are reported alike.
    String value = this.jconfig.getProperty(propertyName, null, categoryName);
    if (MiscUtil.isEmpty(value)) {
      this.log.log(severity, "Property \"" + propertyName + "\" not found or empty in category \"" + categoryName
                    + "\" of configuration."
                    + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
      this.updateMaxSeverity(severity);
    } else {
      // Trimmed before matching, so surrounding whitespace alone does not make an allowed value
      // fail. The logged value is the trimmed one.
      value = value.trim();
      // Matching of the value against each allowed entry is left to MiscUtil.in.
      if (!MiscUtil.in(value, allowedValues)) {
        this.log.log(severity, "Invalid value \"" + value + "\" of Property \"" + propertyName
            + "\" in category \"" + categoryName + "\" of configuration. "
            + "Allowed values are " + MiscUtil.toString(allowedValues, ", ", "\"") + "."
            + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
        this.updateMaxSeverity(severity);
      } else {
        this.log.debug("Property \"" + propertyName + "\" found in category \"" + categoryName + "\" of configuration.");
      }
    }
  }

  /**
   * Checks, whether a property exists in the given category.
   * @param categoryName Name of the category where to search for the property.
   * @param propertyName Name of the property to search for.
   * @param allowedValues The allowed values for the property.
   * @param severity The severity to be logged, if the property could not be found.
   * @param description An additional description that will be appended to the logged string.
   */
  public void assertPropertyIgnoreCase(String categoryName, String propertyName, String[] allowedValues, Level severity, String description) {
    this.checkParams(categoryName, propertyName);
    String value = this.jconfig.getProperty(propertyName, null, categoryName);
    if (MiscUtil.isEmpty(value)) {
      this.log.log(severity, "Property \"" + propertyName + "\" not found or empty in category \"" + categoryName
                    + "\" of configuration."
                    + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
      this.updateMaxSeverity(severity);
    } else {
      value = value.trim();
      // Same check as assertProperty, but the value is matched case-insensitively. For example,
      // "TRUE" passes when "true" is allowed.
      if (!MiscUtil.inIgnoreCase(value, allowedValues)) {
        this.log.log(severity, "Invalid value \"" + value + "\" of Property \"" + propertyName
            + "\" in category \"" + categoryName + "\" of configuration. "
            + "Allowed values are " + MiscUtil.toString(allowedValues, ", ", "\"") + "."
            + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
        this.updateMaxSeverity(severity);
      } else {
        this.log.debug("Property \"" + propertyName + "\" found in category \"" + categoryName + "\" of configuration.");
      }
    }
  }

  /**
   * Checks, whether a property exists in the given category.
   * @param propertyName Name of the property to search for.
   * @param allowedValues The allowed values for the property.
   * @param severity The severity to be logged, if the property could not be found.
   * @param description An additional description that will be appended to the logged string.
   */
  public <T> void assertProperty(String propertyName, T[] allowedValues, Level severity, String description) {
    // Uses the category from the latest assertCategory call, with an explicit severity.
    this.assertProperty(this.lastCategory, propertyName, allowedValues, severity, description);
  }

  /**
   * Checks, whether a property exists in the given category.
   * @param propertyName Name of the property to search for.
   * @param allowedValues The allowed values for the property.
   * @param severity The severity to be logged, if the property could not be found.
   * @param description An additional description that will be appended to the logged string.
   */
  public <T> void assertPropertyIgnoreCase(String propertyName, String[] allowedValues, Level severity, String description) {
    this.assertPropertyIgnoreCase(this.lastCategory, propertyName, allowedValues, severity, description);
  }

  /**
   * Checks, whether a property exists in the given category.
   * @param propertyName Name of the property to search for.
   * @param allowedValues The allowedValues of that property.
   */
  public <T> void assertProperty(String propertyName, T[] allowedValues) {
    // Uses both the category and the severity from the latest assertCategory call.
    this.assertProperty(this.lastCategory, propertyName, allowedValues, this.lastSeverity, null);
  }

  /**
   * Checks, whether a property exists in the given category.
   * @param propertyName Name of the property to search for.
   * @param allowedValues The allowedValues of that property.
   */
  public <T> void assertPropertyIgnoreCase(String propertyName, String[] allowedValues) {
    // Uses both the category and the severity from the latest assertCategory call.
    this.assertPropertyIgnoreCase(this.lastCategory, propertyName, allowedValues, this.lastSeverity, null);
  }

  /**
   * Checks, whether a property exists in the given category.
   * @param category Name of the category where to search for the property.
   * @param propertyName Name of the property to search for.
   * @param allowedValues The allowedValues of that property.
   */
  public <T> void assertProperty(String category, String propertyName, T[] allowedValues, Level severity) {
    this.assertProperty(category, propertyName, allowedValues, severity, null);
  }

  /**
   * Checks, whether a property exists in the given category.
   * @param category Name of the category where to search for the property.
   * @param propertyName Name of the property to search for.
   * @param allowedValues The allowedValues of that property.
   */
  public <T> void assertPropertyIgnoreCase(String category, String propertyName, String[] allowedValues, Level severity) {
    this.assertPropertyIgnoreCase(category, propertyName, allowedValues, severity, null);
  }

  /**
   * Checks, whether a property exists in the given category.
   * @param propertyName Name of the property to search for.
   * @param allowedValues The allowedValues of that property.
   */
  public <T> void assertProperty(String propertyName, T[] allowedValues, Level severity) {
    this.assertProperty(this.lastCategory, propertyName, allowedValues, severity, null);
  }

  /**
   * Checks, whether a property exists in the given category.
   * @param propertyName Name of the property to search for.
   * @param allowedValues The allowedValues of that property.
   */
  public <T> void assertPropertyIgnoreCase(String propertyName, String[] allowedValues, Level severity) {
    this.assertPropertyIgnoreCase(this.lastCategory, propertyName, allowedValues, severity, null);
  }

  /**
   * Checks, whether a property exists in the given category.
   * @param propertyName Name of the property to search for.
   * @param severity The severity to be logged, if the property could not be found.
   * @param description An additional description that will be appended to the logged string.
   * @throws NullPointerException if jconfig is null.
   * @throws NullPointerException if category is null.
   * @throws IllegalArgumentException if category is empty.
   * @throws NullPointerException if property is null.
   * @throws IllegalArgumentException if property is empty.
   */
  public void assertProperty(String propertyName, Level severity, String description) {
    this.assertProperty(this.lastCategory, propertyName, severity, description);
  }
  /**
   * Checks, whether a property exists in the given category.
   * @param propertyName Name of the property to search for.
   * @param severity The severity to be logged, if the property could not be found.
   * @param description An additional description that will be appended to the logged string.
   * @throws NullPointerException if jconfig is null.
   * @throws NullPointerException if category is null.
   * @throws IllegalArgumentException if category is empty.
   * @throws NullPointerException if property is null.
   * @throws IllegalArgumentException if property is empty.
   */
  public void assertDateProperty(String propertyName, Level severity, String description) {
    this.assertDateProperty(this.lastCategory, propertyName, severity, description);
  }

  /**
   * Checks, whether a property exists in the given category.
   * @param propertyName Name of the property to search for.
   * @param severity The severity to be logged, if the property could not be found.
   * @param description An additional description that will be appended to the logged string.
   * @throws NullPointerException if jconfig is null.
   * @throws NullPointerException if category is null.
   * @throws IllegalArgumentException if category is empty.
   * @throws NullPointerException if property is null.
   * @throws IllegalArgumentException if property is empty.
   */
  public void assertBooleanProperty(String propertyName, Level severity, String description) {
    this.assertBooleanProperty(this.lastCategory, propertyName, severity, description);
  }

  /**
   * Checks, whether a property exists in the given category.
   * @param propertyName Name of the property to search for.
   * @param severity The severity to be logged, if the property could not be found.
   */
  public void assertProperty(String propertyName, Level severity) {
    this.assertProperty(this.lastCategory, propertyName, severity, null);
  }

  /**
   * Checks, whether a property exists in the given category.
   * @param propertyName Name of the property to search for.
   */
  public void assertProperty(String propertyName) {
    // Uses both the category and the severity from the latest assertCategory call, with no
    // description.
    this.assertProperty(this.lastCategory, propertyName, this.lastSeverity, null);
  }

  /**
   * Checks, whether a property exists in the given category and whether it is a boolean property.
   * @param categoryName Name of the category where to search for the property.
   * @param propertyName Name of the property to search for.
   * @param severity The severity to be logged, if the property could not be found.
   */
  public void assertBooleanProperty(String categoryName, String propertyName, Level severity) {
    this.assertBooleanProperty(categoryName, propertyName, severity, null);
  }

  /**
   * Checks, whether the last category contains a boolean property.
   * @param propertyName Name of the property to search for.
   * @param severity The severity to be logged, if the property could not be found.
   */
  public void assertBooleanProperty(String propertyName, Level severity) {
    this.assertBooleanProperty(this.lastCategory, propertyName, severity, null);
  }

  /**
   * Checks, whether the last category contains a boolean property.
   * @param propertyName Name of the property to search for.
   */
  public void assertBooleanProperty(String propertyName) {
    // Uses both the category and the severity from the latest assertCategory call.
    this.assertBooleanProperty(this.lastCategory, propertyName, this.lastSeverity, null);
  }

  /**
   * Checks, whether a property exists in the given category and whether it is an integer property.
   * @param categoryName Name of the category where to search for the property.
   * @param propertyName Name of the property to search for.
   * @param severity The severity to be logged, if the property could not be found.
   */
  public void assertIntProperty(String categoryName, String propertyName, Level severity) {
    this.assertIntProperty(categoryName, propertyName, severity, null);
  }

  /**
   * Checks, whether an integer property exists in the last category.
   * @param propertyName Name of the property to search for.
   * @param severity The severity to be logged, if the property could not be found.
   */
  public void assertIntProperty(String propertyName, Level severity) {
    this.assertIntProperty(this.lastCategory, propertyName, severity, null);
  }

  /**
   * Checks, whether an integer property exists in the last category.
   * @param propertyName Name of the property to search for.
   */
  public void assertIntProperty(String propertyName) {
    // Uses both the category and the severity from the latest assertCategory call.
    this.assertIntProperty(this.lastCategory, propertyName, this.lastSeverity, null);
  }

  /**
   * Checks, whether an integer property exists in the last category.
   * @param propertyName Name of the property to search for.
   * @param severity The severity to be logged, if the property could not be found.
   * @param description An additional description that will be appended to the logged string.
   */
  public void assertIntProperty(String propertyName, Level severity, String description) {
    this.assertIntProperty(this.lastCategory, propertyName, severity, description);
  }

  /**
   * Checks, whether a property exists in the given category and whether it is an integer property.
   * @param categoryName Name of the category where to search for the property.
   * @param propertyName Name of the property to search for.
   * @param severity The severity to be logged, if the property could not be found.
   * @param description An additional description that will be appended to the logged string.
   */
  public void assertIntProperty(String categoryName, String propertyName, Level severity, String description) {
    this.checkParams(categoryName, propertyName);
    String value = this.jconfig.getProperty(propertyName, null, categoryName);
    if (MiscUtil.isEmpty(value)) {
      this.log.log(severity, "Integer property \"" + propertyName + "\" not found or empty in category \"" + categoryName
                    + "\" of configuration."
                    + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
      this.updateMaxSeverity(severity);
    } else {
      try {
        // The value is not trimmed here, so " 5" is rejected. Values outside the int range are
        // rejected too: "3000000000" is logged as invalid.
        Integer.parseInt(value);
        this.log.debug("Integer property \"" + propertyName + "\" found in category \"" + categoryName + "\" of configuration.");
      } catch (NumberFormatException nfe) {
        this.log.log(severity, "Integer property \"" + propertyName + "\" found but invalid in category \"" + categoryName
                      + "\" of configuration."
                      + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
        this.updateMaxSeverity(severity);
      }
    }
  }

  /**
   * Checks, whether a property exists in the given category and whether it is a date property.
   * @param categoryName Name of the category where to search for the property.
   * @param propertyName Name of the property to search for.
   * @param severity The severity to be logged, if the property could not be found.
   */
  public void assertDateProperty(String categoryName, String propertyName, Level severity) {
    this.assertDateProperty(categoryName, propertyName, severity, null);
  }

  /**
   * Checks, whether the last category found contains a date property.
   * @param propertyName Name of the property to search for.
   * @param severity The severity to be logged, if the property could not be found.
   */
  public void assertDateProperty(String propertyName, Level severity) {
    this.assertDateProperty(this.lastCategory, propertyName, severity, null);
  }

  /**
   * Checks, whether the last category found contains a date property.
   * @param propertyName Name of the property to search for.
   */
  public void assertDateProperty(String propertyName) {
    // Uses both the category and the severity from the latest assertCategory call.
    this.assertDateProperty(this.lastCategory, propertyName, this.lastSeverity, null);
  }

  /**
   * Checks, whether a property exists in the given category.
   * @param categoryName Name of the category where to search for the property.
   * @param propertyName Name of the property to search for.
   * @param severity The severity to be logged, if the property could not be found.
   * @param description An additional description that will be appended to the logged string.
   * @throws NullPointerException if jconfig is null.
   * @throws NullPointerException if category is null.
   * @throws IllegalArgumentException if category is empty.
   * @throws NullPointerException if property is null.
   * @throws IllegalArgumentException if property is empty.
   */
  public void assertProperty(String categoryName, String propertyName, Level severity, String description) {
    this.checkParams(categoryName, propertyName);
    // Checks presence only. Any non-empty value passes.
    if (MiscUtil.isEmpty(this.jconfig.getProperty(propertyName, null, categoryName))) {
      this.log.log(severity, "Property \"" + propertyName + "\" not found or empty in category \"" + categoryName
                    + "\" of configuration."
                    + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
      this.updateMaxSeverity(severity);
    } else {
      this.log.debug("Property \"" + propertyName + "\" found in category \"" + categoryName + "\" of configuration.");
    }
  }

  /**
   * Checks, whether a property exists in the given category.
   * @param categoryName Name of the category where to search for the property.
   * @param propertyName Name of the property to search for.
   * @param severity The severity to be logged, if the property could not be found.
   * @param description An additional description that will be appended to the logged string.
   * @throws NullPointerException if jconfig is null.
   * @throws NullPointerException if category is null.
   * @throws IllegalArgumentException if category is empty.
   * @throws NullPointerException if property is null.
   * @throws IllegalArgumentException if property is empty.
   */
  public void assertBooleanProperty(String categoryName, String propertyName, Level severity, String description) {
    this.checkParams(categoryName, propertyName);
    String value = this.jconfig.getProperty(propertyName, null, categoryName);
    if (MiscUtil.isEmpty(value)) {
      this.log.log(severity, "Boolean property \"" + propertyName + "\" not found or empty in category \"" + categoryName
                    + "\" of configuration."
                    + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
      this.updateMaxSeverity(severity);
    } else {
      // Only "true" or "false" in any letter case is accepted. "yes", "1" and untrimmed values
      // such as " true" fail.
      if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
        this.log.log(severity, "Boolean property \"" + propertyName + "\" found but invalid in category \"" + categoryName
                       + "\" of configuration."
                       + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
        this.updateMaxSeverity(severity);
      } else {
      this.log.debug("Boolean property \"" + propertyName + "\" found in category \"" + categoryName + "\" of configuration.");
    }
  }
  }

  /**
   * Checks, whether a property exists in the given category.
   * @param categoryName Name of the category where to search for the property.
   * @param propertyName Name of the property to search for.
   * @param severity The severity to be logged, if the property could not be found.
   * @param description An additional description that will be appended to the logged string.
   * @throws NullPointerException if jconfig is null.
   * @throws NullPointerException if category is null.
   * @throws IllegalArgumentException if category is empty.
   * @throws NullPointerException if property is null.
   * @throws IllegalArgumentException if property is empty.
   */
  public void assertDateProperty(String categoryName, String propertyName, Level severity, String description) {
    this.checkParams(categoryName, propertyName);
    String value = this.jconfig.getProperty(propertyName, null, categoryName);
    if (MiscUtil.isEmpty(value)) {
      this.log.log(severity, "Date property \"" + propertyName + "\" not found or empty in category \"" + categoryName
                    + "\" of configuration."
                    + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
      this.updateMaxSeverity(severity);
    } else {
      // A null result from DateTimeUtil.parseDate counts as invalid, so the accepted formats are
      // exactly those parseDate recognises.
      if (DateTimeUtil.parseDate(value) != null) {
        this.log.debug("Date property \"" + propertyName + "\" found in category \"" + categoryName + "\" of configuration.");
      } else {
        this.log.log(severity, "Date property \"" + propertyName + "\" found but invalid in category \"" + categoryName
                       + "\" of configuration."
                       + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
        this.updateMaxSeverity(severity);
      }
    }
  }

  /**
   * Arguments are checked in order: configuration, then category, then property. The first failure
   * throws.
   */
  private void checkParams(String categoryName, String propertyName) {
    if (this.jconfig == null) {
      throw new NullPointerException("JConfiguration has to be set.");
    }
    if (categoryName == null) {
      throw new NullPointerException("Name of category has to be provided.");
    }
    if (categoryName.length() == 0) {
      throw new IllegalArgumentException("Name of category has to be provided.");
    }
    if (propertyName == null) {
      throw new NullPointerException("Name of category has to be provided.");
    }
    if (propertyName.length() == 0) {
      throw new IllegalArgumentException("Name of category has to be provided.");
    }
  }


  /**
   * Checks, whether a category exists in the current JConfiguration.
   * @param categoryName Name of the category
   * @param severity The severity to be logged, if the category could not be found.
   * @return true, if category was found, else false.
   * @throws NullPointerException if categoryName is null.
   * @throws IllegalArgumentException if categoryName is empty.
   */
  public boolean assertCategory(String categoryName, Level severity) {
    // No description is appended on failure.
    return this.assertCategory(categoryName, severity, null);
  }

  /**
   * Method to be implemented to define a concrete validation.
   */
  public abstract void validate();
}
