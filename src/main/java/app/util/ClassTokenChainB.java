/*
 * Singleton PairHandler whose handle never returns, throwing the result of
 * FieldDescriptors.unsupported(context). Class initialization registers five nested ProtoField
 * attachments around Ordinal(1), with tags 2 through 5 applied from the inside out.
 */
package app.util;

import app.encoding.PairHandler;

public final class ClassTokenChainB implements PairHandler {
    public static final ClassTokenChainB INSTANCE = new ClassTokenChainB();

    @Override
    public void handle(Object context, Object arguments) {
        throw FieldDescriptors.unsupported(context);
    }

    static {
        // Runs once, after INSTANCE is assigned, because static initializers execute in textual
        // order.
        FieldDescriptors.register(
            FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                    FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                        FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                            FieldDescriptors.attach(ProtoField.class, new Ordinal(1)), 2)), 3)), 4)), 5)));
    }
}
