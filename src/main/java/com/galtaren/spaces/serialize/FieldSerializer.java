package com.galtaren.spaces.serialize;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that is written to a space document under its short name, with the given
 * serializer. A field with no views is written only in the default (full) view; AllViews puts it in
 * every view.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldSerializer {
    String shortName();

    Class<? extends BaseSerializer> serializeUsing();

    /**
     * The class to create when the field's declared type is an interface or abstract class.
     */
    Class<?> implementationClass() default Object.class;

    /**
     * An empty list puts the field in the default view only; listing a view also covers views that
     * extend it.
     */
    Class<? extends SerializationView>[] views() default {};

    /**
     * When false, a null value leaves the field out of the document.
     */
    boolean serializeIfNull() default false;
}
