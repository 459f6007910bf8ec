/*
 * Singleton handler whose handle always throws FieldDescriptors.unsupported(context); class
 * loading registers a single ProtoField attachment of Ordinal(1) with no tags.
 */
package app.util;

import app.encoding.PairHandler;

public final class EmptyChainHandlerD implements PairHandler {
    public static final EmptyChainHandlerD INSTANCE = new EmptyChainHandlerD();

    @Override
    public void handle(Object context, Object arguments) {
        throw FieldDescriptors.unsupported(context);
    }

    static {
        FieldDescriptors.register(
            FieldDescriptors.attach(ProtoField.class, new Ordinal(1)));
    }
}
