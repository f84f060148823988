package com.galtaren.spaces.serialize;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose objects are stored in a space. The name is the short type name of the
 * stored documents; serializeUsing names a serializer that writes and reads the whole object in
 * place of the field-by-field default.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ClassSerializer {
    String name();

    /**
     * The default ObjectSerializer means field-by-field serialization; ClassInfo then sets no
     * class serializer.
     */
    Class<? extends BaseSerializer> serializeUsing() default ObjectSerializer.class;
}
