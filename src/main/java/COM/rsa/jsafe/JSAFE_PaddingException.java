/*
 * Signals final decrypted bytes whose padding does not check out.
 */
package COM.rsa.jsafe;

public class JSAFE_PaddingException extends JSAFE_Exception
{
	public JSAFE_PaddingException(String message)
	{
		super(message);
	}
}
