package COM.rsa.jsafe;

import java.util.Arrays;

final class JSAFE_Obfuscator
{
	// Zeroes a byte array; anything else is left as it is
	static void overwrite(Object data)
	{
		if (data instanceof byte[])
		{
			Arrays.fill((byte[]) data, (byte) 0);
		}
	}
}
