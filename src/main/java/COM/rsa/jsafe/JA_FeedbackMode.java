package COM.rsa.jsafe;

interface JA_FeedbackMode
{
	void setInstantiationParameters(int[] parameters) throws JSAFE_InvalidParameterException;

	String getAlgorithm();

	// setIV and reset put the chaining back to the IV, for a new message
	void setIV(byte[] iv, int off, int len);

	byte[] getIV();

	void reset();

	void encryptBlock(JA_AlgaeBlockCipher c, byte[] in, int inOff, byte[] out, int outOff);

	void decryptBlock(JA_AlgaeBlockCipher c, byte[] in, int inOff, byte[] out, int outOff);
}
