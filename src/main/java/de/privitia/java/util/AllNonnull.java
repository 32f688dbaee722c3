package de.privitia.java.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.Nonnull;
import javax.annotation.meta.TypeQualifierDefault;

/**
 * Makes the fields, method return values and parameters of the annotated type or package non-null
 * unless they are annotated otherwise, e.g. with {@link javax.annotation.Nullable}.
 */
@Documented
@Nonnull
@TypeQualifierDefault( { ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER } )
@Retention( RetentionPolicy.RUNTIME )
@Target( { ElementType.TYPE, ElementType.PACKAGE } )
public @interface AllNonnull
{
}
