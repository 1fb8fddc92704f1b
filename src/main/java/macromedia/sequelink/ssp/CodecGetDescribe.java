/*
 * Requests descriptions using a call number supplied by the caller. Only for call 10 does it also
 * send a count of one. The reply gives a number of describes. Each describe is filled by cloning
 * every template in describeDef and letting each clone read itself from the stream, which builds a
 * describes-by-templates matrix.
 */
package macromedia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.sequelink.describe.VariableDescriptor;
import macromedia.slutil.UtilException;

public class CodecGetDescribe extends CodecChainedPacket {
    int indexAsked;
    int nrDescribes;
    VariableDescriptor[][] descriptors;
    VariableDescriptor[] describeDef;

    CodecGetDescribe(int sspCall, VariableDescriptor[] describeDef,
                      SspContext context) {
        super(sspCall, context);
        this.describeDef = describeDef;
    }

    void encodeBody() throws IOException {
        sos.writeSSPRefNum(context.reference);
        if (this.sspCall == 10) {
            sos.writeSSPEnum(1);  // Always ask for one only
        }
    }

    void decodeBodyPlus() throws IOException, SQLException, UtilException {
        try {
            VariableDescriptor describe;
            nrDescribes = sis.readSSPInt32();
            // A count of zero leaves descriptors null, not an empty array, so getDescribe returns
            // null in that case.
            if (nrDescribes == 0) {
                descriptors = null;
                return;
            }
            int nrDescribeVar = describeDef.length;
            descriptors = new VariableDescriptor[nrDescribes][nrDescribeVar];
            for (int i=0; i<nrDescribes; i++) {
                for (int j=0; j<nrDescribeVar; j++) {
                    // Each cell gets its own clone, so the templates in describeDef are never
                    // filled in themselves. With 2 describes and 3 templates, six clones are read
                    // in row order.
                    describe = (VariableDescriptor) describeDef[j].clone();
                    descriptors[i][j] = describe;
                    describe.readObjectFrom(sis);
                }
            }
        } catch (CloneNotSupportedException cnse) {
            throw Message.Gen.getSqlException(7398);
        }
    }

    public VariableDescriptor[][] getDescribe() throws SQLException {
        return descriptors;
    }
}
