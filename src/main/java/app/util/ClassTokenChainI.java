/*
 * Stateless PairHandler singleton; handle always throws what FieldDescriptors.unsupported gives
 * for context. Class loading registers Ordinal(1) inside three nested ProtoField attachments,
 * tagged 2 and then 3 going outward.
 */
package app.util;

import app.encoding.PairHandler;

public final class ClassTokenChainI implements PairHandler {
    public static final ClassTokenChainI INSTANCE = new ClassTokenChainI();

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
