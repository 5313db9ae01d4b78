/*
 * Runs a block cipher, a feedback mode and a padding scheme together as a JSAFE symmetric cipher,
 * buffering input up to one block. init keys the cipher, supplies or checks the IV and resets;
 * updates turn full blocks into output through the feedback mode, and the final pads or unpads the
 * last block, then resets for the next message. The IV also forms the parameters of the DER
 * algorithm ID, and setAlgorithmBER reads it back from one.
 */
package COM.rsa.jsafe;

import COM.rsa.asn1.ASN_Exception;

import java.security.SecureRandom;
import java.util.Arrays;

class JG_BlockCipher extends JG_SymmetricCipher
{
	private final JA_AlgaeBlockCipher cipher;
	private final JA_FeedbackMode feedback;
	private final JA_SymmetricPaddingScheme padding;
	// Encrypting, a block is processed as it fills; decrypting, the last full one waits for the final
	private final byte[] buffer;
	/**
	 * Bytes held in buffer, 0 to the block size; only decryption leaves it full between calls.
	 */
	private int buffered;

	JG_BlockCipher(JA_AlgaeBlockCipher cipher, JA_FeedbackMode feedback, JA_SymmetricPaddingScheme padding)
	{
		this.cipher = cipher;
		this.feedback = feedback;
		this.padding = padding;
		// The buffer's length is the block size from here on; getBlockSize and the IV checks read
		// it from there.
		buffer = new byte[cipher.getBlockSize()];
	}

	public int getBlockSize()
	{
		return buffer.length;
	}

	public String getEncryptionAlgorithm()
	{
		return cipher.getAlgorithm();
	}

	public String getFeedbackMode()
	{
		return feedback.getAlgorithm();
	}

	public String getPaddingScheme()
	{
		return padding.getAlgorithm();
	}

	public void setAlgorithmParameters(int[] parameterNumbers) throws JSAFE_InvalidParameterException
	{
		cipher.setInstantiationParameters(parameterNumbers);
	}

	public void setIV(byte[] input, int psOffset, int len) throws JSAFE_IVException
	{
		// The feedback mode takes the IV as given, so its length is checked here against the block
		// size.
		if (len != buffer.length)
		{
			throw new JSAFE_IVException("The IV must be " + buffer.length + " bytes.");
		}
		feedback.setIV(input, psOffset, len);
	}

	public byte[] getIV()
	{
		return feedback.getIV();
	}

	public void generateIV(SecureRandom rand) throws JSAFE_IVException, JSAFE_InvalidUseException
	{
		byte[] iv = new byte[buffer.length];
		rand.nextBytes(iv);
		setIV(iv, 0, iv.length);
	}

	void init(byte[] key, SecureRandom random, boolean encrypt) throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException, JSAFE_IVException
	{
		cipher.setKey(key, encrypt);
		// An IV set earlier, by setIV, setAlgorithmBER or a previous init, is kept and used again.
		if (getIV() == null)
		{
			// Decryption cannot make up an IV, and encryption needs a random source to make one.
			if (!encrypt || random == null)
			{
				throw new JSAFE_IVException("No IV set.");
			}
			generateIV(random);
		}
		// Empties the buffer and puts the chaining back to the IV.
		reset();
	}

	void reset()
	{
		Arrays.fill(buffer, (byte) 0);
		buffered = 0;
		feedback.reset();
	}

	private int update(byte[] input, int inputOffset, int len, byte[] output, int outputOffset, boolean encrypt) throws JSAFE_InvalidUseException
	{
		checkState(encrypt);
		int n = 0;
		for (int i = 0; i < len; i++)
		{
			// Only reached when decrypting: the held block goes out because more input follows, so
			// it cannot be the padded last block.
			if (buffered == buffer.length)
			{
				feedback.decryptBlock(cipher, buffer, 0, output, outputOffset + n);
				n += buffered;
				buffered = 0;
			}
			buffer[buffered++] = input[inputOffset + i];
			// Encrypting, a full block goes out at once. Example with 16-byte blocks: encrypting
			// 20 bytes gives 16 out and 4 held; decrypting 32 gives 16 out and 16 held.
			if (encrypt && buffered == buffer.length)
			{
				feedback.encryptBlock(cipher, buffer, 0, output, outputOffset + n);
				n += buffered;
				buffered = 0;
			}
		}
		// n counts only the bytes written; output must have room for them from outputOffset.
		return n;
	}

	public int encryptUpdate(byte[] input, int inputOffset, int len, byte[] output, int outputOffset) throws JSAFE_InvalidUseException
	{
		return update(input, inputOffset, len, output, outputOffset, true);
	}

	public int decryptUpdate(byte[] input, int inputOffset, int inLen, byte[] output, int outputOffset) throws JSAFE_InvalidUseException
	{
		return update(input, inputOffset, inLen, output, outputOffset, false);
	}

	public int encryptFinal(byte[] output, int outputOffset) throws JSAFE_InvalidUseException
	{
		checkState(true);
		// buffered is below the block size here, so padding adds 1 to the block size bytes; an
		// empty buffer becomes a whole block of padding.
		padding.pad(buffer, buffered);
		feedback.encryptBlock(cipher, buffer, 0, output, outputOffset);
		reset();
		// The final always writes exactly one block.
		return buffer.length;
	}

	public int decryptFinal(byte[] output, int outOffset) throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException
	{
		checkState(false);
		try
		{
			// A partial block means the ciphertext length was not a multiple of the block size.
			if (buffered != 0 && buffered != buffer.length)
			{
				throw new JSAFE_InputException("The input is not a whole number of blocks.");
			}
			if (buffered != 0)
			{
				// Decrypted in place; JA_CBC copies the input block before processing, so this
				// aliasing works with it.
				feedback.decryptBlock(cipher, buffer, 0, buffer, 0);
			}
			// With nothing buffered, unpad sees length 0 and throws, so an empty ciphertext is
			// refused.
			int n = padding.unpad(buffer, buffered);
			System.arraycopy(buffer, 0, output, outOffset, n);
			return n;
		}
		finally
		{
			// Runs even when the length or padding check fails, so the next message starts from
			// the IV with an empty buffer.
			reset();
		}
	}

	// A bound for updates and finals alike
	public int getOutputBufferSize(int minimumInputSize)
	{
		// Rounds held plus new bytes down to whole blocks and adds one block: with 16-byte blocks,
		// 0 held and 20 new give 32.
		return ((buffered + minimumInputSize) / buffer.length + 1) * buffer.length;
	}

	// SEQUENCE { OID, parameters }; the IV is the parameter of a plain block cipher
	public byte[] getDERAlgorithmID() throws JSAFE_UnimplementedException
	{
		byte[] iv = getIV();
		if (iv == null)
		{
			throw new JSAFE_UnimplementedException("No IV set.");
		}
		// The IV goes in as an OCTET STRING; only DES/CBC/PKCS5Padding has an OID in JA_AlgID, so
		// other combinations throw.
		return JA_AlgID.derEncodeAlgID(getEncryptionAlgorithm() + "/" + getFeedbackMode() + "/" + getPaddingScheme(), JA_AlgID.encode(0x04, iv));
	}

	// The offset and length of the algorithm ID's parameters, whose element starts with identifier
	static int[] readParameters(byte[] input, int psOffset, int identifier) throws JSAFE_InvalidParameterException
	{
		int[] paramOffset = new int[1];
		try
		{
			// Tag 16 is SEQUENCE and kinds 34 accepts both OIDs. With no parameters paramOffset[0]
			// is -1, readHeader fails, and that is reported below as bad parameters.
			JA_AlgID.berDecodeAlgID(input, psOffset, 16, 34, paramOffset);
			return JA_AlgID.readHeader(input, paramOffset[0], identifier);
		}
		catch (ASN_Exception | JSAFE_UnimplementedException e)
		{
			throw new JSAFE_InvalidParameterException("Bad algorithm parameters: " + e.getMessage());
		}
	}

	void setAlgorithmBER(byte[] input, int psOffset) throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException, JSAFE_IVException
	{
		// The OCTET STRING contents become the IV, which must still be one block long.
		int[] iv = readParameters(input, psOffset, 0x04);
		setIV(input, iv[0], iv[1]);
	}

	public void clearSensitiveData()
	{
		cipher.clearSensitiveData();
		reset();
		super.clearSensitiveData();
	}
}
