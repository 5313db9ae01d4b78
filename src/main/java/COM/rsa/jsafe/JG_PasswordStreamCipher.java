/*
 * Runs a stream cipher keyed by a password: init derives the key from the password and salt
 * through the password standard, first making a random salt when encrypting without one. The
 * standard keeps the salt and iteration count; there is no IV, and with MD5 the stream cipher key
 * is 16 bytes.
 */
package COM.rsa.jsafe;

import java.security.SecureRandom;

// The key's data is the password; the derived key is the stream cipher's key
class JG_PasswordStreamCipher extends JG_StreamCipher
{
	private final JA_AlgaeDigest digest;
	private final JA_PasswordStandard standard;

	JG_PasswordStreamCipher(JA_AlgaeDigest digest, JA_AlgaeStreamCipher cipher, JA_PasswordStandard standard)
	{
		super(cipher);
		this.digest = digest;
		this.standard = standard;
	}

	public String getDigestAlgorithm()
	{
		return digest.getAlgorithm();
	}

	public String getPasswordStandard()
	{
		return standard.getAlgorithm();
	}

	public byte[] getSalt()
	{
		return standard.getSalt();
	}

	public void setSalt(byte[] input, int offset, int len)
	{
		standard.setSalt(input, offset, len);
	}

	public void generateSalt(SecureRandom rand)
	{
		// Eight random bytes, replacing any salt set before.
		byte[] salt = new byte[8];
		rand.nextBytes(salt);
		setSalt(salt, 0, salt.length);
	}

	public int[] getPBEParameters()
	{
		return standard.getInstantiationParameters();
	}

	public void setPBEParameters(int[] iCounts) throws JSAFE_InvalidParameterException
	{
		standard.setInstantiationParameters(iCounts);
	}

	void init(byte[] password, SecureRandom random, boolean encrypt) throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException, JSAFE_IVException
	{
		byte[] dk = deriveKey(digest, standard, password, random, encrypt);
		try
		{
			// The derived bytes, not the password, key the stream cipher.
			super.init(dk, random, encrypt);
		}
		finally
		{
			// Wiped whether or not the key was accepted.
			JSAFE_Obfuscator.overwrite(dk);
		}
	}
}
