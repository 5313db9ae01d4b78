/*
 * Runs a stream cipher as a JSAFE symmetric cipher with no buffering, IV or padding: updates pass
 * bytes straight through the key stream and finals only restart it. Encryption and decryption are
 * the same operation, told apart only by the state checks inherited from JG_SymmetricCipher.
 */
package COM.rsa.jsafe;

import java.security.SecureRandom;

class JG_StreamCipher extends JG_SymmetricCipher
{
	private final JA_AlgaeStreamCipher cipher;

	JG_StreamCipher(JA_AlgaeStreamCipher cipher)
	{
		this.cipher = cipher;
	}

	public String getEncryptionAlgorithm()
	{
		return cipher.getAlgorithm();
	}

	public void setAlgorithmParameters(int[] parameterNumbers) throws JSAFE_InvalidParameterException
	{
		cipher.setInstantiationParameters(parameterNumbers);
	}

	void init(byte[] key, SecureRandom random, boolean encrypt) throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException, JSAFE_IVException
	{
		// random and encrypt go unused: keying alone starts the key stream, the same for both
		// directions.
		cipher.setKey(key);
	}

	void reset()
	{
		cipher.reset();
	}

	public int encryptUpdate(byte[] input, int inputOffset, int len, byte[] output, int outputOffset) throws JSAFE_InvalidUseException
	{
		checkState(true);
		return cipher.process(input, inputOffset, len, output, outputOffset);
	}

	public int decryptUpdate(byte[] input, int inputOffset, int inLen, byte[] output, int outputOffset) throws JSAFE_InvalidUseException
	{
		checkState(false);
		return cipher.process(input, inputOffset, inLen, output, outputOffset);
	}

	public int encryptFinal(byte[] output, int outputOffset) throws JSAFE_InvalidUseException
	{
		checkState(true);
		// Restarts the key stream so the next message uses it from the start; nothing is held
		// back, so nothing is written.
		reset();
		return 0;
	}

	public int decryptFinal(byte[] output, int outOffset) throws JSAFE_InvalidUseException
	{
		checkState(false);
		reset();
		return 0;
	}

	public int getOutputBufferSize(int minimumInputSize)
	{
		// Output is exactly as long as input.
		return minimumInputSize;
	}

	public byte[] getDERAlgorithmID() throws JSAFE_UnimplementedException
	{
		// There is no OID here for a stream cipher, so this always throws.
		throw new JSAFE_UnimplementedException("No algorithm ID for " + getEncryptionAlgorithm());
	}

	public void clearSensitiveData()
	{
		cipher.clearSensitiveData();
		super.clearSensitiveData();
	}
}
