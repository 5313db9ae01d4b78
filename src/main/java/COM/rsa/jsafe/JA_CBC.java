/*
 * Cipher block chaining over a JA_AlgaeBlockCipher: each plaintext block is XORed with the
 * previous ciphertext block, or the IV for the first, before encryption, and decryption undoes it.
 * setIV must come before the first block, since chain is null until an IV is set.
 */
package COM.rsa.jsafe;

class JA_CBC implements JA_FeedbackMode
{
	/**
	 * Kept apart from chain so reset can start each message from the same IV.
	 */
	private byte[] iv;
	// The last ciphertext block, or the IV at the start of a message
	private byte[] chain;

	public void setInstantiationParameters(int[] parameters) throws JSAFE_InvalidParameterException
	{
		if (parameters.length != 0)
		{
			throw new JSAFE_InvalidParameterException("CBC takes no parameters.");
		}
	}

	public String getAlgorithm()
	{
		return "CBC";
	}

	public void setIV(byte[] in, int off, int len)
	{
		iv = new byte[len];
		System.arraycopy(in, off, iv, 0, len);
		reset();
	}

	public byte[] getIV()
	{
		return iv == null ? null : iv.clone();
	}

	public void reset()
	{
		chain = iv == null ? null : iv.clone();
	}

	public void encryptBlock(JA_AlgaeBlockCipher c, byte[] in, int inOff, byte[] out, int outOff)
	{
		for (int i = 0; i < chain.length; i++)
		{
			chain[i] ^= in[inOff + i];
		}
		c.processBlock(chain, 0, out, outOff);
		// The ciphertext just written becomes the chain value for the next block.
		System.arraycopy(out, outOff, chain, 0, chain.length);
	}

	public void decryptBlock(JA_AlgaeBlockCipher c, byte[] in, int inOff, byte[] out, int outOff)
	{
		// Kept first: out may be in
		byte[] next = new byte[chain.length];
		System.arraycopy(in, inOff, next, 0, next.length);
		c.processBlock(in, inOff, out, outOff);
		for (int i = 0; i < chain.length; i++)
		{
			out[outOff + i] ^= chain[i];
		}
		chain = next;
	}
}
