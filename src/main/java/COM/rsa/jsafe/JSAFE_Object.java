package COM.rsa.jsafe;

public abstract class JSAFE_Object
{
	// Holders of secrets override this to wipe them
	public void clearSensitiveData()
	{
	}
}
