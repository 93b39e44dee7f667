/*
 * Holds a single int resource id constant named rating.
 */
package app.base;

@SuppressWarnings("unused")
public final class RatingResIds {
    public static final int rating = 2131558403;
}
