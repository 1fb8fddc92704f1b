package macromedia.sequelink.ctxt;

import java.sql.SQLException;
import java.util.Hashtable;

import macromedia.sequelink.ssp.DiagnosticList;
import macromedia.sequelink.ssp.GetSetting;
import macromedia.sequelink.ssp.IntegerGetSetting;
import macromedia.sequelink.ssp.StringGetSetting;

/**
 * Class to extend the basic Hashtable class.
 * And specifies Pids and provides functional methods for
 * Pid access  
 */


public class PidList extends Hashtable {

	/**
	 * Per-connection cache keyed by pid; a value is fetched from the server once and then served
	 * from the table.
	 */
	Context ctxt;

	public PidList(int size, Context connCtxt) {
		super(size);
		this.ctxt = connCtxt;
	}

	public Integer getPidInteger(int pid, DiagnosticList diaglist) throws SQLException{
		// Integer and String values share one table, so reading a pid with the wrong getter throws
		// ClassCastException.
		Integer pidKey = new Integer(pid);
		Integer pidValue = null;
		// Get the stored values
		pidValue = (Integer)get(pidKey);
		// A null value is never put back into a Hashtable, so a null fetch result throws on put
		// rather than being cached.
		if(pidValue != null) {
			return pidValue;
		}
		// Get the value for this Pid
		IntegerGetSetting igs = new IntegerGetSetting(pid);
    		GetSetting[] gs = new GetSetting[1];
    		gs[0] = igs;
    		// Round trip to the server; the result is read from igs afterward.
    		ctxt.getInfo(gs, diaglist);
    		pidValue = (Integer)(igs.getInfo());
		// Store the value
		put(pidKey, pidValue);
		return pidValue;
                
	}
	
	public int getPidInt(int pid, DiagnosticList diaglist) throws SQLException{
		return getPidInteger(pid, diaglist).intValue();
	}

	public String getPidString(int pid, DiagnosticList diaglist) throws SQLException{
		String pidValue = null;
		Integer pidKey = new Integer (pid);

		// Get the stored values
		pidValue = (String)get(pidKey);

		// Same cache-or-fetch flow as getPidInteger, for string-valued pids.
		if(pidValue != null) {
		    return pidValue;
		}

		// Get the value for this Pid
    		StringGetSetting sgs = new StringGetSetting(pid);
    		GetSetting[] gs = new GetSetting[1];
    		gs[0] = sgs;
    		ctxt.getInfo(gs, diaglist);
    		pidValue = (String)(sgs.getInfo());

		// Store the value
		put(pidKey, pidValue);

		return pidValue;
	}

	/**
	 * Drops the cached value so the next get fetches it from the server again.
	 */
	public void removePid(Integer pidKey){
		remove(pidKey);
	}
}
