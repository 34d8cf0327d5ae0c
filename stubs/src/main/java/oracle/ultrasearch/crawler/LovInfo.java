// Stand-in for the crawler's lists of attribute values, which can't be had here: it keeps each
// value, with its display name and language where given, and prints them a line each.
package oracle.ultrasearch.crawler;

public class LovInfo
{
  private StringBuilder m_values = new StringBuilder();

  public void addAttributeValue(String name, Object value)
  {
    m_values.append("  ").append(name).append(" = ").append(value).append('\n');
  }

  public void addAttributeValue(String name, Object value, String displayName, String language)
  {
    m_values.append("  ").append(name).append(" = ").append(value).append(" (")
      .append(displayName).append(", ").append(language).append(")\n");
  }

  public String toString()
  {
    return m_values.toString();
  }
}
