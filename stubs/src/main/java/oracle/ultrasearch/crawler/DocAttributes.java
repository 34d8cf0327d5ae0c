// Stand-in for the crawler's document data class, which can't be had here: it keeps properties
// by id and attributes in the order they were added, and prints both a line each.
package oracle.ultrasearch.crawler;

import java.util.ArrayList;
import java.util.TreeMap;

public class DocAttributes implements UrlData
{
  private TreeMap<Integer, String> m_properties = new TreeMap<Integer, String>();
  private ArrayList<String> m_attributes = new ArrayList<String>();

  public DocAttributes()
  {
  }

  public void clearData()
  {
    m_properties.clear();
    m_attributes.clear();
  }

  public void setProperty(int id, String value)
  {
    m_properties.put(id, value);
  }

  public String getProperty(int id)
  {
    return m_properties.get(id);
  }

  public void addAttribute(String name, Object value)
  {
    m_attributes.add(name + " = " + value);
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    for (Integer id : m_properties.keySet())
      sb.append("  property ").append(id).append(" = ").append(m_properties.get(id)).append('\n');
    for (String attribute : m_attributes)
      sb.append("  attribute ").append(attribute).append('\n');
    return sb.toString();
  }
}
