/*
 * Wraps a pluggable implementation behind five level methods, and each Logger method forwards its
 * message pattern and arguments unchanged to that implementation. forTag builds a Logger backed by
 * the stateless Disabled implementation, so calls through it produce no output and check none of
 * their arguments. FullyEnabled instead formats the pattern with MessageFormat and writes the
 * result to android.util.Log under its tag. It rejects an empty pattern, a null pattern or
 * arguments array, or a null throwable.
 */
package de.privitia.java.util;

import java.text.MessageFormat;

import javax.annotation.concurrent.Immutable;

@AllNonnull
@Immutable
public final class Logger
{
	private final LoggerImplementation loggerImplementation;


	private Logger( final LoggerImplementation loggerImplementation )
	{
		this.loggerImplementation = loggerImplementation;
	}


	public static Logger forSimpleClassName( final Class<?> clazz )
	{
		// A null class throws NullPointerException here, before forTag runs; an anonymous class
		// has an empty simple name.
		return forTag( Conditions.isNotNull( clazz, "class" ).getSimpleName() );
	}


	public static Logger forTag( final String tag )
	{
		// The tag is not passed on, and Disabled keeps no state, so each call returns an
		// equivalent no-op logger.
		return new Logger( new Disabled() );
	}


	public void info( final String message, final Object... args )
	{
		this.loggerImplementation.info( message, args );
	}


	public void debug( final String message, final Object... args )
	{
		this.loggerImplementation.debug( message, args );
	}


	public void warn( final String message, final Object... args )
	{
		this.loggerImplementation.warn( message, args );
	}


	public void error( final String message, final Object... args )
	{
		this.loggerImplementation.error( message, args );
	}


	public void error( final Throwable throwable, final String message,
			final Object... args )
	{
		this.loggerImplementation.error( throwable, message, args );
	}


	@Immutable
	private static final class Disabled implements LoggerImplementation
	{
		@Override
		public void info( final String message, final Object... args )
		{
			// Does nothing.
		}


		@Override
		public void debug( final String message, final Object... args )
		{
			// Does nothing.
		}


		@Override
		public void warn( final String message, final Object... args )
		{
			// Does nothing.
		}


		@Override
		public void error( final String message, final Object... args )
		{
			// Does nothing.
		}


		@Override
		public void error( final Throwable throwable, final String message,
				final Object... args )
		{
			// Does nothing.
		}
	}

	private interface LoggerImplementation
	{
		void info( String message, Object... args );

		void debug( String message, Object... args );

		void warn( String message, Object... args );

		void error( String message, Object... args );

		void error( Throwable throwable, String message, Object... args );
	}

	@AllNonnull
	@Immutable
	private static final class FullyEnabled implements LoggerImplementation
	{
		private final String tag;


		private FullyEnabled( final String tag )
		{
			this.tag = tag;
		}


		@Override
		public void info( final String message, final Object... args )
		{
			android.util.Log.i( this.tag, format( message, args ) );
		}


		@Override
		public void debug( final String message, final Object... args )
		{
			android.util.Log.d( this.tag, format( message, args ) );
		}


		@Override
		public void warn( final String message, final Object... args )
		{
			android.util.Log.w( this.tag, format( message, args ) );
		}


		@Override
		public void error( final String message, final Object... args )
		{
			android.util.Log.e( this.tag, format( message, args ) );
		}


		@Override
		public void error( final Throwable throwable, // NOSONAR
				final String message, final Object... args )
		{
			// The message is formatted before the throwable is checked, so a bad pattern fails
			// first.
			android.util.Log.e( this.tag, format( message, args ),
					checkThrowable( throwable ) );
		}


		/**
		 * Example: pattern "Saved {0} of {1}" with args 3 and 5 yields "Saved 3 of 5"; an empty
		 * pattern throws IllegalArgumentException, a null pattern or args array
		 * NullPointerException.
		 */
		private static String format( final String message, // NOSONAR
				final Object... args )
		{
			Conditions.argumentNotEmpty( message, "message pattern" );
			Conditions.isNotNull( args, "message args" );
			return MessageFormat.format( message, args );
		}


		private static Throwable checkThrowable(
				final Throwable throwable ) // NOSONAR
		{
			// Returns the same throwable so it can be passed straight into Log.e.
			return Conditions.isNotNull( throwable, "Throwable" );
		}
	}
}
