/*
 * Records one issue with a connection-string entry, taken from the parser's current key and value,
 * or from a bare exception, and turns a map of such issues into JSON. A record without a problem
 * message only notes whether the entry was used, and toJson leaves it out.
 */
package macromedia.jdbc.oracle.portal.impl.props;

import com.ddtek.portal.api.IssueAPI;

import java.util.Map;

import org.json.JSONObject;

public class IssueRecord implements IssueAPI {

    private final String name;
    private final String value;
    private final String problem;
    private final boolean used;

    /**
     * Value and problem stay null here, so toString prints them as "null".
     */
    public IssueRecord(ConnectionStringParser csp, boolean used) {
        this.name = csp.getKey();
        this.used = used;
        this.value = null;
        this.problem = null;
    }

    public IssueRecord(ConnectionStringParser csp, Exception ex) {
        this.name = csp.getKey();
        this.value = csp.getValue();
        this.problem = ex.getMessage();
        this.used = true;
    }

    /**
     * Name and value stay null, so toString gives "null=null " followed by the exception message.
     */
    public IssueRecord(Exception ex) {
        this.name = null;
        this.value = null;
        this.problem = ex.getMessage();
        this.used = true;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String getProblem() {
        return problem;
    }

    public boolean isUsed() {
        return used;
    }

    @Override
    public String toString() {
        return this.name + "=" + this.value + " " + this.problem;
    }

    public static JSONObject toJson(Map<String, IssueAPI> issues) {
        JSONObject jso = new JSONObject();
        for (Map.Entry<String, IssueAPI> ent : issues.entrySet()) {
            if (ent.getValue().getProblem() != null) {
                // Dots are stripped and the key lowercased, so "Data.Source" becomes "datasource";
                // keys that then match overwrite each other, with the later one in iteration order
                // kept.
                jso.put(ent.getKey().replace(".", "").toLowerCase(), ent.getValue().getProblem());
            }
        }
        return jso;
    }
}
