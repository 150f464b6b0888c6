/*
 * Formats numbers as short decimal text and cuts strings at separators or brackets. The methods
 * are independent static helpers. Only toString(double[]) reads the shared switch
 * m_bConvertDoubleToFloat, which then sends every entry through toString(float).
 */
package jv.number;

import java.math.BigDecimal;

/**
 * String utilities: numbers as text, splitting and bracketed parts.
 */
public class PuString {
	/** If true, toString(double[], ...) writes the numbers with float precision. */
	public static boolean m_bConvertDoubleToFloat = false;

	/** Compact plain decimal of f without exponent, e.g. "1.5", "2", "0.00001". */
	public static String toString(float f) {
		// BigDecimal cannot parse "NaN" or "Infinity", so these values keep the float's own text.
		if (Float.isNaN(f) || Float.isInfinite(f))
			return Float.toString(f);
		// This also catches -0.f, since -0.f == 0.f, so negative zero prints as "0".
		if (f == 0.f)
			return "0";
		// Float.toString gives the shortest decimal that rounds back to f, e.g. "1.0E-5".
		// BigDecimal then drops the exponent and trailing zeros, giving "0.00001".
		return new BigDecimal(Float.toString(f)).stripTrailingZeros().toPlainString();
	}
	/**
	 * Entries of v as plain numbers. If bBlank they are separated by one blank, else by a comma
	 * and a blank; if bBracket the list is enclosed in brackets [ ].
	 */
	public static String toString(double[] v, boolean bBlank, boolean bBracket) {
		StringBuffer buf = new StringBuffer();
		if (bBracket)
			buf.append('[');
		for (int i=0; i<v.length; i++) {
			if (i > 0)
				buf.append(bBlank ? " " : ", ");
			// Example: v = {1, 2.5} with bBlank false and bBracket true gives "[1.0, 2.5]", or
			// "[1, 2.5]" while the static switch is on.
			buf.append(m_bConvertDoubleToFloat ? toString((float)v[i]) : Double.toString(v[i]));
		}
		if (bBracket)
			buf.append(']');
		return buf.toString();
	}
	/** Pieces of s between the separators sep (separators removed), or null if s is null. */
	public static String[] splitString(String s, char sep) {
		// Pattern.quote makes characters such as '.' or '|' split literally. Limit -1 keeps empty
		// pieces, so "a,,b," split at ',' gives "a", "", "b", "".
		return s == null ? null : s.split(java.util.regex.Pattern.quote(String.valueOf(sep)), -1);
	}
	/**
	 * Text between the first open character and the following close character, or null if
	 * there is none or it is empty.
	 */
	public static String bracketedString(String s, char open, char close) {
		if (s == null)
			return null;
		int i = s.indexOf(open);
		if (i < 0)
			return null;
		int j = s.indexOf(close, i+1);
		// This also covers a missing close character (j == -1) and an empty pair: "f()" gives
		// null, while "f(x)" gives "x".
		if (j <= i+1)
			return null;
		return s.substring(i+1, j);
	}
}
