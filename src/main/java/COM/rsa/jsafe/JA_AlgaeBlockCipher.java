package COM.rsa.jsafe;

interface JA_AlgaeBlockCipher
{
	void setInstantiationParameters(int[] parameters) throws JSAFE_InvalidParameterException;

	String getAlgorithm();

	int getBlockSize();

	void setKey(byte[] key, boolean encrypt) throws JSAFE_InvalidKeyException;

	// One block, in the direction of the key
	void processBlock(byte[] in, int inOff, byte[] out, int outOff);

	void clearSensitiveData();
}
