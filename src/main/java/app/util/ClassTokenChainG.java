/*
 * Singleton PairHandler; handle throws the result of FieldDescriptors.unsupported(context). Its
 * static block registers three ProtoField attachments nested around Ordinal(1), carrying tag 2
 * inside and tag 3 outside.
 */
package app.util;

import app.encoding.PairHandler;

public final class ClassTokenChainG implements PairHandler {
    public static final ClassTokenChainG INSTANCE = new ClassTokenChainG();

    @Override
    public void handle(Object context, Object arguments) {
        throw FieldDescriptors.unsupported(context);
    }

    static {
        FieldDescriptors.register(
            FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                    FieldDescriptors.attach(ProtoField.class, new Ordinal(1)), 2)), 3)));
    }
}
