// Stand-in for the crawler's document data, which can't be had here: numbered properties (1 is
// the document URL) and named attributes.
package oracle.ultrasearch.crawler;

public interface UrlData
{
  void clearData();

  void setProperty(int id, String value);

  String getProperty(int id);

  // The value is a String, a BigDecimal or a java.sql.Date; a name may repeat.
  void addAttribute(String name, Object value);
}
