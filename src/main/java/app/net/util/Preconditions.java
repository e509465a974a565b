/*
 * checkArgument throws IllegalArgumentException on every call, with the message formatted by
 * String.format; callers test the condition before calling.
 */
package app.net.util;

public class Preconditions {
    public static void checkArgument(String message, Object... args) {
        throw new IllegalArgumentException(String.format(message, args));
    }
}
