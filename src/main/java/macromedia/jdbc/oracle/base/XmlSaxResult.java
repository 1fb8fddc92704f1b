package macromedia.jdbc.oracle.base;

import java.io.InputStream;

import javax.xml.transform.sax.SAXResult;

import org.xml.sax.ContentHandler;

/**
 * SAX result that serializes the received XML document into a stream.
 */
public class XmlSaxResult extends SAXResult
{
	/**
	 * Class version id string.
	 */
	public static String footprint = "$Revision$";

	boolean isInitialized  = false;
	XmlContentHandler contentHandler;

	/**
	 * Create new XmlSaxResult.
	 */
	XmlSaxResult()
	{
		contentHandler = new XmlContentHandler();
		// Calls the superclass directly because the override below does nothing; this is the only
		// place the handler is set.
		super.setHandler(contentHandler);
	}

	/**
	 * Ignored; the handler is fixed at construction.
	 *
	 * @param handler - this is ignored
	 */
	@Override
	public void setHandler(ContentHandler handler)
	{
	}

	/**
	 * Get the stream containing the serialized XML document.
	 */
	InputStream  getInputStream()
	{
		return contentHandler.getInputStream();
	}

}
