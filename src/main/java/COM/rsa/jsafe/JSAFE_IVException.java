/*
 * Signals an IV of the wrong length, or none set when decrypting.
 */
package COM.rsa.jsafe;

public class JSAFE_IVException extends JSAFE_Exception
{
	public JSAFE_IVException(String message)
	{
		super(message);
	}
}
