/*
 * RC4 from javax.crypto; the same key stream both encrypts and decrypts, so the Cipher is always
 * in encrypt mode. A copy of the key is kept so reset can restart the key stream for a new
 * message; setKey must precede process and reset.
 */
package COM.rsa.jsafe;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

// RC4 run by javax.crypto as ARCFOUR
class JA_RC4 implements JA_AlgaeStreamCipher
{
	/**
	 * Copy of the last accepted key, needed to initialize the Cipher again on reset.
	 */
	private byte[] key;
	private Cipher cipher;

	public void setInstantiationParameters(int[] parameters) throws JSAFE_InvalidParameterException
	{
		if (parameters.length != 0)
		{
			throw new JSAFE_InvalidParameterException("RC4 takes no parameters.");
		}
	}

	public String getAlgorithm()
	{
		return "RC4";
	}

	public void setKey(byte[] input) throws JSAFE_InvalidKeyException
	{
		try
		{
			cipher = Cipher.getInstance("ARCFOUR");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(input, "ARCFOUR"));
			key = input.clone();
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			throw new JSAFE_InvalidKeyException("Bad RC4 key.");
		}
	}

	public void reset()
	{
		try
		{
			// Initializing again with the same key starts the key stream over from its first byte.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
		}
		catch (InvalidKeyException e)
		{
			// Cannot happen: setKey accepted this key before
		}
	}

	public int process(byte[] in, int inOff, int len, byte[] out, int outOff)
	{
		// Zero or negative lengths produce nothing and leave the key stream where it is.
		if (len <= 0)
		{
			return 0;
		}
		try
		{
			return cipher.update(in, inOff, len, out, outOff);
		}
		catch (ShortBufferException e)
		{
			throw new ArrayIndexOutOfBoundsException("Output too short.");
		}
	}

	// The JDK's own copy of the key cannot be wiped: drop it
	public void clearSensitiveData()
	{
		JSAFE_Obfuscator.overwrite(key);
		key = null;
		cipher = null;
	}
}
