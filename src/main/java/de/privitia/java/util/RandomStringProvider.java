/*
 * Supplies strings of uppercase letters A to Z whose length is fixed when the instance is created
 * (default five). Each get call draws from a new Random instance.
 */
package de.privitia.java.util;

import java.util.Random;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class RandomStringProvider implements Provider<String>
{
	private static final char CAPITAL_A = 'A';
	private static final char CAPITAL_Z = 'Z';

	static final byte DEFAULT_LENGTH = 5;

	private final int stringLength;


	private RandomStringProvider( final int stringLength )
	{
		this.stringLength = stringLength;
	}


	public static RandomStringProvider getInstance()
	{
		return new RandomStringProvider( DEFAULT_LENGTH );
	}


	public static RandomStringProvider getInstance( final int length )
	{
		return new RandomStringProvider( length );
	}


	@Override
	public String get()
	{
		final Random random = new Random();
		// A negative length throws NegativeArraySizeException here; zero yields an empty string.
		final StringBuilder sb = new StringBuilder( this.stringLength );
		for ( int index = 0; index < this.stringLength; ++index )
		{
			// Letters from A to Z, both inclusive.
			final char capitalLetter = ( char )( CAPITAL_A + random.nextInt(
					CAPITAL_Z - CAPITAL_A + 1 ) );
			// nextInt(26) returns 0 to 25, so the letters run from 'A' (65) to 'Z' (90).
			sb.append( capitalLetter );
		}
		return sb.toString();
	}
}
