/*
 * Implements a crawler agent that returns two fixed test documents per crawl, whose attributes
 * depend on the Pass parameter. open requires Pass, Host and Port. startCrawling resets the
 * counter and creates one DocAttributes that every fetch reuses. Each fetch clears that object,
 * advances the counter and fills it for the new position.
 */
import java.math.BigDecimal;
import java.util.Date;

import oracle.ultrasearch.crawler.AgentException;
import oracle.ultrasearch.crawler.CrawlerAgent;
import oracle.ultrasearch.crawler.DataSourceParams;
import oracle.ultrasearch.crawler.DocAttributes;
import oracle.ultrasearch.crawler.LovInfo;
import oracle.ultrasearch.crawler.UrlData;

public class TestAgent06 implements CrawlerAgent {

  private int         m_totalDocs = 2;
  private int         m_curDoc = 0;
  private String      m_host = null;
  private String      m_port = null;
	private String      m_pass = null;
  private DocAttributes     m_doca = null;

	public TestAgent06() { }

	public void open(DataSourceParams dsParams) throws AgentException 
  {
		// All three parameters are mandatory and have no defaults. Each field is assigned before
		// any check runs, so after a FATAL failure the fields may hold a partial set.
		if (dsParams != null) { 
			m_pass = dsParams.getParameter("Pass");
			m_host = dsParams.getParameter("Host");
			m_port = dsParams.getParameter("Port");
      if (m_pass == null) throw new AgentException(AgentException.FATAL,"Null Pass value");
      if (m_host == null) throw new AgentException(AgentException.FATAL,"Null host value");
      if (m_port == null) throw new AgentException(AgentException.FATAL,"Null port value");
    }
		else throw new AgentException(AgentException.FATAL,"null DataSourceParams");
  }

	public boolean isDeltaCrawlingCapable() { return false; }
	/**
	 * isDelta and lastCrawlTime are ignored. This must run before fetch, which dereferences
	 * m_doca.
	 */
	public void startCrawling(boolean isDelta, Date lastCrawlTime) throws AgentException 
  {
    m_curDoc = 0;
	  m_doca = new DocAttributes();
  }
	public void stopCrawling() throws AgentException {}
	public UrlData fetch() throws AgentException 
  {
	  DocAttributes doca = m_doca;
		// Cleared first so attributes never carry over from the previous document; a third call
		// still clears before it returns null.
		doca.clearData();
		if (m_curDoc == m_totalDocs)
      return null;
		// Incremented before the switch, so the first call fills case 1 and the second fills case
		// 2.
		m_curDoc++;
    // property id 1 is the document URL
    if (m_pass.equals("one"))
    {
		  // Taken only when Pass is exactly "one". m_pass cannot be null here, because open
		  // rejects a null Pass.
		  switch (m_curDoc) {
        case 1:
          doca.setProperty(1,
				                    "http://"+m_host+":"+m_port+"/dataSet6/seed_ds6.htm" );
			    doca.addAttribute("Publisher","Addison Wesley");
			    // m_doca and doca refer to the same object, so this adds to the document being
			    // built.
			    m_doca.addAttribute("price",new BigDecimal("56"));
          break;
        case 2:
          doca.setProperty(1,
				                    "http://"+m_host+":"+m_port+"/dataSet7/seed_ds7.htm" );
			    doca.addAttribute("Publisher","Random House");
          m_doca.addAttribute("price",new BigDecimal("20"));
          break;
      }
    }
    else
    {
		  // Any other Pass value gives the same URLs, but document 1 gets a different publisher
		  // and document 2 adds a Writer attribute with a price of 30 instead of 20.
		  switch (m_curDoc) {
        case 1:
          doca.setProperty(1,
				                    "http://"+m_host+":"+m_port+"/dataSet6/seed_ds6.htm" );
			    doca.addAttribute("Publisher","Simon & Schuster");
			    m_doca.addAttribute("price",new BigDecimal("56"));
          break;
        case 2:
          doca.setProperty(1,
				                    "http://"+m_host+":"+m_port+"/dataSet7/seed_ds7.htm" );
			    doca.addAttribute("Publisher","Random House");
          doca.addAttribute("Writer","Tom Clancy");
          m_doca.addAttribute("price",new BigDecimal("30"));
          break;
      }
    }
    return doca;
  }
	public void	received(UrlData doc) { }
	public String getCredential(String url, String realm, String scheme) { return null; }
	public String getCookies(String url, String cookies_header, String ps) { return null; }
	public boolean getAttributeLOVs( LovInfo info ) throws AgentException { return false; }
	/**
	 * Only the counter is reset; the parameters read in open stay set.
	 */
	public void close() throws AgentException { m_curDoc = 0; } 	
}
