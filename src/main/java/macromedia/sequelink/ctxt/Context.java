/*
 * Base for client contexts. It holds the protocol object, the outgoing packet chain and an active
 * flag, all of which subclasses fill in. setInfo and getInfo each ask ssp for a settings codec
 * bound to this context, queue it on chain and send the chain at once, so each call is a full
 * round trip. Errors are reported through the given DiagnosticList.
 */
package macromedia.sequelink.ctxt;

import java.sql.SQLException;

import macromedia.sequelink.ssp.Chain;
import macromedia.sequelink.ssp.CodecChainedPacket;
import macromedia.sequelink.ssp.CodecGetSettings;
import macromedia.sequelink.ssp.Diagnostic;
import macromedia.sequelink.ssp.DiagnosticList;
import macromedia.sequelink.ssp.GetSetting;
import macromedia.sequelink.ssp.SetSetting;
import macromedia.sequelink.ssp.Ssp;
import macromedia.sequelink.ssp.SspContext;

public abstract class Context extends SspContext {
	
////////////////////////////////////////////////////////////////////////
//	Declaration of attributes.
////////////////////////////////////////////////////////////////////////
	protected Ssp ssp;

	/**
	 * Packets are queued here and flushed by send. ssp and chain must both be set before setInfo
	 * or getInfo runs.
	 */
	protected Chain chain;

	protected boolean isActive;


////////////////////////////////////////////////////////////////////////
//
// 	Public Methods 
//
// 		Object Methods
//			- none
//
// 		Inplemented Methods
// 		   SspContext:
// 		   	getSsp ()
//			isActive ()
//			getReference ()
//
// 		Abstract Methods
// 			deactivate ()
//
// 		   Context:
//
////////////////////////////////////////////////////////////////////////
	
	// SspContext
	public abstract void deactivate (DiagnosticList dl) throws SQLException;

	public final Ssp getSsp () {
		return ssp;
	}

	public boolean isActive () {
		return isActive;
	}

	public int getReference () {
		return reference;	
	}


public final void setInfo(SetSetting[] sa, DiagnosticList l) throws SQLException{
	
	CodecChainedPacket pkt = (ssp.getCodecSetSettings(sa, this));
	chain.add(pkt);
	chain.send(l);
}


/**
 * Results land in the GetSetting objects passed in sa once send returns. PidList relies on this:
 * it reads igs.getInfo() right after calling this.
 */
public final void getInfo(GetSetting[] sa, DiagnosticList l) throws SQLException{

	CodecGetSettings pkt = (ssp.getCodecGetSettings(sa, this));
	chain.add(pkt);
	chain.send(l);
}

////////////////////////////////////////////////////////////////////////
//
// 	Protected Methods 
//
// 		Abstract Methods
//			- none
//
// 		Implemented Methods
// 			clientCoreError ()
//
////////////////////////////////////////////////////////////////////////

	protected final void clientCoreError (int msgNbr) throws SQLException {
		throw Diagnostic.ClientCoreError(msgNbr);
	}

}
