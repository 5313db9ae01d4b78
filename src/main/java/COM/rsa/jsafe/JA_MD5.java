/*
 * MD5 from java.security, taking no parameters; each digest call hashes its whole input, gives 16
 * bytes and leaves the MessageDigest reset for the next call.
 */
package COM.rsa.jsafe;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class JA_MD5 implements JA_AlgaeDigest
{
	private final MessageDigest md;

	JA_MD5() throws NoSuchAlgorithmException
	{
		md = MessageDigest.getInstance("MD5");
	}

	public void setInstantiationParameters(int[] parameters) throws JSAFE_InvalidParameterException
	{
		if (parameters.length != 0)
		{
			throw new JSAFE_InvalidParameterException("MD5 takes no parameters.");
		}
	}

	public String getAlgorithm()
	{
		return "MD5";
	}

	public byte[] digest(byte[] input)
	{
		return md.digest(input);
	}
}
