package macromedia.jdbc.oracle.base;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Stack;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Simple XML content handler which writes the received SAX events as XML
 * to a buffer stream.
 */
public class XmlContentHandler
 implements ContentHandler
{
	/**
	 * Class version id string.
	 */
	public static String footprint = "$Revision$";

	/**
	 * Stream for the written XML.
	 */
	macromedia.jdbc.oracle.util.ByteSink buffer;
	/**
	 * XML Stream writer
	 */
	private XMLStreamWriter writer = null;

	private final Stack prefixStack;



	/**
	 * Create new XmlContentHandler.
	 */
	XmlContentHandler()
	{
		buffer = new macromedia.jdbc.oracle.util.ByteSink();
		OutputStream out = buffer.getOutputStream();
		// Uses UTF-8 to encode the written XML.
		OutputStreamWriter streamWriter = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		// Get an xml output factory
		XMLOutputFactory xmlof = null;
		try
		{
			// On failure writer stays null, and each later SAX callback then dereferences it and
			// throws NullPointerException rather than SAXException.
			xmlof = XMLOutputFactory.newInstance();
			// Get an xml stream writer
			writer  = xmlof.createXMLStreamWriter (streamWriter);
		}catch (Exception e)
		{
			// Can't find a valid xml stream writer; the writer stays unset
		}

		// Holds prefix and URI pairs queued until the next start tag; they are pushed as prefix
		// then URI.
		prefixStack = new Stack();
	}

	/**
	 * Get the stream containing the serialized XML document.
	 * @return stream with the written XML.
	 */
	public InputStream getInputStream()
	{
		return buffer.getInputStream();
	}

	//----------------------------------------------------------------------
	// ContentHandler methods
	//----------------------------------------------------------------------

	/**
	 * Receive document locator for callbacks.
	 *
	 * @param locator the document locator.
	 */
	@Override
	public void setDocumentLocator(Locator locator)
	{
		// We don't use this
	}


	/**
	 * Start to process a document.
	 *
	 * @exception SAXException on error.
	 */
	@Override
	public void startDocument()
	 throws SAXException
	{
		try
		{
			writer.writeStartDocument();
		}catch(XMLStreamException e)
		{
            throw new SAXException(e);
		}
   }


	/**
	 * Finished document processing.
	 *
	 * @exception SAXException on error.
	 */
	@Override
	public void endDocument()
	 throws SAXException
	{
		try
		{
			writer.writeEndDocument();
			// Without the flush, output still held by the writer layers may not reach the buffer;
			// read getInputStream only after endDocument.
			writer.flush();
		}catch(XMLStreamException e)
		{
            throw new SAXException(e);
		}
	}


	/**
	 * Process a namespace prefix-uri mapping.
	 *
	 * @param prefix namespace prefix.
	 * @param uri namespace.
	 *
	 */
	@Override
	public void startPrefixMapping(String prefix,
								   String uri)
	 throws SAXException
	{
		// The xml prefix is reserved and always bound, so it is never queued.
		if (prefix.equals("xml") )
		{
			return;
		}
		if (prefix == null )
		{
			// An empty prefix marks the default namespace when the mapping is applied in
			// startElement.
			prefix = "";
		}
		prefixStack.add(prefix);
		prefixStack.add(uri);
	}


	/**
	 * Reset namespace mapping.
	 *
	 * @param prefix namespace prefix.
	 *
	 */
	@Override
	public void endPrefixMapping(String prefix)
	 throws SAXException
	{
		// We don't use this
	}


	/**
	 * Process start tag.
	 *
	 * @param nsURI namespace uri.
	 * @param localName tag name in namespace.
	 * @param qName name tag with namespace prefix or "" if none defined.
	 * @param attributes tag's attributes.
	 * @exception SAXException on error.
	 */
	@Override
	public void startElement(  String nsURI,
							   String localName,
							   String qName,
							   Attributes attributes )
	 throws SAXException
	{
		String thisPrefix;
		try
		{
			thisPrefix = getPrefix(qName);
			writer.writeStartElement(thisPrefix, localName,nsURI);
			// Popped in reverse of the push order, URI first and then prefix; changing either side
			// breaks the pairing.
			while( prefixStack.size() != 0 )
			{
				String mapURI = (String)prefixStack.pop();
				String mapPrefix = (String)prefixStack.pop();
				if (mapPrefix.length() == 0 )
				{
					// This is the default namespace
					writer.setDefaultNamespace( mapURI );
				}
				else
				{
					// Bound after the start tag is written, so the mapping applies within the
					// element just opened.
					writer.setPrefix(mapPrefix, mapURI );
				}
			}
			writeAttributes(attributes);
		}catch(XMLStreamException e)
		{
            throw new SAXException(e);
		}
	}


	private void writeAttributes( Attributes attributes)
	 throws XMLStreamException
	{

		// Each attribute keeps the prefix of its qualified name, and an empty qName yields an
		// empty prefix.
		for (int i = 0; i < attributes.getLength(); i++)
		{
			String attrPrefix = getPrefix(attributes.getQName(i));
			writer.writeAttribute(attrPrefix,attributes.getURI(i) ,
				attributes.getLocalName(i), attributes.getValue(i));
		}
	}

	private String  getPrefix(String qName)
	{
		// "ns:tag" gives "ns" and "tag" gives ""; a null qName throws NullPointerException.
		int colon = qName.indexOf((int)':');
		if (colon == -1 )
			return "";
		return qName.substring(0, colon);
	}


	/**
	 * Process end tag.
	 *
	 * @param nsURI namespace uri.
	 * @param localName tag name in namespace.
	 * @param qName name tag with namespace prefix or "" if none defined.
	 *
	 * @exception SAXException on error.
	 */
	@Override
	public void endElement( String nsURI, String localName, String qName )
	 throws SAXException
	{
		try
		{
			// Arguments are not used; the writer closes its own innermost open element.
			writer.writeEndElement();
		}catch(XMLStreamException e)
		{
            throw new SAXException(e);
		}
	}


	/**
	 * Process character data.
	 *
	 * @param chars buffer.
	 * @param start buffer start offset.
	 * @param length buffer length.
	 *
	 * @exception SAXException on error.
	 */
	@Override
	public void characters( char[] chars, int start, int length )
	 throws SAXException
	{
		try
		{
			writer.writeCharacters(chars,start,length);
		}catch(XMLStreamException e)
		{
            throw new SAXException(e);
		}
	}


	/**
	 * Process ignorable whitespace.
	 *
	 * @param chars buffer.
	 * @param start buffer start offset.
	 * @param length buffer length.
	 *
	 * @exception SAXException on error.
	 */
	@Override
	public void ignorableWhitespace( char[] chars, int start, int length )
	 throws SAXException
	{
		// Written as ordinary character data, so ignorable whitespace stays in the output.
		characters(chars, start, length);
	}


	/**
	 * Process processing instruction.
	 *
	 * @param target processing instruction target.
	 * @param buffer processing instruction data.
	 *
	 * @exception SAXException on error.
	 */
	@Override
	public void processingInstruction( String target, String buffer )
	 throws SAXException
	{
		try
		{
			writer.writeProcessingInstruction(target, buffer);
		}catch(XMLStreamException e)
		{
            throw new SAXException(e);
		}

	}


	/**
	 * Process skipped entity.
	 *
	 * @param name of entity.
	 *
	 * @exception SAXException on error.
	 */
	@Override
	public void skippedEntity( String name )
	 throws SAXException
	{
		try
		{
			writer.writeEntityRef(name);
		}catch(XMLStreamException e)
		{
            throw new SAXException(e);
		}
	}


}
