/*
 * Plain holder of four strings: label, value, hint and extra.
 */
package torneza;

final class QuizEntry
{
	String label;

	String value;

	String hint;

	String extra;
}
