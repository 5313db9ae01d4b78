package COM.rsa.jsafe;

// Splits a list such as AES/CBC/PKCS5Padding, and reads an element's parameters, as in PKCS5PBE-20
final class JA_ParseList
{
	static String[] parseElements(String list)
	{
		return list.split("/");
	}

	static int[] getParameterList(String element) throws JSAFE_InvalidParameterException
	{
		String[] parts = element.split("-");
		int[] result = new int[parts.length - 1];
		for (int i = 0; i < result.length; i++)
		{
			try
			{
				result[i] = Integer.parseInt(parts[i + 1]);
			}
			catch (NumberFormatException e)
			{
				throw new JSAFE_InvalidParameterException("Not an integer parameter: " + element);
			}
		}
		return result;
	}
}
