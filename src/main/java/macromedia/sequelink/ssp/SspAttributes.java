package macromedia.sequelink.ssp;

/**
 * The public interface to the ssp zone attributes; the client layer's CtxtAttributes extends it.
 */
public interface SspAttributes {
}
