/*
 * Checks JSAFE_SymmetricCipher against the JDK's own ciphers in these areas: block and stream
 * encryption, password-based encryption, DER algorithm IDs, key wrapping, masking of key bytes in
 * memory, and the exceptions raised on misuse. Each test builds a cipher by transformation name on
 * device Java, loads keys through set, and pushes data through feed, which cuts input into pieces
 * so results must not depend on how updates are split. Expected ciphertext comes from
 * javax.crypto, so equality shows the output matches the JDK byte for byte.
 */
package COM.rsa.jsafe;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.security.*;
import java.util.Arrays;
import javax.crypto.*;
import javax.crypto.spec.*;
import org.junit.Test;

public class JSAFE_SymmetricCipherTest
{
	/**
	 * Sixteen bytes used both as IV and as key material: the first 8 for DES, all 16 for AES and
	 * RC4.
	 */
	private static final byte[] IV = "initialvector16b".getBytes();
	/**
	 * Eight bytes, the salt length PBEWithMD5AndDES uses.
	 */
	private static final byte[] SALT = "saltsalt".getBytes();
	private static final byte[] PASSWORD = "password".getBytes();
	/**
	 * Forty bytes: five DES blocks exactly, and two and a half AES blocks.
	 */
	private static final byte[] TEXT = "Attack at dawn, then at dusk, then again".getBytes();

	/**
	 * Returns the same key so it can be made and filled in one expression; setKeyData copies the
	 * bytes, so later changes to data do not reach the key.
	 */
	private static <K extends JSAFE_Key> K set(K key, byte[] data)
	{
		key.setKeyData(data, 0, data.length);
		return key;
	}

	// Through the updates in pieces of step bytes, then the final
	private static byte[] feed(JSAFE_SymmetricCipher c, boolean encrypt, byte[] in, int step) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < in.length; i += step)
		{
			// The last piece may be shorter: 40 bytes in steps of 3 give thirteen pieces of 3 and
			// one of 1, while empty input makes no update and leaves everything to the final call.
			int n = Math.min(step, in.length - i);
			out.write(encrypt ? c.encryptUpdate(in, i, n) : c.decryptUpdate(in, i, n));
		}
		out.write(encrypt ? c.encryptFinal() : c.decryptFinal());
		return out.toByteArray();
	}

	@Test
	public void blockAndStreamCiphersMatchTheJdk() throws Exception
	{
		for (String t : new String[] { "AES/CBC/PKCS5Padding", "DES/CBC/PKCS5Padding", "RC4" })
		{
			JSAFE_SymmetricCipher c = JSAFE_SymmetricCipher.getInstance(t, "Java");
			boolean stream = t.equals("RC4");
			// The JDK calls RC4 ARCFOUR; for block ciphers the name read back from the cipher, AES
			// or DES, picks the key length below.
			String alg = stream ? "ARCFOUR" : c.getEncryptionAlgorithm();
			byte[] k = Arrays.copyOf(IV, alg.equals("DES") ? 8 : 16);
			Cipher jdk = Cipher.getInstance(stream ? alg : t);
			// RC4 takes no IV; block ciphers get one block of IV, 16 bytes for AES and 8 for DES.
			jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, alg), stream ? null : new IvParameterSpec(IV, 0, c.getBlockSize()));
			if (!stream)
			{
				// Set once here, the IV must survive every encryptInit and decryptInit in the
				// loop, none of which is given one.
				c.setIV(IV, 0, c.getBlockSize());
			}
			// 0 bytes gives a lone padding block, 5 a partial block, 40 several blocks; for DES 40
			// is a multiple of 8, so padding adds a whole block, 48 bytes in all.
			for (int len : new int[] { 0, 5, 40 })
			{
				byte[] text = Arrays.copyOf(TEXT, len);
				// doFinal returns the JDK cipher to its init state, so each length starts from the
				// same key and IV.
				byte[] expected = jdk.doFinal(text);
				c.encryptInit(set(c.getBlankKey(), k));
				// These 3 bytes must be forgotten by encryptReInit, or the RC4 key stream and the
				// CBC chaining would be off by them.
				c.encryptUpdate(IV, 0, 3);
				c.encryptReInit();
				assertArrayEquals(t, expected, feed(c, true, text, 100));
				// No re-init between the two runs, so encryptFinal must itself leave the cipher
				// ready for another message.
				assertArrayEquals(expected, feed(c, true, text, 3));
				// Decryption uses 7-byte pieces that cut across block boundaries.
				c.decryptInit(set(c.getBlankKey(), k));
				assertArrayEquals(text, feed(c, false, expected, 7));
			}
		}
		JSAFE_SymmetricCipher c = JSAFE_SymmetricCipher.getInstance("AES/CBC/PKCS5Padding", "Java");
		// No IV was set on this fresh instance, so encryptInit with a SecureRandom is expected to
		// make a random 16-byte one.
		c.encryptInit(set(c.getBlankKey(), IV), new SecureRandom());
		assertEquals(16, c.getIV().length);
	}

	/**
	 * Expected results for the PBE tests: the same password as PASSWORD, with SALT and the given
	 * iteration count.
	 */
	private static Cipher jdkPbe(int count) throws Exception
	{
		Cipher jdk = Cipher.getInstance("PBEWithMD5AndDES");
		jdk.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec("password".toCharArray())), new PBEParameterSpec(SALT, count));
		return jdk;
	}

	@Test
	public void passwordCiphersMatchTheJdk() throws Exception
	{
		// RC4 under MD5 applied 3 times to password || salt
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(PASSWORD);
		Cipher rc4 = Cipher.getInstance("ARCFOUR");
		rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5.digest(md5.digest(md5.digest(SALT))), "ARCFOUR"));
		Cipher[] jdk = { jdkPbe(20), rc4 };
		// The number after the last dash is the iteration count: 20 matches jdkPbe(20), 3 matches
		// the three MD5 passes above.
		String[] t = { "PBE/MD5/DES/CBC/PKCS5PBE-20", "PBE/MD5/RC4/PKCS5PBE-3" };
		for (int i = 0; i < 2; i++)
		{
			JSAFE_SymmetricCipher c = JSAFE_SymmetricCipher.getInstance(t[i], "Java");
			// Salt is set by hand since no SecureRandom is passed, and it stays in place for
			// decryptInit.
			c.setSalt(SALT, 0, SALT.length);
			c.encryptInit(set(c.getBlankKey(), PASSWORD));
			byte[] sealed = feed(c, true, TEXT, 5);
			assertArrayEquals(t[i], jdk[i].doFinal(TEXT), sealed);
			c.decryptInit(set(c.getBlankKey(), PASSWORD));
			assertArrayEquals(TEXT, feed(c, false, sealed, 9));
		}

		JSAFE_SymmetricCipher fresh = JSAFE_SymmetricCipher.getInstance("PBE/MD5/DES/CBC/PKCS5PBE", "Java");
		// Without a count in the name the iteration count is 1000.
		assertEquals(1000, fresh.getPBEParameters()[0]);
		fresh.setPBEParameters(new int[] { 5 });
		assertEquals(5, fresh.getPBEParameters()[0]);
		// No salt was set or made, so decrypting is refused.
		assertThrows(JSAFE_InvalidUseException.class, () -> fresh.decryptInit(set(fresh.getBlankKey(), PASSWORD)));
		// Encrypting with a SecureRandom makes an 8-byte salt.
		fresh.encryptInit(set(fresh.getBlankKey(), PASSWORD), new SecureRandom());
		assertEquals(8, fresh.getSalt().length);
	}

	@Test
	public void algorithmIdsGoOutAndComeBack() throws Exception
	{
		JSAFE_SymmetricCipher des = JSAFE_SymmetricCipher.getInstance("DES/CBC/PKCS5Padding", "Java");
		des.setIV(IV, 0, 8);
		// The DER algorithm ID carries the IV; parsing it from offset 0 must give the IV back.
		byte[] id = des.getDERAlgorithmID();
		assertArrayEquals(Arrays.copyOf(IV, 8), JSAFE_SymmetricCipher.getInstance(id, 0, "Java").getIV());

		// The JDK's EncryptedPrivateKeyInfo for PBEWithMD5AndDES, count 77
		JSAFE_SymmetricCipher pbe = JSAFE_SymmetricCipher.getInstance("PBE/MD5/DES/CBC/PKCS5PBE-77", "Java");
		pbe.setSalt(SALT, 0, SALT.length);
		Cipher jdk = jdkPbe(77);
		// EncryptedPrivateKeyInfo is a SEQUENCE whose tag and one-byte length take 2 bytes, so the
		// algorithm ID starts at offset 2.
		byte[] info = new EncryptedPrivateKeyInfo(jdk.getParameters(), jdk.doFinal(TEXT)).getEncoded();
		id = pbe.getDERAlgorithmID();
		// The cipher's encoding must equal the JDK's bytes exactly.
		assertArrayEquals(id, Arrays.copyOfRange(info, 2, 2 + id.length));

		JSAFE_SymmetricCipher read = JSAFE_SymmetricCipher.getInstance(info, 2, "Java");
		assertArrayEquals(SALT, read.getSalt());
		assertEquals(77, read.getPBEParameters()[0]);
		// Skipping the whole ID lands on the OCTET STRING that holds the ciphertext.
		int data = JSAFE_SymmetricCipher.getNextBEROffset(info, 2);
		assertEquals(2 + id.length, data);
		read.decryptInit(set(read.getBlankKey(), PASSWORD));
		// data + 2 skips that OCTET STRING's tag and length, leaving the 48 ciphertext bytes of
		// the 40-byte text.
		assertArrayEquals(TEXT, feed(read, false, Arrays.copyOfRange(info, data + 2, info.length), 100));

		// Byte 5 lies inside the OID, so this ID names no known algorithm.
		id[5] = 9;
		byte[] unknown = id;
		assertThrows(JSAFE_UnimplementedException.class, () -> JSAFE_SymmetricCipher.getInstance(unknown, 0, "Java"));
		// Twelve bytes cut the ID short.
		assertThrows(JSAFE_UnimplementedException.class, () -> JSAFE_SymmetricCipher.getInstance(Arrays.copyOf(info, 12), 2, "Java"));
		// RC4 has no DER algorithm ID here.
		assertThrows(JSAFE_UnimplementedException.class, () -> JSAFE_SymmetricCipher.getInstance("RC4", "Java").getDERAlgorithmID());
	}

	@Test
	public void keysAreWrappedAndUnwrapped() throws Exception
	{
		byte[] kek = "01234567".getBytes();
		JSAFE_SymmetricCipher des = JSAFE_SymmetricCipher.getInstance("DES/CBC/PKCS5Padding", "Java");
		JSAFE_SecretKey aes = set(JSAFE_SecretKey.getInstance("AES", "Java"), IV);
		// A robust wrap must carry its algorithm ID, since a new cipher is parsed from it; a plain
		// wrap is undone by the same instance, which keeps the IV from encryptInit.
		for (boolean robust : new boolean[] { true, false })
		{
			des.encryptInit(set(des.getBlankKey(), kek), new SecureRandom());
			byte[] wrapped = des.wrapSecretKey(aes, robust);
			JSAFE_SymmetricCipher un = robust ? JSAFE_SymmetricCipher.getInstance(wrapped, 0, "Java") : des;
			un.decryptInit(set(un.getBlankKey(), kek));
			JSAFE_SecretKey back = un.unwrapSecretKey(wrapped, 0, wrapped.length, robust, "AES");
			assertEquals("AES", back.getAlgorithm());
			assertArrayEquals(IV, back.getKeyData());
		}

		// The RSA pair supplies real PKCS #8 and SubjectPublicKeyInfo encodings, wrapped as opaque
		// bytes.
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		JSAFE_SymmetricCipher c = JSAFE_SymmetricCipher.getInstance("AES/CBC/PKCS5Padding", "Java");
		JSAFE_SecretKey k = set(c.getBlankKey(), IV);
		JSAFE_PrivateKey priv = set(JSAFE_PrivateKey.getInstance("Java"), pair.getPrivate().getEncoded());
		JSAFE_PublicKey pub = set(JSAFE_PublicKey.getInstance("Java"), pair.getPublic().getEncoded());
		c.encryptInit(k, new SecureRandom());
		byte[] wrappedPriv = c.wrapPrivateKey(priv, false);
		byte[] wrappedPub = c.wrapPublicKey(pub, false);
		// Robust wrapping of a public key is refused.
		assertThrows(JSAFE_InvalidUseException.class, () -> c.wrapPublicKey(pub, true));
		// k is reused; the IV comes from the encryptInit above.
		c.decryptInit(k);
		assertArrayEquals(pair.getPrivate().getEncoded(), c.unwrapPrivateKey(wrappedPriv, 0, wrappedPriv.length, false).getKeyData());
		assertArrayEquals(pair.getPublic().getEncoded(), c.unwrapPublicKey(wrappedPub, 0, wrappedPub.length, false).getKeyData());
	}

	@Test
	public void keysAreMaskedInMemory() throws Exception
	{
		JSAFE_SecretKey k = set(JSAFE_SecretKey.getInstance("AES", "Java"), IV);
		// keyData holds the masked bytes, so it differs from IV, while getKeyData unmasks a copy.
		assertFalse(Arrays.equals(IV, k.keyData));
		assertArrayEquals(IV, k.getKeyData());
		k.clearSensitiveData();
		// After clearing, getKeyData gives an empty array.
		assertEquals(0, k.getKeyData().length);
	}

	@Test
	public void misuseIsRefused() throws Exception
	{
		assertThrows(JSAFE_InvalidParameterException.class, () -> JSAFE_SymmetricCipher.getInstance("AES-7/CBC/PKCS5Padding", "Java"));
		assertThrows(JSAFE_UnimplementedException.class, () -> JSAFE_SymmetricCipher.getInstance("Blowfish/CBC/PKCS5Padding", "Java"));
		// Only device Java is known.
		assertThrows(JSAFE_UnimplementedException.class, () -> JSAFE_SymmetricCipher.getInstance("RC4", "Native"));

		JSAFE_SymmetricCipher c = JSAFE_SymmetricCipher.getInstance("AES/CBC/PKCS5Padding", "Java");
		JSAFE_SecretKey k = set(c.getBlankKey(), IV);
		// AES needs a 16-byte IV.
		assertThrows(JSAFE_IVException.class, () -> c.setIV(IV, 0, 8));
		assertThrows(JSAFE_IVException.class, () -> c.decryptInit(k));
		assertThrows(JSAFE_InvalidUseException.class, () -> c.encryptUpdate(IV, 0, 16));
		// An 8-byte key does not fit AES.
		assertThrows(JSAFE_InvalidKeyException.class, () -> c.encryptInit(set(c.getBlankKey(), SALT), new SecureRandom()));
		c.encryptInit(k, new SecureRandom());
		// An empty message gives one 16-byte padding block.
		byte[] sealed = c.encryptFinal();
		// After encryptInit, decryption calls are refused.
		assertThrows(JSAFE_InvalidUseException.class, () -> c.decryptUpdate(sealed, 0, 16));

		c.decryptInit(k);
		// Fifteen of 16 bytes leave a partial block.
		c.decryptUpdate(sealed, 0, 15);
		assertThrows(JSAFE_InputException.class, () -> c.decryptFinal());
		// A flipped bit garbles the decrypted block's padding; the fresh 16-byte update counts on
		// the failed decryptFinal having dropped the earlier 15 bytes.
		sealed[15] ^= 1;
		c.decryptUpdate(sealed, 0, 16);
		assertThrows(JSAFE_PaddingException.class, () -> c.decryptFinal());

		// Once cleared, the cipher refuses further updates.
		c.clearSensitiveData();
		assertThrows(JSAFE_InvalidUseException.class, () -> c.decryptUpdate(sealed, 0, 16));
	}
}
