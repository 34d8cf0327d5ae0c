// Stand-in for the crawler's plug-in interface, which can't be had here: the ten methods that a
// crawler agent implements, in the order RunAgent calls them.
package oracle.ultrasearch.crawler;

import java.util.Date;

public interface CrawlerAgent
{
  void open(DataSourceParams params) throws AgentException;

  boolean isDeltaCrawlingCapable();

  // Fills the lists of values; true when there are any.
  boolean getAttributeLOVs(LovInfo lovInfo) throws AgentException;

  void startCrawling(boolean isDeltaCrawling, Date lastCrawlDate) throws AgentException;

  // The next document, or null when the crawl is done.
  UrlData fetch() throws AgentException;

  String getCredential(String url, String realm, String scheme);

  String getCookies(String url, String cookiesHeader, String formUrl);

  // Hands a fetched document back once the crawler is done with it.
  void received(UrlData data);

  void stopCrawling() throws AgentException;

  void close() throws AgentException;
}
