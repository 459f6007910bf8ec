/*
 * Stateless PairHandler singleton; handle throws FieldDescriptors.unsupported(context). Class
 * loading registers two nested ProtoField attachments around Ordinal(1), joined by tag 2.
 */
package app.util;

import app.encoding.PairHandler;

public final class SingleClassTokenHandlerA implements PairHandler {
    public static final SingleClassTokenHandlerA INSTANCE = new SingleClassTokenHandlerA();

    @Override
    public void handle(Object context, Object arguments) {
        throw FieldDescriptors.unsupported(context);
    }

    static {
        FieldDescriptors.register(
            FieldDescriptors.attach(ProtoField.class, FieldDescriptors.withTag(
                FieldDescriptors.attach(ProtoField.class, new Ordinal(1)), 2)));
    }
}
