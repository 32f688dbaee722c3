package de.privitia.java.util;

/**
 * Represents a function that accepts one argument and returns an output.
 *
 * <p>
 * This is a <a href="package-summary.html">functional interface</a>
 * whose functional method is {@link #apply(Object)}.
 * </p>
 *
 * @param <I> the type of the input to the function
 * @param <O> the type of the output of the function
 */
@SuppressWarnings( "squid:UnnecessaryLambdaCheck" )
public interface Function<I,O>
{
	/**
	 * Applies this function to the given argument.
	 *
	 * @param input
	 *            the input argument which to apply this function to
	 * @return the output of the function
	 */
	O apply( I input );
}
