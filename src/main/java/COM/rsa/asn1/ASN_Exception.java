package COM.rsa.asn1;

// Malformed or truncated BER
public class ASN_Exception extends Exception
{
	public ASN_Exception(String message)
	{
		super(message);
	}
}
