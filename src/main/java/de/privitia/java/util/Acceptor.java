package de.privitia.java.util;

/**
 * Represents an acceptor of a single argument.
 *
 * <p>
 * This is a <a href="package-summary.html">functional interface</a>
 * whose functional method is {@link #accept(Object)}.
 * </p>
 *
 * @param <T>
 *            the type of the argument
 */
@SuppressWarnings( "squid:UnnecessaryLambdaCheck" )
@FunctionalInterface
public interface Acceptor<T>
{
	/**
	 * Performs an operation with the given argument.
	 *
	 * @param input the input argument
	 */
	void accept( T input );
}
