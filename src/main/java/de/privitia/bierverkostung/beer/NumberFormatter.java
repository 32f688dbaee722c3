/*
 * Formats a number with exactly the given number of fraction digits, using English symbols on
 * every get call. For example 4.5 with two digits becomes "4.50", and 1234.567 with one digit
 * becomes "1,234.6" with English grouping.
 */
package de.privitia.bierverkostung.beer;

import de.privitia.java.util.Conditions;
import de.privitia.java.util.Provider;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A {@linkplain Number} formatter.
 */
@NotThreadSafe
final class NumberFormatter implements Provider<String> {

  private final Number number;
  private final int fractionDigits;

  private NumberFormatter(Number number, int fractionDigits) {
    this.number = number;
    this.fractionDigits = fractionDigits;
  }

  public static NumberFormatter newInstance(@Nonnull Number number, int fractionDigits) {
    Conditions.isNotNull(number, "number to be formatted");
    return new NumberFormatter(number, fractionDigits);
  }

  @Override
  public String get() {
    // Locale.ENGLISH fixes '.' as decimal separator and ',' for grouping whatever the device
    // locale is.
    NumberFormat numberFormat = DecimalFormat.getInstance(Locale.ENGLISH);
    // Equal minimum and maximum pad or round to exactly this many digits; a negative count is
    // treated as 0.
    numberFormat.setMinimumFractionDigits(fractionDigits);
    numberFormat.setMaximumFractionDigits(fractionDigits);
    return numberFormat.format(number);
  }

}
