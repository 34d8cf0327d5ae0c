package oracle.ultrasearch.util.loader;

import org.xml.sax.Attributes;

/**
 * Loads document attributes: each attribute element inside a document element is a row for that
 * document's URL, and a name may repeat.
 */
public class DocHandler extends Handler
{
  private String m_url;

  public DocHandler()
  {
    super("INSERT INTO DOC_ATTRIBUTE (URL, ATTRIBUTE_NAME, ATTRIBUTE_VALUE) VALUES (?, ?, ?)");
  }

  public void startElement(String uri, String localName, String qName, Attributes attrs)
  {
    if (qName.equals("document"))
      m_url = attrs.getValue("url");
    else if (qName.equals("attribute"))
      m_rows.add(new String[] { m_url, attrs.getValue("name"), attrs.getValue("value") });
  } // startElement
} // DocHandler
