/* Stand-in for the trace module of the E2E Builder (ch.e2e.builder.trace): its tools.
 * Small working replacement, not the original. */
package ch.e2e.builder.trace.tools;

/**
 * Tools of the trace module.
 */
public final class TraceTools {
    private static final int PREFIX_LENGTH = 8;

    private TraceTools() {
    }

    /**
     * Creates a short prefix usable in folder names: the first letters and digits of the name.
     *
     * @param name a name
     * @return the prefix, "id" if the name holds no letter or digit
     */
    public static String createPrefix(String name) {
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < name.length() && prefix.length() < PREFIX_LENGTH; i++) {
            char c = name.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                prefix.append(c);
            }
        }
        return prefix.length() == 0 ? "id" : prefix.toString();
    }
}
