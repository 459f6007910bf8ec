/*
 * A stateless PairHandler singleton: handle always throws whatever FieldDescriptors.unsupported
 * returns for the context. Loading the class registers three nested ProtoField attachments built
 * outward from Ordinal(1), tagged 2 then 3.
 */
package app.util;

import app.encoding.PairHandler;

public final class ClassTokenChainA implements PairHandler {
    public static final ClassTokenChainA INSTANCE = new ClassTokenChainA();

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
