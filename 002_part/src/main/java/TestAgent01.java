/*
 * Implements a crawler agent that serves a fixed series of six test documents. `open` checks the
 * data source parameters against fixed expected values and may replace the host and port.
 * `startCrawling` resets the counter and creates the one docNode that `fetch` then refills on
 * every call, until `fetch` returns null. `received` prints the index that `fetch` saved on that
 * node. `getAttributeLOVs` supplies a fixed list of attribute values with translations. `fetch`
 * needs `startCrawling` first, since `m_doca` is null until then.
 */
import oracle.ultrasearch.crawler.AgentException;
import oracle.ultrasearch.crawler.CrawlerAgent;
import oracle.ultrasearch.crawler.DataSourceParams;
import oracle.ultrasearch.crawler.DocAttributes;
import oracle.ultrasearch.crawler.LovInfo;
import oracle.ultrasearch.crawler.UrlData;

/**
 *  <code>TestAgent01</code> is a test crawler agent that returns a fixed
 *  set of documents.
 */

public class TestAgent01 implements CrawlerAgent
{

	/**
	 * A DocAttributes that also carries the index of the fetch call that filled it, so `received`
	 * can report which document came back.
	 */
	static class docNode extends DocAttributes
	{
		/**
		 * Set by `fetch` before `m_curDoc` is incremented, so the ids run 0 to 5: doc 1 gets 0.
		 */
		private int internalId;
		docNode() {
			internalId = 0;
		}
		public void save( int id ) 
		{
			internalId = id;
		}
	}

	/**
	 * Number of `fetch` calls that return or throw before `fetch` starts returning null; the
	 * switch cases 1 to 6 match these calls.
	 */
	private int 		m_totalDocs = 6;
	/**
	 * Count of documents handed out so far, reset by both `startCrawling` and `close`.
	 */
	private int 		m_curDoc = 0;
	/**
	 * Defaults used in the generated URLs and the Host attribute until `open` finds a Host or Port
	 * parameter.
	 */
	private String		m_host = "crawlhost1.example";
	private String		m_port = "10001";
	private docNode		m_doca = null;

    public TestAgent01()
        {
        }

    // ---------------------- CrawlerAgent implementation -----------------------

    /**
     *  <code>open</code> opens the data source, given the Admin_user,
     *  Password, and Root folder parameters. Upon success, the optional
     *  Host and Port parameters replace the defaults.
     *
     *  @exception <code>AgentException</code> with the generated error
     */
    public void open(DataSourceParams dsp) throws AgentException
        {
		// A null parameter set fails at once with FATAL, before any field changes.
		if ( null == dsp ) {
			throw new AgentException( AgentException.FATAL, "null DataSourceParams");
		} else {
			String admin_user = dsp.getParameter( "Admin_user" );
			String password   = dsp.getParameter( "Password" );
			String root_folder   = dsp.getParameter( "Root folder" );
			// In source, the doubled backslash is one backslash in the actual parameter name; the
			// expected value below is written the same way.
			String test_param   = dsp.getParameter( "Test \\: Parameter :" );
			String host   = dsp.getParameter( "Host" );
			String port   = dsp.getParameter( "Port" );
			// `compareTo` returning non-zero means any difference, case included, fails. The null
			// test comes first so `compareTo` is never called on null.
			if ( (null == admin_user) || (admin_user.compareTo("WK_TEST") != 0) ) {
				throw new AgentException( AgentException.FATAL, 
					"Invalid Admin_user value: " + admin_user );
			}
			if ( (null == password) || (password.compareTo("WK_TEST") != 0) ) {
				throw new AgentException( AgentException.FATAL, 
					"Invalid Password value: " + password );
			}
			// Each check throws FATAL and returns before host and port are read, so a failed
			// `open` leaves the defaults in place.
			if ( (null == root_folder) || (root_folder.compareTo("http://docroot.example/root") != 0) ) 
			{
				throw new AgentException( AgentException.FATAL, 
					"Invalid Root folder value: " + root_folder );
			}
			if ( (null == test_param) || (test_param.compareTo("Some test value \\ : etc.") != 0) )
			{
				throw new AgentException( AgentException.FATAL, 
					"Invalid Test \\: Parameter :  value: " + test_param );
			}
			// Host and Port are optional and are not checked. An absent one keeps its current
			// value.
			if ( null != host )
				m_host = host;
			if ( null != port )
				m_port = port;
		}
    } // open

    public boolean isDeltaCrawlingCapable()
	{
		// With no delta support, `startCrawling` ignores both of its arguments.
		return false;
	}

	public void startCrawling(boolean isDeltaCrawling, java.util.Date lastCrawlDate)
		throws AgentException
	{
		// Restarting the count lets the same agent serve the six documents again on a new crawl.
		m_curDoc = 0;
		m_doca = new docNode();
	}


	public void stopCrawling()
		throws AgentException
	{
	}

    public UrlData fetch() throws AgentException
        {
		// `doca` and `m_doca` are one object. Each call therefore wipes and refills the document
		// returned by the previous call.
		UrlData doca = m_doca;

		// Clearing happens before the end check, so even the final null-returning call empties the
		// node.
		doca.clearData();
		// After the sixth call `m_curDoc` is 6. The counter is not advanced here, so every later
		// call keeps returning null.
		if ( m_curDoc == m_totalDocs ) // iterate m_totalDocs times
			return null;

		m_doca.save(m_curDoc);

		m_curDoc++;
		// Switches on the post-increment value 1 to 6, not on the saved id.
		switch ( m_curDoc )
		{
			case 1:
			// Doc 1 can be processed
			doca.setProperty( 1,
				"http://www.vendor.example/" );
			doca.setProperty( 2,
				"http://" + m_host + ":" + m_port + "/dataSet7/seed_ds7.htm" );
			doca.setProperty( 3,
				"AAABBBCCCDDD" );
			doca.setProperty( 4, "en" );
			doca.setProperty( 5, "False" );
			doca.setProperty( 9, "http://www.vendor.example" );
			doca.addAttribute( "Host", m_host );
			doca.addAttribute( "DataSet", new java.math.BigDecimal(7) );
			doca.addAttribute( "Seed", new java.math.BigDecimal(7) ); // homogeneous LOV
			// The same attribute is added four times, 13 twice, so the document carries repeated
			// values for one name.
			doca.addAttribute( "price", new java.math.BigDecimal(13) );
			doca.addAttribute( "price", new java.math.BigDecimal(13) );
			doca.addAttribute( "price", new java.math.BigDecimal(26) );
			doca.addAttribute( "price", new java.math.BigDecimal(56) );
			doca.addAttribute( "Publisher", "Addison Wesley" );
			doca.addAttribute( "reviewer's rank", new java.math.BigDecimal(10) );
			break;

		// The counter was already advanced, so the next call moves on to case 3. The caller never
		// receives this document.
		case 2:
			// Doc 2 is skipped with a warning
			throw new AgentException(AgentException.WARNING, 
			"anonymous.doc is not available");

		// The one-argument constructor leaves the severity to AgentException's default, unlike the
		// explicit WARNING above.
		case 3:
			// Doc 3 is skipped with a default-level error
			throw new AgentException(
			"missing.pdf is not available");

		case 4:
			doca.setProperty( 1, 
				"http://" + m_host + ":" + m_port + "/dataSet3/seed_ds3.htm" );
			doca.setProperty( 4, "en" );
			doca.addAttribute( "Host", m_host );
			doca.addAttribute( "DataSet", new java.math.BigDecimal(3) );
			doca.addAttribute( "Seed", new java.math.BigDecimal(3) ); // homogeneous LOV
			// The values are again repeated and unordered: 26 appears twice with 56 between.
			doca.addAttribute( "price", new java.math.BigDecimal(13) );
			doca.addAttribute( "price", new java.math.BigDecimal(26) );
			doca.addAttribute( "price", new java.math.BigDecimal(56) );
			doca.addAttribute( "price", new java.math.BigDecimal(26) );
			doca.addAttribute( "Publisher", "Random House" );
			break;

		case 5:
			doca.setProperty( 1, 
				"http://" + m_host + ":" + m_port + "/dataSet9/volunteer.doc" );
			doca.setProperty( 4, "de" );
			doca.setProperty( 5, "true" );
			doca.addAttribute( "Host", m_host );
			doca.addAttribute( "DataSet", new java.math.BigDecimal(9) );
			doca.addAttribute( "Seed", "volunteer.doc" ); // heterogeneous LOV
			break;
		// Only the URL and one flag are set and no attributes. The next call returns null.
		case 6:
			// Doc 6 can be processed
			doca.setProperty( 1, 
			"http://" + m_host + ":" + m_port + "/dataSet4/crawlhost0_ds4_obj20_lev.htm" );
			doca.setProperty( 5, "FALSE" );
			break;

		} // switch

		// Returns the shared docNode, not a copy.
		return doca;
	} // fetch

	public void received(UrlData dataReceived)
		{
			// The cast holds for objects returned by `fetch`; any other UrlData throws
			// ClassCastException. For example, doc 1 prints "doc 0 received".
			System.out.println( "doc " + ((docNode)dataReceived).internalId + " received" );
		}
    public String getCredential ( String URL, String authMethod, String realm )
		{
			// No credentials are offered for any URL.
			return null;
		}
    public String getCookies (	String URL, String manufactId, String cookieServRef )
		{
			// No cookies are supplied for any URL.
			return null;
		}

    /**
     *  <code>getAttributeLOVs</code> fills the LovInfo structure with list
     *  of attributes, values and their translations
     *
     *  @exception <code>AgentException</code> an error has occurred
     */
    public boolean getAttributeLOVs(LovInfo criteria)
		throws AgentException
	{
		// Each Message number is added twice, once per locale, giving an en-US and an it-IT
		// translation of the same value.
		criteria.addAttributeValue("Message", new java.math.BigDecimal(30007),
			"Authorization", "en-US");
		criteria.addAttributeValue("Message", new java.math.BigDecimal(30007),
			"autorizzazione", "it-IT");
		criteria.addAttributeValue("Message", new java.math.BigDecimal(30011),
			"Payment", "en-US");
		criteria.addAttributeValue("Message", new java.math.BigDecimal(30011),
			"pagamento", "it-IT");
		criteria.addAttributeValue("Message", new java.math.BigDecimal(30014),
			"authentication", "en-US");
		criteria.addAttributeValue("Message", new java.math.BigDecimal(30014),
			"autenticazione", "it-IT");
		criteria.addAttributeValue("Message", new java.math.BigDecimal(30016),
			"Conflict", "en-US");
		criteria.addAttributeValue("Message", new java.math.BigDecimal(30016),
			"conflitto", "it-IT");
		criteria.addAttributeValue("Message", new java.math.BigDecimal(30021),
			"Service", "en-US");
		criteria.addAttributeValue("Message", new java.math.BigDecimal(30021),
			"servizio", "it-IT");
		criteria.addAttributeValue("Message", new java.math.BigDecimal(30028),
			"protocol", "en-US");
		criteria.addAttributeValue("Message", new java.math.BigDecimal(30028),
			"Protocollo", "it-IT");
		criteria.addAttributeValue("Message", new java.math.BigDecimal(30049),
			"table", "en-US");
		criteria.addAttributeValue("Message", new java.math.BigDecimal(30049),
			"tabella", "it-IT");
		criteria.addAttributeValue("Message", new java.math.BigDecimal(30081),
			"filter", "en-US");
		criteria.addAttributeValue("Message", new java.math.BigDecimal(30081),
			"filtro", "it-IT");
		// Category mixes translated and untranslated values. 8 is added plain and then translated,
		// and 7 gets only a fr-FR translation, added last.
		criteria.addAttributeValue("Category", new java.math.BigDecimal(1),
			"ONE", "en-US");
		criteria.addAttributeValue("Category", new java.math.BigDecimal(2));
		criteria.addAttributeValue("Category", new java.math.BigDecimal(3));
		criteria.addAttributeValue("Category", new java.math.BigDecimal(4),
			"FOUR", "en-US");
		criteria.addAttributeValue("Category", new java.math.BigDecimal(5));
		criteria.addAttributeValue("Category", new java.math.BigDecimal(6));
		criteria.addAttributeValue("Category", new java.math.BigDecimal(7));
		criteria.addAttributeValue("Category", new java.math.BigDecimal(8));
		criteria.addAttributeValue("Category", new java.math.BigDecimal(8),
			"EIGHT", "en-US");
		criteria.addAttributeValue("Category", new java.math.BigDecimal(9));
		criteria.addAttributeValue("Category", new java.math.BigDecimal(10));
		criteria.addAttributeValue("Category", new java.math.BigDecimal(11));
		criteria.addAttributeValue("Category", new java.math.BigDecimal(12));
		criteria.addAttributeValue("Category", new java.math.BigDecimal(13),
			"THIRTEEN", "en-US");
		criteria.addAttributeValue("Category", new java.math.BigDecimal(7),
			"sept", "fr-FR");
		criteria.addAttributeValue("Instrument", new java.math.BigDecimal(101),
			"Bassoon", "en-US");
		criteria.addAttributeValue("Instrument", new java.math.BigDecimal(101),
			"Basson", "fr-FR");
		criteria.addAttributeValue("Instrument", new java.math.BigDecimal(102),
			"Bass Drum", "en-US");
		criteria.addAttributeValue("Instrument", new java.math.BigDecimal(102),
			"Grosse caisse", "fr-FR");
		criteria.addAttributeValue("Instrument", new java.math.BigDecimal(103),
			"Transverse flute", "en-US");
		criteria.addAttributeValue("Instrument", new java.math.BigDecimal(103),
			"Flue traversiere", "fr-FR");
		criteria.addAttributeValue("Instrument", new java.math.BigDecimal(104),
			"Snaredrum", "en-US");
		criteria.addAttributeValue("Instrument", new java.math.BigDecimal(104),
			"Caisse claire", "fr-FR");
		// Unlike the numeric lists, Author uses a String value with separate display text.
		criteria.addAttributeValue("Author", "Clancy", "Tom Clancy", "en-US");
		// These plain Publisher values include the two that `fetch` sets on docs 1 and 4.
		criteria.addAttributeValue("Publisher", "Addison Wesley");
		criteria.addAttributeValue("Publisher", "Random House");
		criteria.addAttributeValue("Publisher", "O'Reilly");
		// Always reports true after adding the fixed list.
		return true;
	}

    public void close() throws AgentException
        {
			// Only the counter is reset. `m_doca` and the host and port chosen by `open` stay as
			// they were.
			m_curDoc = 0;
        } // close

} // TestAgent01
