/*
 * Holds four int constants with literal values, which the compiler copies into every class that
 * reads them.
 */
package app.res;

public final class StyleIds {

    public static final int styleA = 2131951620;

    public static final int styleB = 2131952169;

    public static final int styleC = 2131952181;

    public static final int styleD = 2131952182;
}
