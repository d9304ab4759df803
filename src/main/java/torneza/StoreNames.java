/*
 * Holds two static name strings, which stay null until assigned.
 */
package torneza;

final class StoreNames
{

    public static String primaryName;

    public static String secondaryName;
}
