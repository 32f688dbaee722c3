package de.privitia.java.util;

import java.util.NoSuchElementException;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A container which holds either one non-null value or nothing.
 *
 * @param <T> the type of the value
 */
@AllNonnull
@Immutable
public final class Maybe<T>
{
	private static final Maybe<?> EMPTY = new Maybe<>( null );

	@Nullable
	private final T value;


	private Maybe( @Nullable final T value )
	{
		this.value = value;
	}


	/**
	 * @throws NullPointerException if the value is null
	 */
	public static <T> Maybe<T> of( final T value )
	{
		return new Maybe<>( Conditions.isNotNull( value, "value" ) );
	}


	public static <T> Maybe<T> ofNullable( @Nullable final T value )
	{
		return ( value == null ) ? Maybe.<T>empty() : new Maybe<>( value );
	}


	@SuppressWarnings( "unchecked" )
	public static <T> Maybe<T> empty()
	{
		return (Maybe<T>) EMPTY;
	}


	public boolean isPresent()
	{
		return value != null;
	}


	/**
	 * @throws NoSuchElementException if this Maybe is empty
	 */
	public T get()
	{
		if ( value == null )
		{
			throw new NoSuchElementException( "The Maybe is empty!" );
		}
		return value;
	}


	@Nullable
	public T orElse( @Nullable final T other )
	{
		return ( value == null ) ? other : value;
	}


	/**
	 * Gives an empty Maybe if this one is empty or if the mapper returns null.
	 */
	public <R> Maybe<R> map( final Function<? super T, ? extends R> mapper )
	{
		return ( value == null ) ? Maybe.<R>empty() : Maybe.<R>ofNullable( mapper.apply( value ) );
	}


	public void ifPresent( final Acceptor<? super T> acceptor )
	{
		if ( value != null )
		{
			acceptor.accept( value );
		}
	}
}
