/*
 * PairHandler singleton whose handle never returns normally: it throws whatever
 * FieldDescriptors.unsupported builds from the context. Initializing the class registers a deep
 * chain of eleven ProtoField attachments.
 */
package app.util;

import app.encoding.PairHandler;

public final class ClassTokenChainH implements PairHandler {
    /**
     * Created before the static block, which runs in textual order; touching INSTANCE from outside
     * first runs that registration.
     */
    public static final ClassTokenChainH INSTANCE = new ClassTokenChainH();

    @Override
    public void handle(Object context, Object arguments) {
        throw FieldDescriptors.unsupported(context);
    }

    static {
        // Built from the inside out: Ordinal(1) gets an attachment, then withTag applies 2, then
        // another attachment, and so on up to tag 11, so the outermost value carries tag 11.
        FieldDescriptors.register(
            FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                    FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                        FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                            FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                                FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                                    FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                                        FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                                            FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                                                FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                                                    FieldDescriptors.attach(ProtoField.class, new Ordinal(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)), 9)), 10)), 11)));
    }
}
