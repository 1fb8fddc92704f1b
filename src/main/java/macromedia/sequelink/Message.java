package macromedia.sequelink;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
  * This base class supports getting messages from resource bundles.
  * It should be derived from for specific types of messages.  We separate
  * out the generic stuff here.
  */
public class Message  {
  /**
   * Starts as the generic prefix; replaced by the missing-bundle text when the bundle cannot be
   * loaded, so every fallback message then names the bundle.
   */
  protected String defaultMessage = "Can not retrieve message for code ";
  protected String resourceName;
  protected ResourceBundle rb;
  private static final String NO_BUNDLE_PREFIX = "Can not locate resource file (";
  private static final String NO_BUNDLE_SUFFIX = ") - ";
  private static final String NO_MESSAGE = "Can not retrieve message for code ";

  // The following prefix is prepended to all displayed messages and should
  // identify the vendor.
  private static final String MESSAGE_PREFIX = "[Macromedia]";

  // The following prefix is used to append to a code in order to get
  // an exception message.
  private static final String EXCEPTION_PREFIX = "err.msg.";

  /**
    * Constructor: Create a new Message object.
    */
  public Message(String resourceName) {
    this.resourceName = resourceName;
    // Runs during construction, so a subclass override of setResourceBundle sees only fields set
    // before this point.
    setResourceBundle();
  }

  /**
    * Returns the message which corresponds to the passed in code.
    * In case of a problem getting the message, we return the default
    * message followed by the code.
    *
    * @param code A string representing the id of the message.
    * @return A string containing the message.
    */
  public String getMessage(String code) {
    // rb stays null when the bundle failed to load; every lookup then falls through to the
    // fallback text.
    if (rb != null) {
      try {
        return rb.getString(code);
      }
      catch (MissingResourceException e) { }
      catch (ClassFormatError e) { }
    }
    // If we couldn't find the file, then we should tell the user that.
    StringBuffer tmpString = new StringBuffer();
    // Fallback is the default text followed by the code, e.g. "Can not retrieve message for code
    // err.msg.42".
    tmpString.append(defaultMessage);
    tmpString.append(code);
    return tmpString.toString();
  }

  public String getMessage(String code, String arg) {
    return getMessage(code, new Object[]{arg});
  }

  public String getMessage(String code, Object[] args) {
    // The fallback text also goes through MessageFormat, so args are ignored when no pattern was
    // found.
    return MessageFormat.format(getMessage(code), args);
  }

  /**
    * Returns a message corresponding to the passed in code.  The message
    * will be prefixed by an identifier string so that the user can tell
    * which piece of software generated the message.
    *
    * @param code A string representing the id of the message.
    * @return A string containing the message.
    */
  public String getPrefixedMessage(String code) {
    StringBuffer tmpString = new StringBuffer();
    tmpString.append(MESSAGE_PREFIX);
    tmpString.append(getMessage(code));
    return tmpString.toString();
  }

  public String getPrefixedMessage(String code, String arg) {
    return getPrefixedMessage(code, new Object[]{arg});
  }

  public String getPrefixedMessage(String code, Object[] args) {
    // The prefix is formatted too, so any brace or quote in it would be read as pattern syntax.
    return MessageFormat.format(getPrefixedMessage(code), args);
  }

  /**
    * Returns an message corresponding to the passed in code.
    * The prefix added is "err.msg.".  If the code is not found, then
    * the method returns the default message followed by the key.
    *
    * @param code An int representing the id of the message.
    * @return A string containing the message.
    */
  public String getException(int code) {
    StringBuffer tmpString = new StringBuffer();
    tmpString.append(EXCEPTION_PREFIX);
    tmpString.append(code);
    // Keys are "err.msg." plus the decimal code, e.g. 42 becomes "err.msg.42".
    return getMessage(tmpString.toString());
  }

  public String getException(int code, String arg) {
    return getException(code, new Object[]{arg});
  }

  public String getException(int code, Object[] args) {
    return MessageFormat.format(getException(code), args);
  }

  /**
    * Tries to load the resource bundle specified by the name passed in
    * the constructor.
    */
  protected void setResourceBundle() {
    try {
      // Either failure leaves rb null and only changes defaultMessage; no exception reaches the
      // caller.
      rb = ResourceBundle.getBundle(resourceName);
    }
    catch (MissingResourceException e) {
      StringBuffer tmpString = new StringBuffer();
      tmpString.append(NO_BUNDLE_PREFIX);
      tmpString.append(resourceName);
      tmpString.append(NO_BUNDLE_SUFFIX);
      // E.g. for name "x" the fallback becomes "Can not locate resource file (x) - " followed by
      // the code.
      defaultMessage = tmpString.toString();
    }
    catch (ClassFormatError e) {
      StringBuffer tmpString = new StringBuffer();
      tmpString.append(NO_BUNDLE_PREFIX);
      tmpString.append(resourceName);
      tmpString.append(NO_BUNDLE_SUFFIX);
      defaultMessage = tmpString.toString();
    }
  }
}
