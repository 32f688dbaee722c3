package de.privitia.java.util;

import java.text.MessageFormat;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class Conditions
{
	/**
	 * Throws so that even reflective instantiation of this static-only holder fails.
	 */
	private Conditions()
	{
		throw new AssertionError();
	}


	/**
	 * Checks the given {@code <T>} object for being non-null.
	 *
	 * @param <T> the type of the object to check for non-nullness
	 * @param object the {@code <T>} object to check for non-nullness
	 * @param objectName the name of the {@code <T>} object at hand
	 * @return if {@code <T>} object is non-null, it will be returned
	 * @throws NullPointerException
	 *             if {@code <T>} object is null
	 */
	public static <T> T isNotNull( @Nullable final T object,
			@Nonnull final String objectName )
	{
		if ( object == null )
		{
			throw new NullPointerException( MessageFormat.format(
					"The <{0}> must not be null!", objectName ) );
		}
		return object;
	}


	public static String argumentNotEmpty( @Nullable final String argument,
			@Nonnull final String argumentName )
	{
		// Checked first so a null argument raises NullPointerException rather than failing on
		// isEmpty(); only non-null, zero-length input gets IllegalArgumentException.
		isNotNull( argument, argumentName );
		if ( argument.isEmpty() )
		{
			final String message = MessageFormat.format(
					"The <{0}> must not be an empty String!", argumentName );
			throw new IllegalArgumentException( message );
		}
		return argument;
	}


	/**
	 * Serves non-String sequences such as StringBuilder; a String argument binds to the more
	 * specific String overload.
	 */
	public static CharSequence argumentNotEmpty(
			@Nullable final CharSequence argument,
			@Nonnull final String argumentName )
	{
		isNotNull( argument, argumentName );
		if ( argument.length() == 0 )
		{
			final String message = MessageFormat.format(
					"The <{0}> must not be an empty CharSequence!",
					argumentName );
			throw new IllegalArgumentException( message );
		}
		return argument;
	}
}
