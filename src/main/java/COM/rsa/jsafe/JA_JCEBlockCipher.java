/*
 * Adapts a javax.crypto block cipher so the library's own feedback modes can drive it one block at
 * a time. setKey must precede processBlock, which encrypts or decrypts as the key was set;
 * clearSensitiveData drops the Cipher, so setKey is needed again after it.
 */
package COM.rsa.jsafe;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

// A block cipher run by javax.crypto as <name>/ECB/NoPadding
abstract class JA_JCEBlockCipher implements JA_AlgaeBlockCipher
{
	private final String name;
	private final int blockSize;
	private Cipher cipher;

	JA_JCEBlockCipher(String name, int blockSize)
	{
		this.name = name;
		this.blockSize = blockSize;
	}

	public void setInstantiationParameters(int[] parameters) throws JSAFE_InvalidParameterException
	{
		if (parameters.length != 0)
		{
			throw new JSAFE_InvalidParameterException(name + " takes no parameters.");
		}
	}

	public String getAlgorithm()
	{
		return name;
	}

	public int getBlockSize()
	{
		return blockSize;
	}

	public void setKey(byte[] key, boolean encrypt) throws JSAFE_InvalidKeyException
	{
		try
		{
			// ECB with no padding makes update a bare block transform; chaining and padding are
			// left to the feedback mode and padding scheme.
			cipher = Cipher.getInstance(name + "/ECB/NoPadding");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, name));
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			// A key of the wrong length, refused by the provider or by SecretKeySpec, ends here.
			throw new JSAFE_InvalidKeyException("Bad " + name + " key.");
		}
	}

	public void processBlock(byte[] in, int inOff, byte[] out, int outOff)
	{
		try
		{
			cipher.update(in, inOff, blockSize, out, outOff);
		}
		catch (ShortBufferException e)
		{
			// The interface declares no checked exception, so a too short output becomes an
			// unchecked one.
			throw new ArrayIndexOutOfBoundsException("Output too short.");
		}
	}

	// The JDK's own copy of the key cannot be wiped: drop it
	public void clearSensitiveData()
	{
		cipher = null;
	}
}
