package com.renradex.helpers;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StringFormatter
{
	/**
	 * Rounds a number given as text to at most maximumPrecision decimals and drops the trailing
	 * zeros: "12.0" gives "12", "3.14159" with 4 gives "3.1416". Text that is not a number comes
	 * back as it is.
	 */
	public static String FormatStringNumberToStringWithMaximumPrecisionButNoDecimalIfWholeNumber(String number, int maximumPrecision)
	{
		try
		{
			// toPlainString keeps "100" from printing as "1E+2" after stripTrailingZeros. A null
			// number throws NullPointerException, which is not caught.
			return new BigDecimal(number.trim()).setScale(maximumPrecision, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
		}
		catch (NumberFormatException e)
		{
			return number;
		}
	}
}
