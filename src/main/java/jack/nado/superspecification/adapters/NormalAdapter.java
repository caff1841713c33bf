/*
 * Declares an empty class with no fields or methods.
 */
package jack.nado.superspecification.adapters;

public class NormalAdapter
{
}
