/*
 * Reads URLs and attribute values from one database table over JDBC and hands each row to the
 * crawler as a document record. open checks the data source parameters, creates a UTF-8 log,
 * parses the attribute list into parallel lists of column, name and type, and connects.
 * startCrawling runs a SELECT whose column order fetch then reads back row by row. Records
 * returned by fetch come back through received into a pool that allocateNode reuses, and
 * stopCrawling and close release the result set, connection and log. The calls rely on the order
 * open, startCrawling, fetch/received, stopCrawling, close, since each uses state the earlier ones
 * set.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import oracle.ultrasearch.crawler.AgentException;
import oracle.ultrasearch.crawler.CrawlerAgent;
import oracle.ultrasearch.crawler.DataSourceParams;
import oracle.ultrasearch.crawler.DocAttributes;
import oracle.ultrasearch.crawler.LovInfo;
import oracle.ultrasearch.crawler.UrlData;

public class TestAgent03 implements CrawlerAgent
{
  private static final String ORACLE_JDBC_DRIVER =
    "oracle.jdbc.driver.OracleDriver";
  /**
   * Starting capacity for the attribute lists and the node pool; the lists grow past it when
   * needed.
   */
  private static final int INITIAL_LIST_SIZE = 20;

  private String m_connectString = null;
  private String m_user = null;
  private String m_password = null;
  private String m_credential = null;
  private String m_srcTable = null;
  private String m_urlColumn = null;
  private String m_ignoreColumn = null;
  private String m_langColumn = null;
  private String m_attributeList = null;
  private String m_logName = null;
  private String m_logPath = null;
  /**
   * Index i of m_attrColumn, m_attrName, m_attrType and m_attrTypeList describes the same
   * attribute, and m_attrCount is their shared length.
   */
  private ArrayList m_attrColumn = null;
  private ArrayList m_attrName = null;
  private ArrayList m_attrType = null;
  private int[] m_attrTypeList = null;
  private int m_attrCount = 0;
  /**
   * Rows successfully turned into documents by fetch, reported by close.
   */
  private int m_totalDocs = 0;
  /**
   * Last id given to a new DocNode; it is pre-incremented, so the first node gets id 1.
   */
  private int m_nodeIdSequence = 0;
  private PrintWriter m_log = null;
  /**
   * Nodes handed back through received; allocateNode takes from the front before creating new
   * ones.
   */
  private ArrayList m_docNodePool = null;
  private Connection m_jdbc = null;
  private PreparedStatement m_selectStatement = null;
  /**
   * Open from startCrawling until stopCrawling and advanced one row per fetch call.
   */
  private ResultSet m_rs = null;

  /**
   * Document record that also carries a pool id and a count of how many times the crawler has
   * handed it back.
   */
  static class DocNode extends DocAttributes
  {
    private int internalId;
    private int usageCount;
    private final TestAgent03 owner;

    DocNode(TestAgent03 agent, int id)
    {
      owner = agent;
      internalId = id;
      usageCount = 0;
    }

    /**
     * Called from received, so usageCount is the number of documents this node has carried back,
     * as logged by stopCrawling.
     */
    public void registerUsage()
    {
      ++usageCount;
    }
  }

  public void open(DataSourceParams ds) throws AgentException
  {
    // A null parameter set falls through to the fatal exception at the end of the method.
    if (ds != null)
    {

    m_connectString = ds.getParameter("Database Connect String");
    m_user = ds.getParameter("User Name");
    m_password = ds.getParameter("Password");
    m_srcTable = ds.getParameter("Table Name");
    m_urlColumn = ds.getParameter("URL Column");
    m_ignoreColumn = ds.getParameter("Ignore Flag Column");
    m_langColumn = ds.getParameter("Language Column");
    m_attributeList = ds.getParameter("Attribute List");
    m_logName = ds.getParameter("Log File Name");
    m_logPath = ds.getParameter("Log Directory");
    m_credential = ds.getParameter("Credential");

    // These required values are checked before the log exists, so their failures are only thrown,
    // not logged; language column, ignore column and credential are optional and may stay null.
    if (m_connectString == null)
    {
      throw new AgentException(AgentException.FATAL,
                              "No database connection string specified");
    }
    
    if (m_user == null)
    {
      throw new AgentException(AgentException.FATAL,
                               "No database schema user specified");
    }

    if (m_password == null)
    {
      throw new AgentException(AgentException.FATAL,
                               "No user password specified");
    }

    if (m_srcTable == null)
    {
      throw new AgentException(AgentException.FATAL,
                              "Name of URL table is not available");
    }

    if (m_urlColumn == null)
    {
      throw new AgentException(AgentException.FATAL,
                              "URL column name not specified");
    }

    if (m_logName == null)
    {
      throw new AgentException(AgentException.FATAL,
                               "Log file name not specified");
    }

    if (m_logPath == null)
    {
      throw new AgentException(AgentException.FATAL,
                               "Log directory path not specified");
    }

    // Create log file
    m_log = createLog(m_logPath, m_logName);
    if (m_log == null)
    {
      throw new AgentException(AgentException.FATAL,
                               "Unable to create log file " + m_logName +
                               " under " + m_logPath);
    }

    m_log.println("connectString = " + m_connectString);
    m_log.println("user = " + m_user);
    // The password is never written to the log.
    m_log.println("password = ********");
    m_log.println("srcTable = " + m_srcTable);
    m_log.println("urlColumn = " + m_urlColumn);
    m_log.println("logName = " + m_logPath);

    if (m_attributeList == null)
    {
      throw new AgentException(AgentException.FATAL,
                               "Table attribute list not specified");
    }

    m_log.println("attributeList = " + m_attributeList);
    // Each of '[', ']', '/' and newline is a separator and empty tokens are skipped, so
    // "[TITLE/Title/1][PRICE/Price/0]" yields TITLE, Title, 1, PRICE, Price, 0, which the loop
    // reads as triples.
    StringTokenizer tkz = 
      new StringTokenizer(m_attributeList, "[]/\n");

    m_attrColumn = new ArrayList(INITIAL_LIST_SIZE);
    m_attrName = new ArrayList(INITIAL_LIST_SIZE);
    m_attrType = new ArrayList(INITIAL_LIST_SIZE); 
    m_attrCount = 0;

    // Each pass consumes one column, name, type triple; a column left without a following name or
    // type is fatal, and an empty list gives zero attributes.
    for (;;)
    {

      if (!tkz.hasMoreTokens())
      {
        break;
      }

      String column = tkz.nextToken();
      String name = null;
      String type = null;
      m_attrColumn.add(column);

      if (!tkz.hasMoreTokens())
      {
        throw new AgentException(AgentException.FATAL,
                                 "Missing attribute name for column " +
                                 column);
      }

      name = tkz.nextToken();
      m_attrName.add(name);

      if (!tkz.hasMoreTokens())
      {
        throw new AgentException(AgentException.FATAL,
                                 "Missing attribute type for column " +
                                 column);
      }

      type = tkz.nextToken();
      m_attrType.add(type);

      m_log.println("Attribute column: " + column +
                    "   Attribute name: " + name + 
                    "   Attribute type: " + type);
      ++m_attrCount;
    }

    // Types are parsed once here so fetch can switch on ints: 0 reads a number, 1 a string, 2 a
    // date, and any other integer is skipped; non-numeric text is fatal.
    m_attrTypeList = new int[m_attrCount];
    for (int i = 0; i < m_attrCount; i++)
    {
      try
      {
        m_attrTypeList[i] = Integer.parseInt((String)m_attrType.get(i));
      }
      catch(NumberFormatException e)
      {
        m_log.println("Invalid attribute type value: " +
                      m_attrType.get(i));
        throw new AgentException(AgentException.FATAL,
                                 "Invalid attribute type value" +
                                 m_attrType.get(i));
      }
    }

    try 
    {
      // Loading the driver class registers it so DriverManager can resolve the thin-driver URL
      // below.
      Class.forName(ORACLE_JDBC_DRIVER);

      m_log.print("Connectting to database...");
      // The connect string is appended as given to the thin driver prefix.
      m_jdbc = DriverManager.getConnection("jdbc:oracle:thin:@" +
                                           m_connectString, m_user,
                                           m_password);
      m_log.println("connected");
      Statement stmt = m_jdbc.createStatement();
      // Fixes the session language and territory so server messages and default date and number
      // formats do not depend on the client's locale.
      stmt.execute("ALTER SESSION SET NLS_LANGUAGE = 'AMERICAN' ");
      stmt.execute("ALTER SESSION SET NLS_TERRITORY = 'AMERICA' ");
      stmt.close();
    }
    catch (SQLException e)
    {
      // Known causes are recognised by text in the exception message and logged with a specific
      // line; every branch then throws the same fatal exception after flushing the log.
      if (e.toString().indexOf("ORA-01034") != -1)
      {
        m_log.println("ORACLE not available");
      }
      else if (e.toString().indexOf("ORA-01017") != -1)
      {
        m_log.println("Invalid username or password for user " + m_user);
      }
      else if (e.toString().indexOf("(CODE=12505)") != -1)
      {
        m_log.println("Invalid SID in connect string: " + m_connectString);
      }
      else if (e.toString().indexOf("ORA-01045") != -1)
      {
        m_log.println("User " + m_user +
                      " lacks CREATE SESSION privilege");
      }
      else
      {
        m_log.println("SQL error in startCrawling: " + e.toString());
      }
      m_log.flush();
      throw new AgentException(AgentException.FATAL,
                               "agent initialization failed");
    }
    catch (ClassNotFoundException ce)
    {
      m_log.println("Failed to load JDBC driver " + ORACLE_JDBC_DRIVER);
      m_log.flush();
      throw new AgentException(AgentException.FATAL,
                               "startCrawling initialization failed");
    }

    m_log.flush();

    }
    else
    {
      throw new AgentException(AgentException.FATAL,
                               "Data source parameter values not available");
    }
  }

  /**
   * Always false, so every crawl reads the whole table.
   */
  public boolean isDeltaCrawlingCapable()
  {
    return false;
  }

  /**
   * Neither argument is used: the query has no WHERE clause and returns every row of the table.
   */
  public void startCrawling(boolean isFull, Date lastChkTimestamp) 
    throws AgentException
  {
    String sqlQuery = null;
    try
    {
      StringBuffer sb = new StringBuffer();
      // Column order is URL, attribute columns in list order, language, ignore flag; for example
      // attributes TITLE and PRICE with language LANG give "SELECT URL,TITLE,PRICE,LANG FROM T",
      // and fetch reads the columns by position in this same order.
      sb.append("SELECT ").append(m_urlColumn);

      for (int i = 0; i < m_attrCount; i++)
      {
        sb.append(",");
        sb.append(m_attrColumn.get(i));
      }
      if (m_langColumn != null)
      {
        sb.append(",").append(m_langColumn);
      }
      if (m_ignoreColumn != null)
      {
        sb.append(",").append(m_ignoreColumn);
      }

      sb.append(" FROM ").append(m_srcTable);
      sqlQuery = sb.toString();

      m_log.println("select statement is " + sqlQuery);
      m_selectStatement = m_jdbc.prepareStatement(sqlQuery);

      m_rs = m_selectStatement.executeQuery();
    }
    catch (SQLException e)
    {
      // ORA-00904 is the invalid identifier error, so the whole generated query is logged to show
      // which name failed.
      if (e.toString().indexOf("ORA-00904") != -1)
      {
        m_log.println("Invalid column name in select statement: " +
                      sqlQuery);
      }
      else
      {
        m_log.println("SQL error in startCrawling: ");
        e.printStackTrace(m_log);
      }
      m_log.flush();
      throw new AgentException(AgentException.FATAL,
                               "startCrawling initialization failed");
    }
    catch (Exception e)
    {
      // Non-SQL exceptions are logged here without being rethrown, so startCrawling still returns
      // normally.
      m_log.println("Error in startCrawling: ");
      e.printStackTrace(m_log);
    }

    // A new pool per crawl, so nodes from an earlier crawl are not reused and node ids keep rising
    // across crawls.
    m_docNodePool = new ArrayList(INITIAL_LIST_SIZE);
    m_log.flush();
  }

  public void stopCrawling() throws AgentException
  {
    try
    {
      if (m_rs != null)
      {
        m_rs.close();
      }
      m_selectStatement.close();
    }
    catch (SQLException e)
    {
      m_log.println("Error close m_selectStatement in stopCrawling()");
      e.printStackTrace(m_log);
      throw new AgentException(AgentException.FATAL,
                               "stopCrawling failed: " + e.toString());
    }

    // Only nodes returned through received appear here; any node the crawler still holds is not in
    // the pool and is not logged.
    for (int i = 0; i < m_docNodePool.size(); i++)
    {
      DocNode dn = (DocNode)m_docNodePool.get(i);
      m_log.println("node id = " + dn.internalId + 
                    ", usage count = " + dn.usageCount);
    }
  }

  public UrlData fetch() throws AgentException
  {
    String url = null;
    DocNode dn = null;
    try
    {
      if (m_rs.next())
      {
        int col = 1;
        // A reused node still holds the previous document's data, so it is cleared before any
        // property is set.
        dn = allocateNode();
        dn.clearData();

        url = m_rs.getString(col++);

        // property 1: document URL
        dn.setProperty(1, url);
        m_log.println("url fetched = " + url);

        for (int i = 0; i < m_attrCount; i++)
        {
          // Each case reads its column with the matching getter, and every case including the
          // default advances col once, keeping later columns aligned with the SELECT.
          switch(m_attrTypeList[i])
          {
            case 1:
              String strVal = m_rs.getString(col++);
              dn.addAttribute((String)m_attrName.get(i), strVal);
              break;

            case 0:
              BigDecimal numVal = m_rs.getBigDecimal(col++);
              dn.addAttribute((String)m_attrName.get(i), numVal);
              break;

            case 2:
              java.sql.Date dateVal = m_rs.getDate(col++);
              dn.addAttribute((String)m_attrName.get(i), dateVal);
              break;

            default:
              // An unknown type still has its column in the SELECT, so it is skipped, not read.
              col++;
              break;
          }
        }

        if (m_langColumn != null)
        {
          // A null language leaves property 4 unset.
          String langCode = m_rs.getString(col++);
          if (langCode != null)
          {
            // property 4: document language
            dn.setProperty(4, langCode);
          }
        }

        // Short-circuit means col is advanced only when the ignore column exists; only the value 1
        // sets the flag, and a SQL NULL reads as 0 so it does not.
        if (m_ignoreColumn != null && m_rs.getInt(col++) == 1)
        {
          // property 6: ignore flag
          dn.setProperty(6, "TRUE");
        }
      }
      else
      {
        return null;
      }
    }
    catch (SQLException e)
    {
      // SQL errors are thrown as WARNING, with the URL when it was already read; any other
      // exception below is thrown as FATAL.
      if (url != null)
      {
        m_log.println("Error fetching " + url + ":");
        e.printStackTrace(m_log);
        throw new AgentException(AgentException.WARNING,
                                 "Error fetching " + url + ":" + 
                                 e.toString());
      }
      else
      {
        m_log.println("Error fetching document:");
        e.printStackTrace(m_log);
        throw new AgentException(AgentException.WARNING,
                                 "Error fetching document: " +
                                 e.toString());
      }
    }
    catch (Exception e)
    {
      m_log.println("Error in fetching " + url);
      e.printStackTrace(m_log);
      m_log.flush();
      throw new AgentException(AgentException.FATAL,
                               "fetch failed: " + e.toString());
    }

    m_log.flush();
    // Counted only when a row became a document; the end-of-rows null return is not counted.
    ++m_totalDocs;
    return dn;
  }

  public void received(UrlData urlData)
  {
    // The cast assumes urlData is a DocNode produced by fetch.
    m_log.println("doc " + ((DocNode)urlData).internalId + 
                  " received");
    ((DocNode)urlData).registerUsage();
    // Returning the node to the pool lets the next fetch reuse it instead of allocating.
    m_docNodePool.add(urlData);
  }

  public String getCredential(String userUrl, String realm, String proxy)
  {
    // Returns the Credential parameter, null when it is not set, for every URL, realm and proxy;
    // the arguments are not used.
    return m_credential;
  }

  public String getCookies(String passId, String desUrl, String formUrl)
  {
    // No cookies are supplied for any request.
    return null;
  }

  public boolean getAttributeLOVs(LovInfo lovInfo)
    throws AgentException
  {
    // Reports that the agent supplies no attribute value lists.
    return false;
  }

  public void close() throws AgentException
  {
    // Written first so the total is in the log even if closing the connection fails.
    m_log.println("Total URL fetched = " + m_totalDocs);

    try
    {
      // The connection is closed only if still open, so repeated close calls do not close it
      // twice.
      if (!m_jdbc.isClosed())
      {
        if (m_log != null)
        {
          m_log.println("Close database connection");
        }
        m_jdbc.close();
      }
    }
    catch (SQLException e)
    {
      m_log.println("Error in close():");
      e.printStackTrace(m_log);
      throw new AgentException(AgentException.FATAL,
                               "agent close failed: " + e.toString());
    }

    if (m_log != null)
    {
      m_log.println("TestAgent03 shutdown");
      // Closing the writer flushes any buffered lines to the file.
      m_log.close();
    }
  }

  private PrintWriter createLog(String logPath, String logName)
    throws AgentException
  {
    String fullyQualifiedName = null;

    if (logName != null)
    {
      String separator = null;
      String logDirPath = null;

      // Adds the platform separator only when missing; for example "logs" with "/" and "agent.log"
      // gives "logs/agent.log", while "logs/" is used as is.
      separator = System.getProperty("file.separator");
      if (!logPath.endsWith(separator))
      {
        logDirPath = logPath.concat(separator);
      }
      else
      {
        logDirPath = logPath;
      }

      fullyQualifiedName = logDirPath.concat(logName);

      // Make sure log directory exists and can be written.
      {
        File logDir = new File(logDirPath);
        // An existing directory must be writable; a missing one is created along with any missing
        // parent directories.
        if (logDir.exists())
        {
          if (!logDir.canWrite())
          {
            throw new AgentException(AgentException.FATAL,
                                     "log directory " + logPath +
                                     " is not writable");
          }
        }
        else
        {
          if (!logDir.mkdirs())
          {
            throw new AgentException(AgentException.FATAL,
                                     "unable to create log directory " +
                                     logPath);
          }
        }
      }

      try
      {
        // Opening the stream replaces any existing file of that name, and the writer encodes the
        // log as UTF-8.
        FileOutputStream fos = new FileOutputStream(fullyQualifiedName);
        OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF8");
        m_log = new PrintWriter(osw);
      }
      catch (IOException e)
      {
        throw new AgentException(AgentException.FATAL,
                                 "unable to create log file " +
                                 fullyQualifiedName);
      }
    }
    else
    {
      // With no file name the log goes to standard output in the platform's default encoding.
      m_log = new PrintWriter(new OutputStreamWriter(System.out));
    }

    // The writer is also stored in m_log, so open's assignment sets the field to the same object.
    return m_log;
  }

  private DocNode allocateNode()
  {
    // With an empty pool a node with the next id is created; otherwise the oldest returned node is
    // reused, so after node 1 comes back through received the next fetch gets node 1 again.
    if (m_docNodePool.isEmpty())
    {
      // allocate a new one
      return new DocNode(this, ++m_nodeIdSequence); 
    }
    else
    {
      return (DocNode)(m_docNodePool.remove(0));
    }
  }
}
