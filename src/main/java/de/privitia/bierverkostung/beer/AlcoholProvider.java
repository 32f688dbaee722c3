/*
 * Estimates a beer's alcohol percentage from its original wort by averaging two linear
 * approximations, (wort − 2) / 2 and wort / 3 × 1.25. Each instance holds one wort value and
 * recomputes the result on every get().
 */
package de.privitia.bierverkostung.beer;

import de.privitia.java.util.Provider;

import java.math.BigDecimal;
import java.math.MathContext;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
final class AlcoholProvider implements Provider<BigDecimal> {

    /**
     * Divisions such as by 3 do not terminate, and BigDecimal.divide would throw on them without a
     * MathContext; DECIMAL64 rounds to 16 significant digits.
     */
    private static final MathContext MATH_CONTEXT = MathContext.DECIMAL64;
    private final BigDecimal originalWort;

    private AlcoholProvider(final BigDecimal originalWort) {
        this.originalWort = originalWort;
    }

    @Nonnull
    public static AlcoholProvider newInstance(final double originalWort) {
        return new AlcoholProvider(BigDecimal.valueOf(originalWort));
    }

    @Nullable
    @Override
    public BigDecimal get() {
        // For example, a wort of 12.0 gives 5 from both approximations, so the mean is 5; trailing
        // zeros are stripped from the result.
        return calculateMean(calculateFirstApproximation(),
                             calculateSecondApproximation());
    }

    private BigDecimal calculateFirstApproximation() {
        return originalWort.subtract(BigDecimal.valueOf(2.0))
                           .divide(BigDecimal.valueOf(2.0), MATH_CONTEXT);
    }

    private BigDecimal calculateSecondApproximation() {
        return originalWort.divide(BigDecimal.valueOf(3.0), MATH_CONTEXT)
                           .multiply(BigDecimal.valueOf(1.25d));
    }

    private static BigDecimal calculateMean(final BigDecimal first,
                                            final BigDecimal second) {
        return first.add(second)
                    .divide(BigDecimal.valueOf(2.0), MATH_CONTEXT)
                    .stripTrailingZeros();
    }

}
