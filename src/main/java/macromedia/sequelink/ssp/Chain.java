package macromedia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.sequelink.SqlMessage;
import macromedia.sequelink.util.UnSyncVector;
import macromedia.slutil.UtilException;

/**
 * Requests queued for one round trip on a connection. send writes them all (an Int32 count, then
 * per request its Int32 call number and body), then reads one reply per request, in order: the
 * Int32 call number, the minus part, an Indicator (1 when the plus part follows), the plus part,
 * and the request's diagnostics list.
 */
public class Chain {
    private Ssp ssp;
    private UnSyncVector packets = new UnSyncVector();

    public Chain(Ssp ssp) {
        this.ssp = ssp;
    }

    public void add(CodecChainedPacket packet) {
        packets.add(packet);
    }

    /**
     * Sends the queued requests and decodes the replies. Every diagnostic goes on l; when any is
     * an error, the errors are thrown as one SQLException chain.
     */
    public void send(DiagnosticList l) throws SQLException {
        SspOutputStream sos = ssp.sos;
        SspInputStream sis = ssp.sis;
        SQLException errors = null;
        try {
            int count = packets.size();
            sos.writeSSPInt32(count);
            for (int i=0; i<count; i++) {
                CodecChainedPacket packet = (CodecChainedPacket)packets.elementAt(i);
                sos.writeSSPInt32(packet.sspCall);
                packet.sos = sos;
                packet.encodeBody();
            }
            sos.flush();

            for (int i=0; i<count; i++) {
                CodecChainedPacket packet = (CodecChainedPacket)packets.elementAt(i);
                packet.sis = sis;
                if (sis.readSSPInt32() != packet.sspCall) {
                    throw Diagnostic.ClientCoreError(7366);
                }
                packet.decodeBodyMinus();
                if (sis.readSSPIndicator() == 1) {
                    packet.decodeBodyPlus();
                }
                CodecGetDiagnostic diagnostics = new CodecGetDiagnostic();
                diagnostics.sis = sis;
                diagnostics.decodeBodyPlus();
                Diagnostic[] list = diagnostics.getDiagnostics();
                for (int j=0; j<list.length; j++) {
                    l.add(list[j]);
                    if (list[j].type == Diagnostic.ERROR) {
                        SQLException e = new SQLException(SqlMessage.MESSAGE_PREFIX + list[j].message,
                                                          SqlMessage.DEFAULT_STATE, list[j].errorCode);
                        if (errors == null) {
                            errors = e;
                        } else {
                            errors.setNextException(e);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw SqlMessage.ToSqlException(e.toString());
        } catch (UtilException e) {
            throw SqlMessage.ToSqlException(e.toString());
        } finally {
            packets.clear();
        }
        if (errors != null) {
            throw errors;
        }
    }
}
