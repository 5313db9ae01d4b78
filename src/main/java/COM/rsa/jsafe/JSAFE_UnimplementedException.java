/*
 * Signals an algorithm, device or encoded ID the cipher cannot handle.
 */
package COM.rsa.jsafe;

public class JSAFE_UnimplementedException extends JSAFE_Exception
{
	public JSAFE_UnimplementedException(String message)
	{
		super(message);
	}
}
