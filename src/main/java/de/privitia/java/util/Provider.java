package de.privitia.java.util;

/**
 * Represents a supplier of {@code <T>} object.
 *
 * <p>
 * This is a <a href="package-summary.html">functional interface</a>
 * whose functional method is {@link #get()}.
 * </p>
 *
 * @param <T> the type of object to be supplied
 */
@SuppressWarnings( "squid:UnnecessaryLambdaCheck" )
public interface Provider<T>
{
	/**
	 * Gets a {@code <T>} object.
	 *
	 * @return a {@code <T>} object
	 */
	T get();
}
