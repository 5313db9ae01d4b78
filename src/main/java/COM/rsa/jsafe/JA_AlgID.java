/*
 * Reads and writes DER AlgorithmIdentifiers for the two transformations that have an OID here,
 * mapping OID to name through three parallel arrays indexed alike. Decoding goes through
 * readHeader, which checks an element's identifier and returns its content offset and length;
 * berDecodeAlgID uses it for the SEQUENCE and then the OID, and matches the OID among the kinds
 * asked for. Encoding nests encode calls to build the SEQUENCE from the OID and parameters the
 * caller has already encoded.
 */
package COM.rsa.jsafe;

import COM.rsa.asn1.ASN_Exception;

import java.util.Arrays;

// AlgorithmIdentifier ::= SEQUENCE { OBJECT IDENTIFIER, parameters }
final class JA_AlgID
{
	// The OIDs' content bytes, their transformations and kinds (2 cipher, 32 password based)
	private static final byte[][] OIDS = {
		{ 0x2B, 0x0E, 0x03, 0x02, 0x07 },
		{ 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x05, 0x03 } };
	private static final String[] NAMES = { "DES/CBC/PKCS5Padding", "PBE/MD5/DES/CBC/PKCS5PBE" };
	private static final int[] KINDS = { 2, 32 };

	// tag is a tag number (16, SEQUENCE); paramOffset[0] is -1 when there are no parameters
	static String berDecodeAlgID(byte[] input, int offset, int tag, int kinds, int[] paramOffset) throws ASN_Exception, JSAFE_UnimplementedException
	{
		// Setting the constructed bit turns tag 16 into identifier 0x30, the SEQUENCE byte; the
		// OID must start right after its header.
		int[] seq = readHeader(input, offset, 0x20 | tag);
		int[] oid = readHeader(input, seq[0], 0x06);
		int end = seq[0] + seq[1];
		int next = oid[0] + oid[1];
		if (next > end)
		{
			throw new ASN_Exception("Algorithm ID overruns its SEQUENCE.");
		}
		byte[] value = Arrays.copyOfRange(input, oid[0], next);
		for (int i = 0; i < OIDS.length; i++)
		{
			// kinds is a bit mask: 2 accepts the cipher OID, 32 the password based one, 34 either.
			if ((KINDS[i] & kinds) != 0 && Arrays.equals(OIDS[i], value))
			{
				if (paramOffset != null)
				{
					// Any bytes left in the SEQUENCE after the OID are taken as the parameters;
					// none left gives -1.
					paramOffset[0] = next < end ? next : -1;
				}
				return NAMES[i];
			}
		}
		throw new JSAFE_UnimplementedException("Unknown algorithm ID.");
	}

	/**
	 * Checks that the AlgorithmIdentifier at offset is one of the kinds asked for, then returns
	 * the offset just past its SEQUENCE, where whatever follows it begins.
	 */
	static int findNextOffset(byte[] input, int offset, int tag, int kinds) throws ASN_Exception, JSAFE_UnimplementedException
	{
		berDecodeAlgID(input, offset, tag, kinds, null);
		int[] seq = readHeader(input, offset, 0x20 | tag);
		return seq[0] + seq[1];
	}

	// DER of one element: identifier byte, length, the contents one after another
	static byte[] encode(int identifier, byte[]... contents)
	{
		int len = 0;
		for (byte[] c : contents)
		{
			len += c.length;
		}
		// at is the header size and so where the contents start: 2 for short form up to 127 bytes,
		// 3 with 0x81 up to 255, else 4; 300 bytes gives the header 0x82 0x01 0x2C.
		int at = len < 0x80 ? 2 : len < 0x100 ? 3 : 4;
		byte[] result = new byte[at + len];
		result[0] = (byte) identifier;
		result[1] = (byte) (at == 2 ? len : 0x80 | (at - 2));
		// Writes the length big-endian from the last header byte backwards, one byte per step; in
		// short form the loop does not run.
		for (int i = at - 1, v = len; i > 1; i--, v >>= 8)
		{
			result[i] = (byte) v;
		}
		for (byte[] c : contents)
		{
			System.arraycopy(c, 0, result, at, c.length);
			at += c.length;
		}
		return result;
	}

	/**
	 * Finds the OID by exact transformation name and wraps it with the encoded parameters in a
	 * SEQUENCE; names without an OID here throw.
	 */
	static byte[] derEncodeAlgID(String transformation, byte[] parameters) throws JSAFE_UnimplementedException
	{
		for (int i = 0; i < NAMES.length; i++)
		{
			if (NAMES[i].equals(transformation))
			{
				return encode(0x30, encode(0x06, OIDS[i]), parameters);
			}
		}
		throw new JSAFE_UnimplementedException("No algorithm ID for " + transformation);
	}

	// The element at offset must start with identifier; returns { content offset, content length }
	static int[] readHeader(byte[] input, int offset, int identifier) throws ASN_Exception
	{
		try
		{
			if ((input[offset] & 0xff) != identifier)
			{
				throw new ASN_Exception("Unexpected identifier.");
			}
			int len = input[offset + 1] & 0xff;
			int at = offset + 2;
			if (len > 0x7f)
			{
				// Long form: the low bits count the length bytes
				int count = len & 0x7f;
				if (count < 1 || count > 3)
				{
					throw new ASN_Exception("Unsupported length.");
				}
				// Example: 0x82 0x01 0x2C gives count 2 and length 0x012C, 300 bytes, with at left
				// just past the length bytes.
				for (len = 0; count > 0; count--)
				{
					len = (len << 8) | (input[at++] & 0xff);
				}
			}
			// The contents must fit inside input; an index past the end while reading the header
			// is caught below and reported the same way.
			if (at + len > input.length)
			{
				throw new ASN_Exception("Truncated BER.");
			}
			return new int[] { at, len };
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			throw new ASN_Exception("Truncated BER.");
		}
	}
}
