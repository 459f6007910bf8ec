/*
 * Stateless singleton handler that always throws FieldDescriptors.unsupported(context) from
 * handle. Its static block registers a chain of three ProtoField attachments nested around
 * Ordinal(1), tagged 2 and then 3 going outward.
 */
package app.util;

import app.encoding.PairHandler;

public final class ClassTokenChainD implements PairHandler {
    public static final ClassTokenChainD INSTANCE = new ClassTokenChainD();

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
