package macromedia.sequelink.auth;

import java.io.IOException;
import java.util.Properties;

import macromedia.sequelink.ssp.SspInputStream;
import macromedia.sequelink.ssp.SspOutputStream;
import macromedia.slutil.UtilException;

/**
 * Client-side wrapper for one exchange: it creates credential and context lazily and tracks state
 * from under construction through OK or ERROR.
 */
public class MGSSHandle
{
	public static final int MGSS_SECCNTXT_STATE_UNDERCONSTRUCTION = 1;
	public static final int MGSS_SECCNTXT_STATE_OK = 2;
	public static final int MGSS_SECCNTXT_STATE_ERROR = 3;

	private String mechanism;		// the mechanism supported by this context
	private MGSSProvider provider;		// provider that we delegate our calls to.
	private MGSSContext securityContext;	// actual security context obtained from provider.
	private MGSSCredential credentials;	// user credentials
	private int state;				// internal securitycontext state.
	private Properties attributes;

    MGSSHandle(MGSSProvider mgssProvider, String mechType) throws MGSSException
	{
		state = MGSS_SECCNTXT_STATE_UNDERCONSTRUCTION;
		provider = mgssProvider;
		mechanism = mechType;
	}

	public MGSSToken establishClientContext(StringBuffer clientName, String targetName, MGSSToken sspToken) throws MGSSException
	{
		try
		{
			// Credentials and context are created on the first call only; later rounds reuse them
			// and feed the peer's next token.
			if (credentials == null)
			{
				// do this only the first time establishClientContext() is called. Subsequent calls would
				// sport non-null creds, secCntxt and would skip this.
				credentials = provider.acquireCredential(clientName,
					mechanism, MGSSCredential.MGSS_CREDUSAGE_INITIATE);
                		securityContext = provider.getSecContext(mechanism,
                                    MGSSCredential.MGSS_CREDUSAGE_INITIATE);
                		// Attributes must be set with setAttribs before the first call to reach
                		// the context; later changes are not passed on.
                		if (attributes != null)
                        		securityContext.setAttribs(attributes);
			}
			MGSSToken sspRetToken = null;

			switch(state)
			{
			case MGSS_SECCNTXT_STATE_UNDERCONSTRUCTION:
				// Returns null once the state is OK, so extra calls after establishment send
				// nothing.
				sspRetToken = securityContext.initSecContext(credentials, targetName, sspToken);
				if (securityContext.isEstablished())
				{
					state = MGSS_SECCNTXT_STATE_OK;
				}
				break;
			case MGSS_SECCNTXT_STATE_ERROR:
				throw new MGSSException(MGSSException.NO_CONTEXT);
			case MGSS_SECCNTXT_STATE_OK:
			default:
				break;
			}
			return sspRetToken;
		}
		catch(MGSSException mgssEx)
		{
			// Any failure leaves the handle in ERROR; every later call throws NO_CONTEXT, so a new
			// handle is needed to retry.
			state = MGSS_SECCNTXT_STATE_ERROR;
			throw mgssEx;
		}
	}

	public MGSSToken establishServerContext(StringBuffer targetName, String mechType, MGSSToken sspToken) throws MGSSException
	{
		// Server side MGSS is not implemented.
		throw new MGSSException(MGSSException.SERVER_UNSUPPORTED);
	}

	public boolean isEstablished() throws MGSSException
	{
		return (state == MGSS_SECCNTXT_STATE_OK);
	}

	public void setAttribs(Properties attribs) throws MGSSException
	{
		// Save away the attributes till the context gets created.
		// These are set on the underlying context.
                attributes = attribs;
	}

	public Properties getAttribs() throws MGSSException
	{
		// These delegate to the context, which exists only after establishClientContext has run;
		// before that securityContext is null.
		return securityContext.getAttribs();
	}

	public void streamToken(SspOutputStream stream, MGSSToken mgssToken) throws IOException, UtilException
	{
		securityContext.streamToken(stream, mgssToken);
	}

	public MGSSToken unstreamToken(SspInputStream stream) throws IOException, MGSSException, UtilException
	{
		return securityContext.unstreamToken(stream);
	}

	public String getMechanism()
	{
		return mechanism;
	}
}
