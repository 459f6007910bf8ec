/*
 * PairHandler singleton whose handle always throws what FieldDescriptors.unsupported returns.
 * Loading the class registers five ProtoField attachments nested around Ordinal(1), with tags 2,
 * 3, 4 and 5 applied outward.
 */
package app.util;

import app.encoding.PairHandler;

public final class ClassTokenChainF implements PairHandler {
    public static final ClassTokenChainF INSTANCE = new ClassTokenChainF();

    @Override
    public void handle(Object context, Object arguments) {
        throw FieldDescriptors.unsupported(context);
    }

    static {
        // Executes once per class load, after INSTANCE exists, since static code runs top to
        // bottom.
        FieldDescriptors.register(
            FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                    FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                        FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                            FieldDescriptors.attach(ProtoField.class, new Ordinal(1)), 2)), 3)), 4)), 5)));
    }
}
