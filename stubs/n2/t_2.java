/* Stand-in for the play-services preconditions (shortened name): a throws the message when the condition fails. */
package n2;

public final class t_2 {
    private t_2() {
    }

    public static void a(String message, boolean condition) {
        if (!condition) throw new IllegalArgumentException(message);
    }
}
