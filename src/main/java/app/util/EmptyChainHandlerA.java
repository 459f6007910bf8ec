/*
 * Singleton handler that always throws FieldDescriptors.unsupported(context); loading it registers
 * a single ProtoField attachment of Ordinal(1) with no tags.
 */
package app.util;

import app.encoding.PairHandler;

public final class EmptyChainHandlerA implements PairHandler {
    public static final EmptyChainHandlerA INSTANCE = new EmptyChainHandlerA();

    @Override
    public void handle(Object context, Object arguments) {
        throw FieldDescriptors.unsupported(context);
    }

    static {
        FieldDescriptors.register(
            FieldDescriptors.attach(ProtoField.class, new Ordinal(1)));
    }
}
