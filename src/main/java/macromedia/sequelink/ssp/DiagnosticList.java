package macromedia.sequelink.ssp;

import macromedia.sequelink.util.UnSyncVector;

/**
 * The Diagnostics that replies brought back, in arrival order.
 */
public class DiagnosticList extends UnSyncVector {
}
