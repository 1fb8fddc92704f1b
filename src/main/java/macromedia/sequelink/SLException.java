package macromedia.sequelink;

/**
 * Wrapper for SPDF exceptions and general exceptions thrown after
 * an SPDF error has occurred.
 */
public class SLException  extends Exception
{
  /**
   * Stays 0 unless the two-argument constructor is used.
   */
  private int vendorCode;    // vendor code provided by Sequelink

    /**
     * Constructor
     */
  public SLException() {
    super();
  }

  public SLException(String desc) {
    super(desc);
  }
  public SLException(String desc, int vendorCode) {
    super(desc);
    this.vendorCode = vendorCode;
  }
  /**
   * Returns 0 when no vendor code was supplied.
   */
  public int getVendorCode() {
    return vendorCode;
  }
}
