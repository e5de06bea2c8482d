package android.support.a;

/**
 * Stand-in for a support library class that is only used as a field type.
 */
public class a_2 {
}
