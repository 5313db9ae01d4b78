/*
 * Derives a key from a password and salt by repeated hashing with a supplied digest, keeping the
 * iteration count and salt between calls. setSalt must come before deriveKey; the result is one
 * digest output long, 16 bytes with MD5.
 */
package COM.rsa.jsafe;

// PKCS #5 v1.5 key derivation; its parameter is the iteration count
class JA_PKCS5PBE implements JA_PasswordStandard
{
	/**
	 * Used until a count is given; an empty parameter list keeps the current count.
	 */
	private int count = 1000;
	private byte[] salt;

	public void setInstantiationParameters(int[] parameters) throws JSAFE_InvalidParameterException
	{
		if (parameters.length > 1 || (parameters.length == 1 && parameters[0] <= 0))
		{
			throw new JSAFE_InvalidParameterException("PKCS5PBE takes one iteration count above 0.");
		}
		if (parameters.length == 1)
		{
			count = parameters[0];
		}
	}

	public String getAlgorithm()
	{
		return "PKCS5PBE";
	}

	public int[] getInstantiationParameters()
	{
		return new int[] { count };
	}

	public void setSalt(byte[] in, int off, int len)
	{
		salt = new byte[len];
		System.arraycopy(in, off, salt, 0, len);
	}

	public byte[] getSalt()
	{
		return salt == null ? null : salt.clone();
	}

	// T = digest(password || salt), then T = digest(T), count times in all
	public byte[] deriveKey(JA_AlgaeDigest digest, byte[] password) throws JSAFE_InvalidUseException
	{
		if (salt == null)
		{
			throw new JSAFE_InvalidUseException("No salt set.");
		}
		// The first digest input is the password then the salt; with count 1 the result is just
		// digest(password || salt).
		byte[] t = new byte[password.length + salt.length];
		System.arraycopy(password, 0, t, 0, password.length);
		System.arraycopy(salt, 0, t, password.length, salt.length);
		for (int i = 0; i < count; i++)
		{
			byte[] next = digest.digest(t);
			// Each intermediate value, the first holding the password, is wiped once hashed.
			JSAFE_Obfuscator.overwrite(t);
			t = next;
		}
		return t;
	}
}
