/*
 * Signals input the cipher cannot finish, such as a partial block.
 */
package COM.rsa.jsafe;

public class JSAFE_InputException extends JSAFE_Exception
{
	public JSAFE_InputException(String message)
	{
		super(message);
	}
}
