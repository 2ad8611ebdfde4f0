/*
 * Turns values into readable strings: enums by name, throwables as their full stack trace, bytes
 * as lowercase two-digit hex, and arrays, Iterables and Enumerations as delimited lists. Array
 * overloads wrap the array with Arrays.asList and reuse the Iterable path. Every list element goes
 * through toString(Object), so null elements print as DEFAULT_NULL and enum elements print their
 * name. Several overloads also return DEFAULT_NULL for a null argument.
 */
package at.iaik.commons.util;

import at.iaik.commons.metadata.CommonsIAIK;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class ToStringUtil {

static {
	// Runs once when the class is first initialized, before any of its methods execute.
	CommonsIAIK.showLibraryInfo();
}

static final public String DEFAULT_NULL = "null";
static final public String DEFAULT_AROUND = "";
static final public String DEFAULT_DELIMITER = ", ";

private ToStringUtil() {
}

static public <E> String toString(Enum enumImpl) {
	return enumImpl == null ? DEFAULT_NULL : enumImpl.name();
}

/**
 * The PrintStream and new String both use the platform default charset, so the text decodes the
 * same way it was written; t must not be null.
 */
static public String toString(Throwable t) {
	
	// create the output stream
	ByteArrayOutputStream baout = new ByteArrayOutputStream();
	
	// print the stack trace ...
	t.printStackTrace(new PrintStream(baout, true));
	
	// convert to string...
	return new String(baout.toByteArray());
}

static public String toString(byte b) {

	StringBuffer sb = new StringBuffer(2);
	// Masking before the shift drops sign extension of negative bytes: for (byte) 0xAB, h = 0xA0
	// >> 4 = 10 gives 'a' and l = 11 gives 'b', so the result is "ab".
	int h = (b & 0xF0) >> 4;
	int l = b & 0x0F;
	sb.append(new Character((char) (h > 9 ? 'a' + h - 10 : '0' + h)));
	sb.append(new Character((char) (l > 9 ? 'a' + l - 10 : '0' + l)));

	return sb.toString();
	
}

static public String toString(byte[] data, String delimiter, boolean removeLeadingZeros) {

	StringBuffer result = new StringBuffer();
	int i = 0;

	// skip leading zeros!
	if(removeLeadingZeros) {
		// If every byte is zero, i ends equal to data.length and the loop below appends nothing.
		for( ; i < data.length; i++) {
			if(data[i] != 0) {
				break;
			}
		}
	}

	// append bytes, use delimiter!
	for(; i < data.length; i++) {
		result.append(toString(data[i]));
		// The delimiter goes only between bytes, never after the last one.
		if(delimiter != null && i + 1 < data.length) {
			result.append(delimiter);
		}
	}
	
	// does result contain only zeros? 
	if(result.length() == 0 && data.length > 0) {
		result.append("00");
	}
	
	return result.toString();
}

static public String toString(byte[] data, String delimiter) {
	return toString(data, delimiter, false);
}

static public String toString(byte[] data) {
	return toString(data, null);
}

static public String toString(Object obj) {
	if (obj == null) {
		return DEFAULT_NULL;
	} else {
		// Enums are routed to name(), so an overridden Enum toString is ignored.
		if (obj instanceof Enum) {
			return toString((Enum)obj);
		} else {
			return obj.toString();
		}
	}
}

static public <T> String[] toStringArray(T[] array) {
	if(array == null) {
		return null;
	}
	String[] result = new String[array.length];
	for(int i = 0; i < array.length; i++) {
		result[i] = toString(array[i]);
	}
	return result;
}

static public <T> String toString(T[] array) {
	return toString(array, DEFAULT_DELIMITER);
}

static public <T> String toString(T[] array, String delimiter) {
	return toString(array, delimiter, DEFAULT_AROUND);
}

static public <T> String toString(T[] array, String delimiter,
		String around) {
	return array == null ? DEFAULT_NULL : toString(Arrays.asList(array), delimiter, around);
}

static public <T> String toString(Iterable<T> iterable) {
	return toString(iterable, DEFAULT_DELIMITER);
}

static public <T> String toString(Iterable<T> iterable, String delimiter) {
	return toString(iterable, delimiter, DEFAULT_AROUND);
}

static public <T> String toString(Iterable<T> iterable, String delimiter,
		String around) {
	if (iterable == null) {
		return DEFAULT_NULL;
	} else {
		StringBuffer buffer = new StringBuffer();
		Iterator<T> it = iterable.iterator();
		while (it.hasNext()) {
			T next = it.next();
			// around wraps each element: with around "'" and delimiter ", ", [a, b] becomes "'a',
			// 'b'".
			buffer.append(around).append(toString(next)).append(around);
			if (it.hasNext()) {
				buffer.append(delimiter);
			}
		}
		return buffer.toString();
	}
}

static public <T> String toString(Enumeration<T> enumeration) {
	return toString(enumeration, DEFAULT_DELIMITER);
}

static public <T> String toString(Enumeration<T> enumeration, String delimiter) {
	return toString(enumeration, delimiter, DEFAULT_AROUND);
}

static public <T> String toString(Enumeration<T> enumeration,
		String delimiter, String around) {
	if (enumeration == null) {
		return DEFAULT_NULL;
	} else {
		StringBuffer buffer = new StringBuffer();
		while (enumeration.hasMoreElements()) {
			T next = enumeration.nextElement();
			buffer.append(around).append(toString(next)).append(around);
			if (enumeration.hasMoreElements()) {
				buffer.append(delimiter);
			}
		}
		return buffer.toString();
	}
}

static public String toString(NamedNodeMap nnm) {
	ToStringBuilder tsb = new ToStringBuilder(nnm);
	// Appends each attribute as a name/value pair in map order; nnm must not be null.
	for (int i = 0; i < nnm.getLength(); i++) {
		Node node = nnm.item(i);
		tsb.append(node.getNodeName(), node.getNodeValue());
	}
	return tsb.toString();
}
}
