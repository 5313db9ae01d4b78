package COM.rsa.jsafe;

interface JA_AlgaeStreamCipher
{
	void setInstantiationParameters(int[] parameters) throws JSAFE_InvalidParameterException;

	String getAlgorithm();

	void setKey(byte[] key) throws JSAFE_InvalidKeyException;

	// Back to the start of the key stream
	void reset();

	int process(byte[] in, int inOff, int len, byte[] out, int outOff);

	void clearSensitiveData();
}
