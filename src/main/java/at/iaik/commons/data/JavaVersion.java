package at.iaik.commons.data;

import at.iaik.commons.parser.ParserException;
import at.iaik.commons.util.MiscUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * This class implements parsing and containment functionality for version of the Java Virtual Machine (JVM).
 */
public class JavaVersion implements Comparable<JavaVersion>
{
    /** Major version of JVM */
    private float majorVersion;
    
    /** Minor version of JVM */
    private int minorVersion;
    
    /** Build number of JVM if available, {@code null} otherwise */
    private Integer buildNumber = null;
    
    /** Patch level of JVM if available, {@code null} otherwise */
    private Integer patchLevel = null;
    
    /** Pattern for parsing Java versions from system properties */
    private static final Pattern PARSE_PATTERN = Pattern.compile("(\\d\\.\\d)\\.(\\d)(_(\\d+))?(-b(\\d+))?");
    
    /**
     * This method parses the JVM version and provides a new instance of this class.
     * 
     * @param versionString
     *          string containing the Java version in the format: <pre>\d\.\d\.\d(_\d+)?(-b\d+)?</pre>
     * 
     * @throws ParserException
     *          if {@code versionString} cannot be parsed successfully
     */
    public JavaVersion(String versionString) throws ParserException
    {
        // Fills the fields from the parsed string. A failed parse throws, so no half-initialised
        // instance escapes.
        this();
        parseInternal(versionString);
    }
    
    /**
     * This method parses the JVM version and provides a new instance of this class.
     * 
     * @param versionString
     *          string containing the Java version in the format: <pre>\d\.\d\.\d(_\d+)?(-b\d+)?</pre>
     *          
     * @throws ParserException
     *          if {@code versionString} cannot be parsed successfully
     */
    public static JavaVersion parse(String versionString) throws ParserException
    {
        // Same as the constructor; a ParserException propagates unchanged.
        return new JavaVersion(versionString);
    }
    
    /**
     * Initializes a JavaVersion instance.
     */
    private JavaVersion()
    {
        super();
    }
    
    /**
     * This method parses the JVM version and initializes this class' instance variables.
     * 
     * @param versionString
     *          string containing the Java version in the format: <pre>\d\.\d\.\d(_\d+)?(-b\d+)?</pre>
     *          
     * @throws ParserException
     *          if {@code versionString} cannot be parsed successfully
     */
    private void parseInternal(String versionString) throws ParserException
    {
        MiscUtil.assertNotEmpty(versionString, "Version");
        // Surrounding whitespace is dropped because matches() requires the whole string to fit the
        // pattern.
        versionString = versionString.trim();
        // Example: "1.6.0_45-b06" gives group 1 "1.6", group 2 "0", group 4 "45" and group 6 "06".
        // Each of the first three parts is a single digit, so "1.10.0" does not match.
        Matcher matcher = PARSE_PATTERN.matcher(versionString);
        if (!matcher.matches())
        {
            throw new ParserException("The given version string \"" + versionString + "\" does not conform to \"\\d\\.\\d\\.\\d(_\\d+)?(-b\\d+)?\".");
        }
        int groupCount = matcher.groupCount();       
        if (groupCount != 6)
        {
            throw new ParserException("Unable to parse given version string \"" + versionString + "\".");
        }
        // we do not need group 3 or 5, since those are the optional patterns for patch and build
        String majorVersion = matcher.group(1);
        if (majorVersion == null)
        {
            throw new ParserException("Unable to find major version in given version string \"" + versionString + "\".");
        }
        String minorVersion = matcher.group(2);
        if (minorVersion == null)
        {
            throw new ParserException("Unable to find minor version in given version string \"" + versionString + "\".");
        }
        String patchLevel = matcher.group(4);
        String buildNumber = matcher.group(6);
        // The patch and build groups are digits only, but a run too long for an int, such as
        // eleven digits, raises NumberFormatException. That exception is rethrown as
        // ParserException.
        try
        {
            if (buildNumber != null)
            {
                this.buildNumber = Integer.parseInt(buildNumber);
            }
            if (patchLevel != null)
            {
                this.patchLevel = Integer.parseInt(patchLevel);
            }
            if (majorVersion != null)
            {
                // The major version is a float, so "1.6" becomes 1.6f and is compared numerically.
                this.majorVersion = Float.parseFloat(majorVersion);
            }
            if (minorVersion != null)
            {
                this.minorVersion = Integer.parseInt(minorVersion);    
            }
        } catch(NumberFormatException e) {
            throw new ParserException(e);
        }
    }
    
    /**
     * Returns the major version of this JVM.
     * 
     * @return the major version of this JVM
     */
    public float getMajorVersion()
    {
        return majorVersion;
    }
    
    /**
     * Returns the minor version of this JVM.
     * 
     * @return the minor version of this JVM
     */
    public int getMinorVersion()
    {
        return minorVersion;
    }
    
    /**
     * Returns the build number of this JVM. Note that this might be {@code null} since not all JVM versions provide a build number.
     * 
     * @return the build number of this JVM if available, {@code null} otherwise
     */
    public Integer getBuildNumber()
    {
        return buildNumber;
    }
    
    /**
     * Returns the patch level of this JVM. Note that this might be {@code null} since not all JVM versions provide a patch level.
     * 
     * @return the patch level of this JVM if available, {@code null} otherwise
     */
    public Integer getPatchLevel()
    {
        return patchLevel;
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Uses the same fields and floatToIntBits as equals(), so equal versions get equal hash
        // codes.
        result = prime * result + ((buildNumber == null) ? 0 : buildNumber.hashCode());
        result = prime * result + Float.floatToIntBits(majorVersion);
        result = prime * result + minorVersion;
        result = prime * result + ((patchLevel == null) ? 0 : patchLevel.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        JavaVersion other = (JavaVersion) obj;
        if (buildNumber == null)
        {
            if (other.buildNumber != null)
            {
                return false;
            }
        } else if (!buildNumber.equals(other.buildNumber))
        {
            return false;
        }
        // Bit comparison matches hashCode(). Only identical float bit patterns count as equal.
        if (Float.floatToIntBits(majorVersion) != Float.floatToIntBits(other.majorVersion))
        {
            return false;
        }
        if (minorVersion != other.minorVersion)
        {
            return false;
        }
        if (patchLevel == null)
        {
            if (other.patchLevel != null)
            {
                return false;
            }
        } else if (!patchLevel.equals(other.patchLevel))
        {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString()
    {
        return new ToStringBuilder(this).append("majorVersion", majorVersion).append("minorVersion", minorVersion).append("patchLevel", patchLevel).append("buildNumber", buildNumber).toString();
    }
    
    @Override
    public int compareTo(JavaVersion other)
    {
        // A null argument fails equals() and then throws NullPointerException on the field access
        // below.
        if (equals(other))
        {
            return 0;
        }

        
        // The order is major, minor, patch, build, and the first difference decides.
        if (this.majorVersion > other.majorVersion)
        {
            return 1;
        }
        if (this.majorVersion < other.majorVersion)
        {
            return -1;
        }
        
        
        if (this.minorVersion > other.minorVersion)
        {
            return 1;
        }
        if (this.minorVersion < other.minorVersion)
        {
            return -1;
        }
        
        // This is a reference check only. Equal values held in distinct Integer objects pass both
        // value tests below and fall through to the build number. A missing patch level sorts
        // before any present one.
        if (this.patchLevel != other.patchLevel)
        {
            if (this.patchLevel == null)
            {
                return -1;
            }
            if (other.patchLevel == null)
            {
                return 1;
            }
            if (this.patchLevel.intValue() > other.patchLevel.intValue())
            {
                return 1;
            }    
            if (this.patchLevel.intValue() < other.patchLevel.intValue())
            {
                return -1;
            }            
        }
                
        // Same rule as the patch level: a missing build number sorts first, then numeric order
        // applies.
        if (this.buildNumber != other.buildNumber)
        {
            if (this.buildNumber == null)
            {
                return -1;
            }
            if (other.buildNumber == null)
            {
                return 1;
            }
            if (this.buildNumber.intValue() > other.buildNumber.intValue())
            {
                return 1;
            }
            if (this.buildNumber.intValue() < other.buildNumber.intValue())
            {
                return -1;
            }
        }   
        // Reached only when all four fields compare equal.
        return 0;
    }
    
}
