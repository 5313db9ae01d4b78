/*
 * Pads a partial block for JG_BlockCipher and checks and strips that padding after decryption.
 */
package COM.rsa.jsafe;

// n bytes of value n, 1 to the block size
class JA_PKCS5Padding implements JA_SymmetricPaddingScheme
{
	public void setInstantiationParameters(int[] parameters) throws JSAFE_InvalidParameterException
	{
		if (parameters.length != 0)
		{
			throw new JSAFE_InvalidParameterException("PKCS5Padding takes no parameters.");
		}
	}

	public String getAlgorithm()
	{
		return "PKCS5Padding";
	}

	public void pad(byte[] block, int len)
	{
		// Example: block 8, len 5 writes three bytes of value 3; JG_BlockCipher passes len below
		// block.length, so at least one byte is written.
		for (int i = len; i < block.length; i++)
		{
			block[i] = (byte) (block.length - len);
		}
	}

	public int unpad(byte[] block, int len) throws JSAFE_PaddingException
	{
		// Example: len 8 ending 03 03 03 returns 5; an empty block, a last byte of 0 or a count
		// above len is refused.
		int n = len == 0 ? 0 : block[len - 1] & 0xff;
		if (n == 0 || n > len)
		{
			throw new JSAFE_PaddingException("Bad padding.");
		}
		for (int i = len - n; i < len; i++)
		{
			if (block[i] != (byte) n)
			{
				throw new JSAFE_PaddingException("Bad padding.");
			}
		}
		return len - n;
	}
}
