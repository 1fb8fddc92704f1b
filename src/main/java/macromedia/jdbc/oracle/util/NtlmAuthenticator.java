package macromedia.jdbc.oracle.util;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 *
 * This class generates an NTLM security token.
 *
 */
public class NtlmAuthenticator extends SecurityContextBase
{
    private static String footprint = "$Revision$";
	String diagnoseNtlm = null;
	char[] userName, password;
	String domain;
	private boolean useNtlmV2;

    /**
     * Constructor
     *
     * @param user user name
     * @param password password
     * @param domain the user domain
     * @param useNtlmV2 passed on to the NTLM response
     */
    public NtlmAuthenticator(char[] user, char[] password, String domain, boolean useNtlmV2) throws OracleException
    {
        // The user name and password arrays are stored as the references passed in.
        super(null);
        this.userName = user;
        this.password = password;
        this.domain = domain;
        this.useNtlmV2 = useNtlmV2;
		// dumping is disabled by default, but can be enabled by setting a
		// system property
		try 
		{
			// The property is read inside doPrivileged so that the lookup can run under a security
			// manager. If it fails, the exception is swallowed and tracing stays off.
			diagnoseNtlm = (String)AccessController.doPrivileged( new PrivilegedExceptionAction() 
				{  	  
					  @Override
					  public Object run() 
					  {
						String ntlm_diag = null;
					     ntlm_diag = System.getProperty("diagnose_ntlm");
						return ntlm_diag;
					  } 
				});
		}
		catch (PrivilegedActionException e) 
		{}
    }

    /**
     * Builds a byte buffer sent to a server. If remoteBuf is null,
     * Type 1 message is built else Type 3 message is built
     *
     * @param remoteBuf the remote buffer
     * @return the byte buffer
     * @throws OracleException
     */
    @Override
    public byte[] buildToken(byte[] remoteBuf) throws OracleException
    {
        byte[] out = null;

        try
        {
            // A null buffer means the first round, which sends a negotiate message. Any other
            // buffer is parsed as the server challenge and answered.
            if(remoteBuf == null)
            {
                // Type 1 message
                NtlmNegotiateMessage msg = new NtlmNegotiateMessage(domain);
                out = msg.getBytes();
            }
            else
            {
                // Type 3 message
                NtlmChallenge challenge = new  NtlmChallenge();
                challenge.load(remoteBuf);

                NtlmResponse response = new NtlmResponse(userName, password, domain, challenge, useNtlmV2);
                response.computeResponse();
                out = response.getBytes();
            }
            // if the property diagnose_ntlm is set, trace the packets
			if (diagnoseNtlm != null)
			{
				// On the first round remoteBuf is null. Incoming bytes are traced before outgoing
				// bytes.
				NtlmMessageBase.traceBytes(remoteBuf, diagnoseNtlm);
				NtlmMessageBase.traceBytes(out, diagnoseNtlm);
			}

        }
        catch (Exception ex)
        {
            // Every failure, including an OracleException with its own code, is rethrown as 1057
            // carrying only the message text.
            throw new OracleException(1057, ex.getMessage());
        }
        return out;
    }

	// Nothing to reset
	@Override
	public void reset() throws OracleException 
	{
	}
}
