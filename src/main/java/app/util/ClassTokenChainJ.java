/*
 * Singleton PairHandler whose handle throws FieldDescriptors.unsupported(context). Loading the
 * class registers five ProtoField attachments around Ordinal(1), with tags applied outward in the
 * order 2, 4, 5, 6.
 */
package app.util;

import app.encoding.PairHandler;

public final class ClassTokenChainJ implements PairHandler {
    public static final ClassTokenChainJ INSTANCE = new ClassTokenChainJ();

    @Override
    public void handle(Object context, Object arguments) {
        throw FieldDescriptors.unsupported(context);
    }

    static {
        // The tag sequence passes from 2 straight to 4, with no withTag 3 in this chain.
        FieldDescriptors.register(
            FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                    FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                        FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                            FieldDescriptors.attach(ProtoField.class, new Ordinal(1)), 2)), 4)), 5)), 6)));
    }
}
