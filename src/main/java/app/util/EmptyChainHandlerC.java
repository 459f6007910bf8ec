/*
 * Singleton handler that always throws FieldDescriptors.unsupported(context); its static block
 * registers just one ProtoField attachment of Ordinal(1), untagged.
 */
package app.util;

import app.encoding.PairHandler;

public final class EmptyChainHandlerC implements PairHandler {
    public static final EmptyChainHandlerC INSTANCE = new EmptyChainHandlerC();

    @Override
    public void handle(Object context, Object arguments) {
        throw FieldDescriptors.unsupported(context);
    }

    static {
        FieldDescriptors.register(
            FieldDescriptors.attach(ProtoField.class, new Ordinal(1)));
    }
}
