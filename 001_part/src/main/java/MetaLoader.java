import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import oracle.jdbc.driver.OracleDriver;
import oracle.ultrasearch.util.UtilErrorMessage;
import oracle.ultrasearch.util.loader.DocHandler;
import oracle.ultrasearch.util.loader.Handler;
import oracle.ultrasearch.util.loader.LovHandler;

/**
 * Loads an input file into the database through a handler picked by -type; all six options -db,
 * -u, -p, -i, -type and -f are required.
 */
public class MetaLoader
{
  Hashtable m_argHash;
  String m_databaseConnStr;
  String m_user;
  String m_password;
  String m_instance;
  String m_type;
  String m_inputFile;

  Connection m_conn;
  Statement m_stmt;

  // for error messages
  UtilErrorMessage m_utilErr = new UtilErrorMessage();

  protected MetaLoader()
  {
  } // MetaLoader

  protected void parseArg(String[] argv)
  {
    int i;

    m_argHash = new Hashtable();

    // With no arguments at all, only the usage text is printed.
    if (argv.length < 1)
      exitWithMessage(null);

    // parse argv
    for (i = 0; i < argv.length; i++)
    {
      // Arguments are read as flag/value pairs, so a flag in last position has no value and is
      // reported by name.
      if (i == argv.length - 1)
        exitWithMessage(argv[i]);

      // The pre-increment skips the value, and a repeated flag keeps its last value.
      m_argHash.put(argv[i], argv[++i]);
    }

    // check for database connection string
    if (!m_argHash.containsKey("-db"))
      exitWithMessage("-db");
    else
      m_databaseConnStr = (String)m_argHash.get("-db");

    // check for user name
    if (!m_argHash.containsKey("-u"))
      exitWithMessage("-u");
    else
      m_user = (String)m_argHash.get("-u");

    // check for password
    if (!m_argHash.containsKey("-p"))
      exitWithMessage("-p");
    else
      m_password = (String)m_argHash.get("-p");

    // check for instance name
    if (!m_argHash.containsKey("-i"))
      exitWithMessage("-i");
    else
      m_instance = (String)m_argHash.get("-i");

    // check for loader type
    if (!m_argHash.containsKey("-type"))
      exitWithMessage("-type");
    else
      m_type = (String)m_argHash.get("-type");

    // check for input file name
    if (!m_argHash.containsKey("-f"))
      exitWithMessage("-f");
    else
      m_inputFile = (String)m_argHash.get("-f");

  } // parseArg

  /**
   * Never returns: it always ends the process with status 1, and a null name prints only the usage
   * text.
   */
  private void exitWithMessage(String paramName)
  {
    if (paramName != null)
      System.out.println(m_utilErr.getMsg(40100, paramName));

    System.out.println(m_utilErr.getMsg(40101)+
    "java MetaLoader -db <database_connection_string>"+
    " -u <user_name> -p <password> -i <instance_name>"+
    " -type <loader_type> -f <input_file>");
    System.exit(1);

  } // exitWithMessage

  private void initConnection()
  {
    try {
      // register JDBC thin driver
      DriverManager.registerDriver(new OracleDriver());
      // The -db value follows the thin prefix as given, e.g. "host:1521:sid" gives
      // "jdbc:oracle:thin:@host:1521:sid".
      String connURL = "jdbc:oracle:thin:@" + m_databaseConnStr;
      // connect to database
      m_conn = DriverManager.getConnection(connURL, m_user, m_password);

      // init statement
      m_stmt = m_conn.createStatement();

      // set session language and territory
      m_stmt.execute("ALTER SESSION SET NLS_LANGUAGE = 'AMERICAN' ");
      // Fixed language and territory keep server messages and formats the same whatever the client
      // locale.
      m_stmt.execute("ALTER SESSION SET NLS_TERRITORY = 'AMERICA' ");

      // quotes in the instance name are doubled to keep it a literal
      String sqlStr = "BEGIN wk_adm.use_instance('" + m_instance.replace("'", "''") +
      "'); EXCEPTION when others then wk_err.raise; END;";

      // Errors in the block are raised again, so they reach the SQLException handler; this runs on
      // the connection later handed to the handler.
      m_stmt.executeQuery(sqlStr);

      // release resource
      m_stmt.close();
    } catch (SQLException sqlE) {
      System.out.println(m_utilErr.getMsg(40102));
      System.exit(1);
    } catch (Exception e) {
      System.out.println(m_utilErr.getMsg(40103));
      System.exit(1);
    } // try
  } // initConnection

  // The following are the genertic methods for load -begin
  private void load()
  {
    // Returns only with an open connection, since every failure inside exits.
    initConnection();

    Handler handler = null;

    try {
      // The type is matched ignoring case, and an unknown one exits, so the handler is set before
      // parseXML.
      if (m_type.equalsIgnoreCase("lov"))
        handler = new LovHandler();
      else if (m_type.equalsIgnoreCase("doc"))
        handler = new DocHandler();
      else {
        System.out.println(m_utilErr.getMsg(40104, m_type));
        System.exit(1);
      }

      handler.parseXML(m_inputFile);

      // Perform database load
      handler.loadToDB(m_conn);
    } catch (Exception e) {
      // A parse or load failure exits with status 1 and prints nothing.
      System.exit(1);
    } // try
  } // load
  // The following are the genertic methods for load -end

  private void close()
  {
    try {
      if (m_conn != null)
        m_conn.close();
    } catch (SQLException e) {
      System.out.println(m_utilErr.getMsg(40103));
      System.exit(1);
    } // try
  } // close

  // MetaLoader main method
  public static void main(String[] argv)
  {
    MetaLoader loader;

    // Order is fixed: the arguments must be set before load connects, and close runs only after
    // the load.
    loader = new MetaLoader();
    loader.parseArg(argv);
    loader.load();
    loader.close();

  } // main

} // MetaLoader
