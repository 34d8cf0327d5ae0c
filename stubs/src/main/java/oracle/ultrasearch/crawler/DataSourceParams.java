// Stand-in for the crawler's data source parameters, which can't be had here.
package oracle.ultrasearch.crawler;

public interface DataSourceParams
{
  // The value of the parameter, or null when it is absent.
  String getParameter(String name);
}
