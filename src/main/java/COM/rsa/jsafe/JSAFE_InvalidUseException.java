/*
 * Signals a call out of order, such as updating before any init.
 */
package COM.rsa.jsafe;

public class JSAFE_InvalidUseException extends JSAFE_Exception
{
	public JSAFE_InvalidUseException(String message)
	{
		super(message);
	}
}
