/*
 * Stateless singleton whose handle throws FieldDescriptors.unsupported(context); class loading
 * registers one ProtoField attachment of Ordinal(1) and no tags.
 */
package app.util;

import app.encoding.PairHandler;

public final class EmptyChainHandlerB implements PairHandler {
    public static final EmptyChainHandlerB INSTANCE = new EmptyChainHandlerB();

    @Override
    public void handle(Object context, Object arguments) {
        throw FieldDescriptors.unsupported(context);
    }

    static {
        FieldDescriptors.register(
            FieldDescriptors.attach(ProtoField.class, new Ordinal(1)));
    }
}
