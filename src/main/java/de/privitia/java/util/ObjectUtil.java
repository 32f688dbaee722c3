package de.privitia.java.util;

import java.util.Arrays;

import javax.annotation.Nullable;

public final class ObjectUtil
{
	private ObjectUtil()
	{
		throw new AssertionError();
	}


	/**
	 * Checks the given two objects for being equal.
	 *
	 * <p>
	 * Note: The check is null-reference safe!
	 * </p>
	 *
	 * @param first
	 *            the first Object to test for equality with the second Object
	 * @param second
	 *            the second Object to test for equality with the first Object
	 * @return <code>true</code> if both Objects are equal (null-reference
	 *         safe), otherwise <code>false</code>
	 */
	public static boolean areEqual( @Nullable final Object first,
			@Nullable final Object second )
	{
		if ( first == null )
		{
			return second == null;
		}
		// The identity test skips equals() when both are the same reference.
		return ( first == second ) || first.equals( second );
	}


	/**
	 * Returns the hashCode value of the first given non-null Object, or implies
	 * that of the following Objects.
	 *
	 * @param first
	 *            the first Object of which to calculate (or imply) the hashCode
	 * @param others
	 *            the other objects if applied
	 * @return the hashCode value of the first given non-null Object, or implies
	 *         that of the following Objects, else {@code 0}
	 *
	 * @see java.util.Arrays#hashCode(Object[])
	 */
	public static int hashCode( @Nullable final Object first,
			@Nullable final Object... others )
	{
		if ( first != null )
		{
			// A lone non-null value returns its own hashCode, not Arrays.hashCode of a one-element
			// array (31 + h); a literal null as the sole vararg also counts as no others.
			if ( ( others == null ) || ( others.length <= 0 ) )
			{
				return first.hashCode();
			}
			final Object[] values = new Object[others.length + 1];
			values[0] = first;
			System.arraycopy( others, 0, values, 1, others.length );
			return Arrays.hashCode( values );
		}
		// A null first argument yields 0 whatever the other values are.
		return 0;
	}
}
