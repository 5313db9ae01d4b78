/*
 * Defines the abstract base for symmetric ciphers and the factory that builds them. A
 * transformation string is split into one, three, four or five elements, and each listed device is
 * asked in turn to build the matching components, which are then wrapped in a stream, block or
 * password-based cipher. The byte-array encrypt and decrypt helpers size a buffer with
 * getOutputBufferSize and call the abstract offset-based variants. When the result is shorter than
 * the buffer, they copy it out and zero the buffer. Device data is stamped on by the factory or
 * copied with setJSAFELevelValues, and key wrapping can add a DER algorithm ID.
 */
package COM.rsa.jsafe;

import COM.rsa.asn1.ASN_Exception;

import java.io.Serializable;
import java.security.SecureRandom;

public abstract class JSAFE_SymmetricCipher extends JSAFE_Object implements Cloneable, Serializable
{
    /**
     * Set only by the public getInstance, from the builder that produced the cipher, or by
     * setJSAFELevelValues; null until then.
     */
    private String theDevice;
    /**
     * getDeviceList and setJSAFELevelValues read its length without a null check, so it must be
     * set through getInstance or setJSAFELevelValues before either is called.
     */
    private String [] theDeviceList;
    
    /**
     * One flag per component, in the same order as the matching interface array, passed to
     * buildObjects. Lengths equal the element count left after a password prefix is dropped:
     * stream 1, block 3, password stream 3, password block 4.
     */
    private static boolean [] strictStream = { true };
    private static boolean [] strictBlock = { true, false, false };
    private static boolean [] strictPassBlock = { true, true, false, false };
    private static boolean [] strictPassStream = { true, true, false };
    
    /**
     * Interface names the built components must match, position by position; the casts in the
     * private getInstance rely on the same order.
     */
    private static String [] interfaceBlock = { "COM.rsa.jsafe.JA_AlgaeBlockCipher", "COM.rsa.jsafe.JA_FeedbackMode", "COM.rsa.jsafe.JA_SymmetricPaddingScheme"};
    private static String [] interfaceStream = { "COM.rsa.jsafe.JA_AlgaeStreamCipher" };
    
    private static String [] interfacePassBlock = { "COM.rsa.jsafe.JA_AlgaeDigest", "COM.rsa.jsafe.JA_AlgaeBlockCipher", "COM.rsa.jsafe.JA_FeedbackMode", "COM.rsa.jsafe.JA_PasswordStandard" };
    private static String [] interfacePassStream = { "COM.rsa.jsafe.JA_AlgaeDigest", "COM.rsa.jsafe.JA_AlgaeStreamCipher", "COM.rsa.jsafe.JA_PasswordStandard" };
    
    private static final String fullyQualClassName = "COM.rsa.jsafe.JSAFE_SymmetricCipher";
    
    /**
     * These are counts of elements in the parsed transformation, not mode codes. The password
     * forms carry one extra leading element that is removed before building. For example, five
     * elements become four parts: digest, block cipher, feedback mode and password standard.
     */
    private static final int STREAM = 1;
    private static final int BLOCK = 3;
    private static final int PASSWORD_STREAM = 4;
    private static final int PASSWORD_BLOCK = 5;

	public void clearSensitiveData()
	{
		super.clearSensitiveData();
	}
		
	public byte[] decryptFinal() throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_IVException, JSAFE_PaddingException
	{
		// Zero input is asked for because final adds no data. With a zero size, the offset-based
		// final still runs with a null buffer, and an empty array is returned whatever it reports.
		int len = getOutputBufferSize(0);
		if (len == 0)
		{
			// Maybe nothing buffered yet, or block cipher without padding
			decryptFinal(null, 0);
			return new byte[0];
		}

		byte[] block = new byte[len];

		// The returned count can be below the estimate, for example when padding is stripped on
		// decryption.
		len =  decryptFinal(block, 0);
		if (len == 0)
		{
			return new byte[0];
		}
		else if (len < block.length)
		{
			// Maybe buffer was larger than necessary, need to truncate
			byte[] result = new byte[len];
			// Each byte is zeroed as it is copied and the tail is zeroed after, so the discarded
			// buffer holds no output. For example, a 16-byte buffer with len 5 gives a 5-byte
			// result and 16 zeroed bytes.
			int i = 0;
			while (i < len)
			{
				result [i] = block [i];
				block [i++] = 0;
			}
			while (i < block.length) block [i++] = 0;

			return result;
		}
		else
		{
			// Exact length
			return block;
		}
	}

	public abstract int decryptFinal (byte [] output, int outOffset) throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_IVException, JSAFE_PaddingException;

	public void decryptInit(JSAFE_SecretKey sk)  throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException, JSAFE_IVException
	{
		decryptInit (sk, null);
	}
	
	public abstract void decryptInit(JSAFE_SecretKey sk, SecureRandom random) throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException, JSAFE_IVException;
	
	public abstract void decryptReInit() throws JSAFE_InvalidUseException, JSAFE_IVException;

	public byte[] decryptUpdate(byte[] input, int inOffset, int len) throws JSAFE_InvalidUseException, JSAFE_IVException
	{
		// A length of zero or less still goes through the offset-based update with a null output,
		// and the result is always an empty array.
		if (len <= 0)
		{
			decryptUpdate (input, inOffset, len, null, 0);
			return new byte[0];
		}
		
		// This is the upper bound of output for len more input bytes. Zero means the input is only
		// held inside the cipher, so no buffer is allocated.
		int outLen = getOutputBufferSize(len);
		if (outLen == 0)
		{
			// Nothing buffered
			decryptUpdate (input, inOffset, len, null, 0);
			return new byte[0];
		}

		byte[] block = new byte[outLen];

		// The actual count may be below outLen; the branches below handle 0, shorter and exact
		// results.
		outLen =  decryptUpdate (input, inOffset, len, block, 0);
		if (outLen == 0)
		{
			return new byte[0];
		}
		else if (outLen < block.length)
		{
			// Buffer was larger than necessary, need to truncate
			byte[] result = new byte[outLen];
			int i = 0;
			while (i < outLen)
			{
				result [i] = block [i];
				block [i++] = 0;
			}
			while (i < block.length) block [i++] = 0;

			return result;
		}
		else
		{
			// Exact length
			return block;
		}
	}

	public abstract int decryptUpdate(byte[] input, int inputOffset, int inLen, byte[] output, int outputOffset) throws JSAFE_InvalidUseException, JSAFE_IVException;

	public byte[] encryptFinal() throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_IVException, JSAFE_PaddingException
	{
		// Same sizing and truncation scheme as decryptFinal, calling the encrypting variants.
		int len = getOutputBufferSize(0);
		if (len == 0)
		{
			// Maybe nothing buffered yet, or block cipher without padding
			encryptFinal (null, 0);
			return new byte[0];
		}

		byte[] block = new byte[len];

		len =  encryptFinal(block, 0);
		if (len == 0)
		{
			return new byte[0];
		}
		else if (len < block.length)
		{
			// Maybe buffer was larger than necessary, need to truncate
			byte[] result = new byte[len];
			// Zeroes the oversized buffer while copying, as in decryptFinal.
			int i = 0;
			while (i < len)
			{
				result [i] = block [i];
				block [i++] = 0;
			}
			while (i < block.length) block [i++] = 0;

			return result;
		}
		else
		{
			// Exact length
			return block;
		}
	}

	public abstract int encryptFinal(byte [] output, int outputOffset) throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_IVException, JSAFE_PaddingException;
	
	public void encryptInit(JSAFE_SecretKey sk)  throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException, JSAFE_IVException
	{
		encryptInit (sk, null);
	}
	
	public abstract void encryptInit(JSAFE_SecretKey sk, SecureRandom random) throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException, JSAFE_IVException;

	public abstract void encryptReInit() throws JSAFE_InvalidUseException, JSAFE_IVException;

	public byte[] encryptUpdate(byte[] input, int inOffset, int len) throws JSAFE_InvalidUseException, JSAFE_IVException
	{
		// Mirrors decryptUpdate: non-positive lengths still reach the offset-based call and yield
		// an empty array.
		if (len <= 0)
		{
			encryptUpdate (input, inOffset, len, null, 0);
			return new byte[0];			
		}
		
		int outLen = getOutputBufferSize(len);
		if (outLen == 0)
		{
			// Nothing buffered
			encryptUpdate (input, inOffset, len, null, 0);
			return new byte[0];
		}

		byte[] block = new byte[outLen];

		outLen =  encryptUpdate(input, inOffset, len, block, 0);
		if (outLen == 0)
		{
			return new byte[0];
		}
		else if (outLen < block.length)
		{
			// Buffer was larger than necessary, need to truncate
			byte[] result = new byte[outLen];
			// Zeroes the oversized buffer while copying, as in decryptUpdate.
			int i = 0;
			while (i < outLen)
			{
				result [i] = block [i];
				block [i++] = 0;
			}
			while (i < block.length) block [i++] = 0;

			return result;
		}
		else
		{
			// Exact length
			return block;
		}
	}

	public abstract int encryptUpdate(byte[] input, int inputOffset, int len, byte[] output, int outputOffset) throws JSAFE_InvalidUseException, JSAFE_IVException;
	
	/**
	 * Does nothing in this class; generateSalt, setIV, setPBEParameters and setSalt are likewise
	 * empty here.
	 */
	public void generateIV(SecureRandom rand) throws JSAFE_IVException, JSAFE_InvalidUseException
	{ }

	public void generateSalt(SecureRandom rand) throws JSAFE_InvalidUseException
	{ }
	
	public abstract int [] getAlgorithmParameters();

	public JSAFE_SecretKey getBlankKey()
	{
		// Builds an empty secret key for this cipher's algorithm on the same device string. Any
		// JSAFE_Exception becomes a null return, so callers must check for null.
		String algorithm = getEncryptionAlgorithm();
		String device = getDevice();
		
		try
		{
			return JSAFE_SecretKey.getInstance (algorithm, device);
		}
		catch (JSAFE_Exception je)
		{
			return null;
		}
	}

	public int getBlockSize()
	{
		// Default of 1 for ciphers with no block structure.
		return 1;
	}

	public abstract byte[] getDERAlgorithmID () throws JSAFE_UnimplementedException;

	public String getDevice()
	{
		return theDevice;
	}

	public String[] getDeviceList()
	{
		// Returns a copy, so callers cannot change the stored list.
		String [] result = new String [theDeviceList.length];
		for (int i=0; i<theDeviceList.length; i++)
		{
			result [i] = theDeviceList [i];
		}
		return result;
	}
	
	public String getDigestAlgorithm()
	{
		return null;
	}

	public abstract String getEncryptionAlgorithm();

	public String getFeedbackMode()
	{
		return null;
	}

	public int[] getFeedbackParameters()
	{
		return new int[0];
	}
	
	public byte[] getIV()
	{
		return null;
	}
	
	public static JSAFE_SymmetricCipher getInstance(String algorithm, String device)  throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
	{
	    // Both strings are parsed by JA_ParseList.parseElements. Devices are tried in listed
	    // order, and the first that yields a non-null cipher wins and stamps its device name and
	    // list onto it. If none succeeds, a JSAFE_UnimplementedException naming both strings is
	    // thrown.
	    if (device == null)
	    {
	        throw new JSAFE_UnimplementedException("Cannot instantiate: no device given.");
	    }
	    
	    if (algorithm == null)
	    {
	        throw new JSAFE_UnimplementedException("Cannot instantiate: no transformation given.");
	    }
	    
	    String [] deviceList = JA_ParseList.parseElements(device);
	    JSAFE_DeviceBuilder [] jdbList = new JSAFE_DeviceBuilder [deviceList.length];
	    
	    String [] elements = JA_ParseList.parseElements(algorithm);
	    
	    for (int i=0; i< deviceList.length; i++)
	    {
	        // Builders are created lazily in device order. The whole array, with later slots still
	        // null, is passed as builderList to the private getInstance.
	        if (jdbList [i] == null)
	        {
	            jdbList [i] = JA_ParseDevice.getDeviceObject(deviceList [i]);
	        }
	        
	        try
	        {
	            // A null return means this device cannot build the transformation, and the loop
	            // moves on to the next device.
	            JSAFE_SymmetricCipher cipher = getInstance (elements, deviceList, jdbList [i], jdbList);
	            
	            if (cipher != null)
	            {
                    cipher.theDevice = jdbList [i].getDevice();
                    cipher.theDeviceList = jdbList [i].getDeviceList();
                    
		            return cipher;
	            }
	        }
	        catch (JSAFE_InvalidParameterException ipe)
	        {
	            if (i >= deviceList.length - 1)
	            {
	                throw ipe;
	            }
	        }
	    }
	    
	    throw new JSAFE_UnimplementedException ("A JSAFE_SymmetricCipher object of " + algorithm + " is not available on any of the devices. (" + device + ")");
	}
	
	public static JSAFE_SymmetricCipher getInstance(byte[] BERinput, int psOffset, String device)
	throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException, JSAFE_IVException
	{
	    String algorithm = null;

	    try 
	    {
	        // Reads the algorithm name from the BER algorithm ID at psOffset. Both ASN and JSAFE
	        // decode failures are reported as the same JSAFE_UnimplementedException.
	        algorithm = JA_AlgID.berDecodeAlgID (BERinput, psOffset, 16, 34, null);
	    }
	    catch (ASN_Exception e)
	    {
	        throw new JSAFE_UnimplementedException ("Could not read BER data.");
	    }
	    catch (JSAFE_Exception e)
	    {
	        throw new JSAFE_UnimplementedException ("Could not read BER data.");
	    }

	    JSAFE_SymmetricCipher result = getInstance (algorithm, device);
	    
	    // The base setAlgorithmBER always throws JSAFE_UnimplementedException, so this succeeds
	    // only when the built cipher's class replaces it to read parameters from the same BER.
	    result.setAlgorithmBER (BERinput, psOffset);
	    
	    return result;
	}
	
	private static JSAFE_SymmetricCipher getInstance (String [] array, String [] deviceList, JSAFE_DeviceBuilder jdb, JSAFE_DeviceBuilder [] builderList) throws JSAFE_InvalidParameterException
	{
	    // Picks the strict flags and interface names by element count; any other count returns
	    // null, so the caller tries the next device. After the device builds the parts, each part
	    // gets the parameters parsed from the element it was built from, and the parts are wrapped
	    // in the matching cipher class.
	    Object [] components = null;

	    boolean [] strict = null;
	    int [] parameters = null;
	    String [] withoutPrefix = null;
	    String [] interfaceNames = null;

	    int len = array.length;

	    switch (len)
	    {
	    case STREAM:
	        
	        strict = strictStream;
	        
	        interfaceNames = interfaceStream;

	        break;

	    case BLOCK:

	        strict = strictBlock;

	        interfaceNames = interfaceBlock;

	        break;

	    case PASSWORD_STREAM:

    	    strict = strictPassStream;

    	    interfaceNames = interfacePassStream;

	        // The first element is dropped for password based ciphers
	        withoutPrefix = new String [3];

			// Shifts out the leading element. For example, elements [p, d, s, w] become [d, s, w]
			// to line up with interfacePassStream.
			for (int i=0; i<3; i++)
	        {
	            withoutPrefix [i] = array [i + 1];
	        }

	        array = withoutPrefix;

	        break;

	    case PASSWORD_BLOCK:

	        strict = strictPassBlock;
	        
	        interfaceNames = interfacePassBlock;

	        withoutPrefix = new String [4];

			for (int i=0; i<4; i++)
	        {
	            withoutPrefix [i] = array [i + 1];
	        }

	        array = withoutPrefix;

	        break;

	        default:

	    	    return null;
	    }

	    // Null means this device cannot supply the components.
	    components = jdb.buildObjects(array, null, 12, strict, interfaceNames, fullyQualClassName, deviceList, builderList);
	    
	    if (components == null)
	    {
	        return null;
	    }

	    // The device may already have built the complete cipher
	    if (components [0] instanceof JSAFE_SymmetricCipher)
	    {
	    	// Parameters are not applied on this path, since the device returned a finished
	    	// cipher.
	    	return (JSAFE_SymmetricCipher)components [0];
	    }

	    // setup parameters
	    switch (len)
	    {
	    // Here array already has the prefix dropped, so array[i] is the element that components[i]
	    // was built from.
	    case PASSWORD_BLOCK:
	    	
		    parameters = JA_ParseList.getParameterList(array[0]);
		    ((JA_AlgaeDigest)components[0]).setInstantiationParameters(parameters);
		    
		    parameters = JA_ParseList.getParameterList(array[1]);
		    ((JA_AlgaeBlockCipher)components[1]).setInstantiationParameters(parameters);
		    
		    parameters = JA_ParseList.getParameterList(array[2]);
		    ((JA_FeedbackMode)components[2]).setInstantiationParameters(parameters);
		    
		    parameters = JA_ParseList.getParameterList(array[3]);
		    ((JA_PasswordStandard)components[3]).setInstantiationParameters(parameters);
		    
		    
    	    return new JG_PasswordBlockCipher
	                               ((JA_AlgaeDigest)
	                               		components[0],
	                                (JA_AlgaeBlockCipher)
	                               		components[1],
	                                (JA_FeedbackMode)
	                                	components[2],
	                                (JA_PasswordStandard) components[3]);
			
	    case PASSWORD_STREAM:
	    	
		    parameters = JA_ParseList.getParameterList(array[0]);
		    ((JA_AlgaeDigest)components[0]).setInstantiationParameters(parameters);
		    
		    parameters = JA_ParseList.getParameterList(array[1]);		    
		    ((JA_AlgaeStreamCipher)components[1]).setInstantiationParameters(parameters);
		    
		    parameters = JA_ParseList.getParameterList(array[2]);	    
		    ((JA_PasswordStandard)components[2]).setInstantiationParameters(parameters);
		    
		    
	        return new JG_PasswordStreamCipher
	                               ((JA_AlgaeDigest)
	                               		components[0],
	                                (JA_AlgaeStreamCipher)
	                               		components[1],
	                                (JA_PasswordStandard)
	                                	components[2]);

	    case STREAM:
    		// A single stream cipher takes its parameters from the only element.
    		parameters = JA_ParseList.getParameterList(array[0]);
    		((JA_AlgaeStreamCipher)components[0]).setInstantiationParameters(parameters);            
			return new JG_StreamCipher((JA_AlgaeStreamCipher)components[0]);

	    case BLOCK:
	        // Block cipher, feedback mode and padding each take parameters from their own element,
	        // in the order of interfaceBlock.
	        parameters = JA_ParseList.getParameterList(array[0]);
	        ((JA_AlgaeBlockCipher)components[0]).setInstantiationParameters(parameters);            

	        parameters = JA_ParseList.getParameterList(array[1]);
	        ((JA_FeedbackMode)components[1]).setInstantiationParameters(parameters);            

	        parameters = JA_ParseList.getParameterList(array[2]);
	        ((JA_SymmetricPaddingScheme)components[2]).setInstantiationParameters(parameters);

	        return new JG_BlockCipher((JA_AlgaeBlockCipher)components[0], (JA_FeedbackMode)components[1], (JA_SymmetricPaddingScheme)components[2]);
	        
		default:
			return null;
	    }
	}

	public static int getNextBEROffset(byte[] input, int psOffset) throws JSAFE_UnimplementedException
	{
		try
		{
			// Returns the offset just past the algorithm ID at psOffset, so callers can step over
			// it. Decode errors map to JSAFE_UnimplementedException as in the BER getInstance.
			return JA_AlgID.findNextOffset (input, psOffset, 16, 34);
		}
		catch (ASN_Exception e)
		{
			throw new JSAFE_UnimplementedException ("Could not read BER data.");
		}
		catch (JSAFE_Exception e)
		{
			throw new JSAFE_UnimplementedException ("Could not read BER data.");
		}
	}

	/**
	 * The byte-array helpers allocate exactly this many bytes, so it must not be less than what
	 * the offset-based update or final calls write.
	 */
	public abstract int getOutputBufferSize (int minimumInputSize);
	
	public int [] getPBEParameters()
	{
		return new int [0];
	}
	
	public int [] getPaddingParameters()
	{
		return new int [0];
	}
	
	public String getPaddingScheme()
	{
		return null;
	}

	public String getPasswordStandard()
	{
		return null;
	}
		
	public byte[] getSalt()
	{
		return null;
	}

	void setAlgorithmBER(byte[] input, int psOffset) throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException, JSAFE_IVException
	{
		// The default rejects every BER algorithm ID.
		throw new JSAFE_UnimplementedException("Cannot instantiate, unknown BER algorithm ID.");
	}

	public abstract void setAlgorithmParameters (int [] parameterNumbers) throws JSAFE_InvalidParameterException;
	
	public void setIV (byte[] input, int psOffset, int len) throws JSAFE_IVException
	{
	}

	protected void setJSAFELevelValues(JSAFE_SymmetricCipher worker)
	{
		// Copies the device name and a fresh copy of the list from worker. worker's list must be
		// non-null.
		theDevice = worker.theDevice;

		theDeviceList = new String [worker.theDeviceList.length];
		for (int i=0; i< worker.theDeviceList.length; i++)
		{
			theDeviceList [i] = worker.theDeviceList [i];
		}
	}

	public void setPBEParameters(int[] iCounts) throws JSAFE_InvalidParameterException
	{
	}

	public void setSalt(byte[] input, int offset, int len)
	{
	}
	
	public abstract JSAFE_PrivateKey unwrapPrivateKey(byte[] BERinput, int psOffset, int BERkeylength, boolean ASN1) throws JSAFE_InvalidUseException;

	public abstract JSAFE_PublicKey unwrapPublicKey(byte[] BERinput, int psOffset, int BERkeylength, boolean ASN1) throws JSAFE_InvalidUseException;

	public abstract JSAFE_SecretKey unwrapSecretKey(byte[] BERinput, int psOffset, int BERkeylength, boolean ASN1, String keyalg) throws JSAFE_InvalidUseException;

	private byte[] wrapKey(JSAFE_Key jk, boolean robust) throws JSAFE_InvalidUseException
	{
		// Shared path for the three public wrap methods. Robust mode requires a non-null DER
		// algorithm ID, and both a null ID and JSAFE_UnimplementedException become
		// JSAFE_InvalidUseException. Non-robust mode passes a null ID with length 0.
		byte [] algID = null;
		int algIDlen = 0;
		
		if (robust)
		{
			try
			{
				algID = getDERAlgorithmID();
				
				if (algID == null)
				{
					throw new JSAFE_InvalidUseException ("Cannot wrap the given key into a BER.");
				}
				
				algIDlen = algID.length;
			}
			catch (JSAFE_UnimplementedException je)
			{
				throw new JSAFE_InvalidUseException ("Cannot wrap the given key into a BER.");
			}
		}
		
		return wrapKeyObject (jk, robust, algID, 0, algIDlen);
	}

	protected abstract byte[] wrapKeyObject(JSAFE_Key jk, boolean robust, byte [] algorithmID, int algorithmIDoffset, int algorithmIDlen) throws JSAFE_InvalidUseException;

	public byte[] wrapPrivateKey(JSAFE_PrivateKey jk, boolean robust) throws JSAFE_InvalidUseException
	{
		return wrapKey(jk, robust);
	}

	public byte[] wrapPublicKey(JSAFE_PublicKey jk, boolean robust) throws JSAFE_InvalidUseException
	{
		return wrapKey(jk, robust);
	}

	public byte[] wrapSecretKey(JSAFE_SecretKey jk, boolean robust) throws JSAFE_InvalidUseException
	{
		return wrapKey(jk, robust);
	}
}
