/*
 * Signals key data unfit for the cipher, such as a wrong length.
 */
package COM.rsa.jsafe;

public class JSAFE_InvalidKeyException extends JSAFE_Exception
{
	public JSAFE_InvalidKeyException(String message)
	{
		super(message);
	}
}
