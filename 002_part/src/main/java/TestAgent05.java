/*
 * Implements a crawler agent that serves a short, fixed sequence of test documents. open checks
 * required data-source parameters against exact expected values, and may replace the default host
 * and port. startCrawling resets the counter and creates one docNode. Each fetch clears and
 * refills that same object, tagging it with a zero-based index that received later prints.
 * getAttributeLOVs publishes fixed value lists for several attributes, some of them with a display
 * label per locale.
 */
import java.math.BigDecimal;
import java.util.Date;

import oracle.ultrasearch.crawler.AgentException;
import oracle.ultrasearch.crawler.CrawlerAgent;
import oracle.ultrasearch.crawler.DataSourceParams;
import oracle.ultrasearch.crawler.DocAttributes;
import oracle.ultrasearch.crawler.LovInfo;
import oracle.ultrasearch.crawler.UrlData;

public class TestAgent05 implements CrawlerAgent {

  /**
   * DocAttributes subclass that also carries the zero-based index of the document it currently
   * holds, so received can tell which fetch produced the object it is handed.
   */
  static class docNode extends DocAttributes
  {
    /**
     * Starts at 0 and is overwritten by save on each fetch, before that call fills in the
     * properties.
     */
    private int internalId;
    private final TestAgent05 owner;

    docNode(TestAgent05 owner)
    {
      this.owner = owner;
      internalId =0;
    }
    public void save(int id) { internalId = id; }
  }
  /**
   * fetch returns null once m_curDoc reaches this count, so each crawl yields two documents before
   * the null.
   */
  private int         m_totalDocs = 2;
  /**
   * Number of documents handed out in the current crawl; startCrawling and close reset it.
   */
  private int         m_curDoc = 0;
  /**
   * Defaults used in the built URLs and in the Host attribute, unless open receives Host or Port
   * parameters.
   */
  private String      m_host = "crawlhost1.example";
  private String      m_port = "10001";
  private docNode     m_doca = null;

	public TestAgent05() { }

	public void open(DataSourceParams dsParams) throws AgentException 
  {
		// A null parameter set is fatal, handled by the else branch.
		if (dsParams != null) { 
      String adminUser = dsParams.getParameter("Admin_user");
      String pass = dsParams.getParameter("Password");
      String folder = dsParams.getParameter("Root folder");
			String parameter = dsParams.getParameter("Test \\: Parameter :");
			String host = dsParams.getParameter("Host");
			String port = dsParams.getParameter("Port");
			// Each check treats compareTo != 0 as a mismatch, so only an exact, case-sensitive
			// match passes. A missing (null) parameter fails the same way, and the first mismatch
			// aborts open with a FATAL exception that includes the bad value.
			if (adminUser == null || adminUser.compareTo("WK_TEST") != 0)
        throw new AgentException(AgentException.FATAL,"Invalid Admin_user value: "+adminUser);
			if (pass == null || pass.compareTo("WK_TEST") != 0)
        throw new AgentException(AgentException.FATAL,"Invalid Password value: "+pass);
			if (folder == null || folder.compareTo("http://docroot.example/root") != 0)
        throw new AgentException(AgentException.FATAL,"Invalid Root folder value: "+folder);
			// In Java source the name and the expected value escape their backslashes, so the text
			// actually looked up and compared has a single backslash before the colon.
			if (parameter == null || 
          parameter.compareTo("Some test value \\ : etc.") != 0)
        throw new AgentException(AgentException.FATAL,
                                 "Invalid Test \\: Parameter :  value: "+parameter);
			// Host and Port are optional; when they are absent, the defaults from the field
			// initializers are kept.
			if (host != null) m_host = host;
			if (port != null) m_port = port;
    }
		else throw new AgentException(AgentException.FATAL,"null DataSourceParams");
  }

	public boolean isDeltaCrawlingCapable()
  { return false; }
	/**
	 * Must run before fetch, because fetch dereferences m_doca. isDelta and lastCrawlTime are
	 * ignored, so every crawl starts from the first document.
	 */
	public void startCrawling(boolean isDelta, Date lastCrawlTime) throws AgentException 
  {
    m_curDoc = 0;
	  // A fresh docNode is made for each crawl; every fetch in that crawl returns this same
	  // instance.
	  m_doca = new docNode(this);
  }
	public void stopCrawling() throws AgentException {}
	public UrlData fetch() throws AgentException 
  {
	  DocAttributes doca = m_doca;
		// Clearing happens before the end check, so the object is emptied even on the call that
		// returns null.
		doca.clearData();
		// Trace: on the first call m_curDoc is 0, so save(0) runs and case 1 fills the object. On
		// the second call save(1) runs and case 2 fills it. On the third call m_curDoc is 2, equal
		// to m_totalDocs, so fetch returns null.
		if (m_curDoc == m_totalDocs)
      return null;
		// The index is stored before the pre-increment below, so internalId is zero-based while
		// the case labels are one-based.
		m_doca.save(m_curDoc);
		// property ids: 1 = URL, 2 = seed URL, 4 = locale, 5 = forward flag
		switch (++m_curDoc) {
      case 1:
			  doca.setProperty(1,"http://www.sjpl.lib.ca.us/");
			  doca.setProperty(2,
					                "http://"+m_host+":"+m_port + "/dataSet_bugs/3102162/sjlibrary.htm");
        doca.setProperty(4,"en");
        doca.setProperty(5,"False");
			  doca.addAttribute("Host",m_host);
			  // Numeric attributes are passed as BigDecimal and text attributes as String.
			  doca.addAttribute("DataSet",new BigDecimal("7"));
			  doca.addAttribute("Seed",new BigDecimal("7"));
			  doca.addAttribute("Publisher","Addison Wesley");
			  doca.addAttribute("reviewer's rank",new BigDecimal("10"));
        break;
			case 2:
			  doca.setProperty(1,"http://www.wsj.com");
			  doca.addAttribute("Publisher","Capcanes 2001");
        break;
			case 3: 
        throw new AgentException("missing.pdf is not available");
			case 4:
        doca.setProperty(1,"http://"+m_host+":"+m_port + "/dataSet3/seed_ds3.htm");
			  doca.setProperty(4,"en");
			  doca.addAttribute("Host",m_host);
			  doca.addAttribute("DataSet",new BigDecimal("3"));
			  doca.addAttribute("Seed",new BigDecimal("3"));
			  doca.addAttribute("price",new BigDecimal("13"));
			  doca.addAttribute("price",new BigDecimal("26"));
			  doca.addAttribute("price",new BigDecimal("56"));
			  doca.addAttribute("price",new BigDecimal("26"));
			  doca.addAttribute("Publisher","Random House");
        break;
			case 5:
        doca.setProperty(1,
                              "http://"+m_host+":"+m_port+"/dataSet9/volunteer.doc");
			  doca.setProperty(4,"de");
        doca.setProperty(5,"true");
			  doca.addAttribute("Host",m_host);
			  doca.addAttribute("DataSet",new BigDecimal("9"));
			  doca.addAttribute("Seed","volunteer.doc");
        break;
			case 6:
        doca.setProperty(1,
					                "http://"+m_host+":"+m_port+"/dataSet4/crawlhost0_ds4_obj20_lev.htm");
        doca.setProperty(5,"FALSE");
        break;
    }
    // Returns the shared object, so the caller must consume it before the next fetch clears and
    // refills it.
    return doca;
  }
	public void	received(UrlData doc)
  { System.out.println("doc "+((docNode)doc).internalId+" received"); }

	public String getCredential(String url, String realm, String scheme) { return null; }
	public String getCookies(String url, String cookies_header, String ps) { return null; }
	/**
	 * Each call registers one value for an attribute, optionally with a display label and that
	 * label's locale. The same numeric value can appear several times with labels in different
	 * locales, as 30007 does for en-US and it-IT.
	 */
	public boolean getAttributeLOVs( LovInfo info ) throws AgentException 
  {
    info.addAttributeValue("Message", new BigDecimal(30007), "Authorization", "en-US");
    info.addAttributeValue("Message", new BigDecimal(30007), "autorizzazione", "it-IT");
    info.addAttributeValue("Message", new BigDecimal(30011), "Payment", "en-US");
    info.addAttributeValue("Message", new BigDecimal(30011), "pagamento", "it-IT");
    info.addAttributeValue("Message", new BigDecimal(30014), "authentication", "en-US");
    info.addAttributeValue("Message", new BigDecimal(30014), "autenticazione", "it-IT");
    info.addAttributeValue("Message", new BigDecimal(30016), "Conflict", "en-US");
    info.addAttributeValue("Message", new BigDecimal(30016), "conflitto", "it-IT");

    info.addAttributeValue("Message", new BigDecimal(30021), "Service", "en-US");
    info.addAttributeValue("Message", new BigDecimal(30021), "servizio", "it-IT");
    info.addAttributeValue("Message", new BigDecimal(30028), "protocol", "en-US");
    info.addAttributeValue("Message", new BigDecimal(30028), "Protocollo", "it-IT");
    info.addAttributeValue("Message", new BigDecimal(30049), "table", "en-US");
    info.addAttributeValue("Message", new BigDecimal(30049), "tabella", "it-IT");
    info.addAttributeValue("Message", new BigDecimal(30081), "filter", "en-US");
    info.addAttributeValue("Message", new BigDecimal(30081), "filtro", "it-IT");
    // Category mixes unlabeled values with labeled ones. Value 8 is added both without and with a
    // label, and value 7 also gets a fr-FR label further down.
    info.addAttributeValue("Category", new BigDecimal(1),"ONE","en-US");
    info.addAttributeValue("Category", new BigDecimal(2));
    info.addAttributeValue("Category", new BigDecimal(3));
    info.addAttributeValue("Category", new BigDecimal(4),"FOUR","en-US");
    info.addAttributeValue("Category", new BigDecimal(5));
    info.addAttributeValue("Category", new BigDecimal(6));
    info.addAttributeValue("Category", new BigDecimal(7));
    info.addAttributeValue("Category", new BigDecimal(8));
    info.addAttributeValue("Category", new BigDecimal(8),"EIGHT","en-US");
    info.addAttributeValue("Category", new BigDecimal(9));
    info.addAttributeValue("Category", new BigDecimal(10));
    info.addAttributeValue("Category", new BigDecimal(11));
    info.addAttributeValue("Category", new BigDecimal(12));
    info.addAttributeValue("Category", new BigDecimal(13),"THIRTEEN","en-US");
    info.addAttributeValue("Category", new BigDecimal(7),"sept","fr-FR");
    info.addAttributeValue("Instrument", new BigDecimal(101),"Bassoon","en-US");
    info.addAttributeValue("Instrument", new BigDecimal(101),"Basson","fr-FR");
    info.addAttributeValue("Instrument", new BigDecimal(102),"Bass Drum","en-US");
    info.addAttributeValue("Instrument", new BigDecimal(102),"Grosse caisse","fr-FR");
    info.addAttributeValue("Instrument", new BigDecimal(103),"Transverse flute","en-US");
    info.addAttributeValue("Instrument", new BigDecimal(103),"Flue traversiere","fr-FR");
    info.addAttributeValue("Instrument", new BigDecimal(104),"Snaredrum","en-US");
    info.addAttributeValue("Instrument", new BigDecimal(104),"Caisse claire","fr-FR");
    // Author uses a String value with a label, while the Publisher values carry no label.
    info.addAttributeValue("Author", "Clancy", "Tom Clancy","en-US");
    info.addAttributeValue("Publisher", "Addison Wesley");
    info.addAttributeValue("Publisher", "Random House");
    info.addAttributeValue("Publisher", "O'Reilly");
    return true;
  }
	/**
	 * Only the counter is reset; the docNode stays in place until the next startCrawling replaces
	 * it.
	 */
	public void close() throws AgentException { m_curDoc = 0; } 	
}
