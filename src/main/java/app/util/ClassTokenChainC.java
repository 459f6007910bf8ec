/*
 * PairHandler singleton with no state; handle throws what FieldDescriptors.unsupported yields for
 * context. On class load it registers Ordinal(1) wrapped in three ProtoField attachments, with
 * withTag 2 and then 3 between them.
 */
package app.util;

import app.encoding.PairHandler;

public final class ClassTokenChainC implements PairHandler {
    public static final ClassTokenChainC INSTANCE = new ClassTokenChainC();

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
