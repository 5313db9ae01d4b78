package COM.rsa.jsafe;

interface JA_SymmetricPaddingScheme
{
	void setInstantiationParameters(int[] parameters) throws JSAFE_InvalidParameterException;

	String getAlgorithm();

	// Fills block after its first len bytes
	void pad(byte[] block, int len);

	// Returns how many of the last len decrypted bytes are data
	int unpad(byte[] block, int len) throws JSAFE_PaddingException;
}
