/* Stand-in for ML Kit's model-name helper (shortened name): c.a gives the name of a model option. */
package n2;

public final class f_2 {
    public static final f_2 c = new f_2();

    public String a(Object model) {
        return String.valueOf(model);
    }
}
