/*
 * Plain holder pairing a key string with a value string.
 */
package torneza;

final class KeyValue
{
    String key;

    String value;
}
