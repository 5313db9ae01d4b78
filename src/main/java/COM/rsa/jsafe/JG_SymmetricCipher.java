package COM.rsa.jsafe;

import java.security.SecureRandom;
import java.util.Arrays;

// What the ciphers share: the state, init and reInit, key wrapping
abstract class JG_SymmetricCipher extends JSAFE_SymmetricCipher
{
	private static final int NONE = 0;
	private static final int ENCRYPT = 1;
	private static final int DECRYPT = 2;

	private int state = NONE;

	// key is the key data, or the password
	abstract void init(byte[] key, SecureRandom random, boolean encrypt) throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException, JSAFE_IVException;

	// Ready for a new message with the same key
	abstract void reset();

	// Throws unless the last init was in this direction
	void checkState(boolean encrypt) throws JSAFE_InvalidUseException
	{
		if (state != (encrypt ? ENCRYPT : DECRYPT))
		{
			throw new JSAFE_InvalidUseException("Not initialized to " + (encrypt ? "encrypt." : "decrypt."));
		}
	}

	private void start(JSAFE_SecretKey sk, SecureRandom random, boolean encrypt) throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException, JSAFE_IVException
	{
		state = NONE;
		byte[] data = sk.getKeyData();
		try
		{
			init(data, random, encrypt);
		}
		finally
		{
			JSAFE_Obfuscator.overwrite(data);
		}
		state = encrypt ? ENCRYPT : DECRYPT;
	}

	public void encryptInit(JSAFE_SecretKey sk, SecureRandom random) throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException, JSAFE_IVException
	{
		start(sk, random, true);
	}

	public void decryptInit(JSAFE_SecretKey sk, SecureRandom random) throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException, JSAFE_IVException
	{
		start(sk, random, false);
	}

	public void encryptReInit() throws JSAFE_InvalidUseException, JSAFE_IVException
	{
		checkState(true);
		reset();
	}

	public void decryptReInit() throws JSAFE_InvalidUseException, JSAFE_IVException
	{
		checkState(false);
		reset();
	}

	// No cipher here takes a parameter
	public int[] getAlgorithmParameters()
	{
		return new int[0];
	}

	public void clearSensitiveData()
	{
		state = NONE;
		super.clearSensitiveData();
	}

	// For the password ciphers: the salt, made when encrypting with none set, then the derived key;
	// the standard throws when there is still no salt
	byte[] deriveKey(JA_AlgaeDigest digest, JA_PasswordStandard standard, byte[] password, SecureRandom random, boolean encrypt) throws JSAFE_InvalidUseException
	{
		if (getSalt() == null && encrypt && random != null)
		{
			generateSalt(random);
		}
		return standard.deriveKey(digest, password);
	}

	// The algorithm ID, if any, then the encrypted key data; the caller has called encryptInit
	protected byte[] wrapKeyObject(JSAFE_Key jk, boolean robust, byte[] algorithmID, int algorithmIDoffset, int algorithmIDlen) throws JSAFE_InvalidUseException
	{
		byte[] data = jk.getKeyData();
		try
		{
			byte[] out = new byte[algorithmIDlen + getOutputBufferSize(data.length)];
			if (algorithmIDlen > 0)
			{
				System.arraycopy(algorithmID, algorithmIDoffset, out, 0, algorithmIDlen);
			}
			int len = algorithmIDlen + encryptUpdate(data, 0, data.length, out, algorithmIDlen);
			len += encryptFinal(out, len);
			return Arrays.copyOf(out, len);
		}
		catch (JSAFE_Exception e)
		{
			throw new JSAFE_InvalidUseException("Cannot wrap the key: " + e.getMessage());
		}
		finally
		{
			JSAFE_Obfuscator.overwrite(data);
		}
	}

	// Decrypts the BERkeylength bytes at psOffset, past the algorithm ID when ASN1, into key
	private <K extends JSAFE_Key> K unwrap(K key, byte[] BERinput, int psOffset, int BERkeylength, boolean ASN1) throws JSAFE_Exception
	{
		int start = ASN1 ? getNextBEROffset(BERinput, psOffset) : psOffset;
		int len = psOffset + BERkeylength - start;
		byte[] out = new byte[getOutputBufferSize(len)];
		try
		{
			int n = decryptUpdate(BERinput, start, len, out, 0);
			n += decryptFinal(out, n);
			key.setKeyData(out, 0, n);
			return key;
		}
		finally
		{
			JSAFE_Obfuscator.overwrite(out);
		}
	}

	public JSAFE_SecretKey unwrapSecretKey(byte[] BERinput, int psOffset, int BERkeylength, boolean ASN1, String keyalg) throws JSAFE_InvalidUseException
	{
		try
		{
			return unwrap(JSAFE_SecretKey.getInstance(keyalg, getDevice()), BERinput, psOffset, BERkeylength, ASN1);
		}
		catch (JSAFE_Exception e)
		{
			throw new JSAFE_InvalidUseException("Cannot unwrap the key: " + e.getMessage());
		}
	}

	public JSAFE_PrivateKey unwrapPrivateKey(byte[] BERinput, int psOffset, int BERkeylength, boolean ASN1) throws JSAFE_InvalidUseException
	{
		try
		{
			return unwrap(JSAFE_PrivateKey.getInstance(getDevice()), BERinput, psOffset, BERkeylength, ASN1);
		}
		catch (JSAFE_Exception e)
		{
			throw new JSAFE_InvalidUseException("Cannot unwrap the key: " + e.getMessage());
		}
	}

	public JSAFE_PublicKey unwrapPublicKey(byte[] BERinput, int psOffset, int BERkeylength, boolean ASN1) throws JSAFE_InvalidUseException
	{
		try
		{
			return unwrap(JSAFE_PublicKey.getInstance(getDevice()), BERinput, psOffset, BERkeylength, ASN1);
		}
		catch (JSAFE_Exception e)
		{
			throw new JSAFE_InvalidUseException("Cannot unwrap the key: " + e.getMessage());
		}
	}
}
