/*
 * Singleton PairHandler whose handle throws the result of FieldDescriptors.unsupported(context)
 * every time. Class initialization registers six nested ProtoField attachments, from Ordinal(1)
 * outward, with tags 2 to 6.
 */
package app.util;

import app.encoding.PairHandler;

public final class ClassTokenChainE implements PairHandler {
    /**
     * Assigned before the static block runs; the first outside access to INSTANCE triggers that
     * registration.
     */
    public static final ClassTokenChainE INSTANCE = new ClassTokenChainE();

    @Override
    public void handle(Object context, Object arguments) {
        throw FieldDescriptors.unsupported(context);
    }

    static {
        FieldDescriptors.register(
            FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                    FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                        FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                            FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                                FieldDescriptors.attach(ProtoField.class, new Ordinal(1)), 2)), 3)), 4)), 5)), 6)));
    }
}
