package oracle.ultrasearch.util.loader;

import org.xml.sax.Attributes;

/**
 * Loads list-of-values entries: each lov element gives an attribute name and value, and an
 * optional display name and language.
 */
public class LovHandler extends Handler
{
  public LovHandler()
  {
    super("INSERT INTO LOV_ENTRY (ATTRIBUTE_NAME, ATTRIBUTE_VALUE, DISPLAY_NAME, LANG)" +
          " VALUES (?, ?, ?, ?)");
  }

  public void startElement(String uri, String localName, String qName, Attributes attrs)
  {
    if (qName.equals("lov"))
      m_rows.add(new String[] { attrs.getValue("attribute"), attrs.getValue("value"),
                                attrs.getValue("display"), attrs.getValue("lang") });
  } // startElement
} // LovHandler
