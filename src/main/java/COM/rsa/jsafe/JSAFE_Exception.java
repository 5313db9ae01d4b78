/*
 * Base checked exception of this package, carrying only a message.
 */
package COM.rsa.jsafe;

public class JSAFE_Exception extends Exception
{
	public JSAFE_Exception(String message)
	{
		super(message);
	}
}
