/*
 * Reads connection settings and one SQL statement from a config file or standard input, connects
 * through the JDBC thin driver, writes a fixed launch token to stderr once connected, then runs
 * the statement with the instance and job ids bound. run walks the command line through
 * getNexttoken, which advances the shared counter m_tokenCount over m_argv. readConfigFile fills
 * m_database, m_user, m_password and m_sqlCallbackStmt, after which run builds m_jdbcDataSource
 * and calls processSQL. Most failures print a message from LaunchProcess.getMessage and exit with
 * status 1, and a completed run exits with 0.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.StringTokenizer;

import oracle.context.isearch.LaunchProcess;

// This class defines the OptimizeIndex program which runs the SQL callback
// statement from the config file with the instance and job ids bound.
//
// oracle.jdbc.driver.OracleDriver class is required for JDBC connection.

public class OptimizeIndex implements Runnable
{
  /**
   * Number of characters in the launch token; character i of the token has code i, so the codes
   * run from 0 through 99.
   */
  public static final int CRAWLER_LAUNCH_SUCCESS_TOKEN_LENGTH =  100;

  /* DEBUG_TIMING is used to display timestamps in seconds
   * for profiling and timing analysis only. 
   * System.currentTimeMillis()/1000
   */
  protected boolean DEBUG_TIMING  = false;

  /**
   * Command-line arguments, read one at a time by getNexttoken through m_tokenCount.
   */
  private String[] m_argv;
  /**
   * Created at the start of run, so usage and every error print depend on run having set it.
   */
  private PrintWriter m_err = null;

  /**
   * Stays 0 unless -instid is given, and is bound as the first statement parameter.
   */
  int m_instid = 0;
  int m_jobid = 0;

  private final static String S_PROG_NAME       = "OptimizeIndex";
  private final static String S_JDBCDRIVER      = "oracle.jdbc.driver.OracleDriver";

  String m_database = null;
  String m_user = null;
  String m_password = null;
  /**
   * run overwrites this from the DATABASE setting or exits first, so processSQL never connects
   * with this default.
   */
  String m_jdbcDataSource = "jdbc:oracle:thin:@unknown-host:1521:unknown_rdbms";

  /**
   * Built from the SQL_CALLBACK line; when it stays null, processSQL connects and sends the token
   * but runs nothing.
   */
  String m_sqlCallbackStmt = null;
  /**
   * Index of the next unread element of m_argv, kept across getNexttoken calls.
   */
  int m_tokenCount = 0;

  public static void main(String[] argv)
  {
    OptimizeIndex oa = new OptimizeIndex(argv);
    oa.run();
  }

  /**
   * Constructor of OptimizeIndex.
   * @param  argv    array of arguments 
   */
  public OptimizeIndex(String[] argv)
  {
    m_argv = argv;
  }

  /**
   * Sends the CRAWLER_LAUNCH_SUCCESS_TOKEN_LENGTH characters via stderr,
   * which signal that the program launched successfully.
   */
  public void sendLaunchSuccessToken()
  {
    //
    /* DEBUG_TIMING is used for profiling and timing analysis only. */
    //
    if( DEBUG_TIMING )
      System.err.println("Time(seconds)=" + (System.currentTimeMillis()/1000) +
                        " -- " + S_PROG_NAME + ": begins transmitting launch-success token");

    char[] charslaunch = new char[ CRAWLER_LAUNCH_SUCCESS_TOKEN_LENGTH ];
    for( int i=0; i<CRAWLER_LAUNCH_SUCCESS_TOKEN_LENGTH; i++ )
    {
      charslaunch[i] = (char)i;
    }
    String launchsuccess = new String( charslaunch );
    // print rather than println, so exactly 100 characters go out; the flush pushes them to the
    // reader at once instead of leaving them buffered.
    System.err.print( launchsuccess );
    System.err.flush();

    //
    /* DEBUG_TIMING is used for profiling and timing analysis only. */
    //
    if( DEBUG_TIMING )
      System.err.println("Time(seconds)=" + (System.currentTimeMillis()/1000) +
                         " -- " + S_PROG_NAME + ": completes transmitting launch-success token");
  }

  /**
   * Takes the command line arguments, reads the config file
   * and runs the SQL callback statement.
   */
  public void run() 
  {
    String cfgname = "-";
    String tok = null;
    long starttime = 0;
    long endtime = 0;

    // Index of the last argument, so -1 means the command line is empty.
    int argc = m_argv.length - 1;
    StringTokenizer st = null;
    try {
      // Autoflush writer in UTF-8; if that encoding is refused, it falls back to the platform
      // default and reports the exception.
      m_err = new PrintWriter(new OutputStreamWriter(System.err, "UTF8"), true);
    } catch (java.io.UnsupportedEncodingException uee) {
      m_err = new PrintWriter(new OutputStreamWriter(System.err), true);
      m_err.println(uee.toString());
    }
 
    if(argc<0)
    {
      m_err.println(getMessage(40000));
      usage();
      System.exit(1);
    }

    try
    {
      tok = null;
      // gettoken is false at every call and st stays null, so each getNexttoken call takes the
      // next element of m_argv.
      boolean gettoken = false;
      while((tok=getNexttoken(st,argc,gettoken,tok))!=null)
      {
        gettoken = false;
        if(tok.equals("-config"))
        {
          // The value after -config is refused when missing or when it starts with a dash, since
          // that is taken as another option.
          tok = getNexttoken(st,argc,gettoken,tok);
          if((tok==null) || (tok.startsWith("-")))
          {
            m_err.println(getMessage(40001));
            System.exit(1);
          }
          cfgname = tok;
        }
        else if(tok.equals("-log"))
        {
          // The value after -log is read and discarded.
          tok = getNexttoken(st,argc,gettoken,tok);
        }
        else if(tok.equals("-instid"))
        {
          tok = getNexttoken(st,argc,gettoken,tok);
          if(tok==null)
          {
            m_err.println(getMessage(40015));
            System.exit(1);
          }
          try {
            // For example "-instid 7" sets 7, while "-instid x" reports the bad value and exits.
            m_instid = Integer.parseInt(tok);
          }
          catch(NumberFormatException nfe)
          {
            m_err.println(getMessage(40016, tok));
            System.exit(1);
          }
        }
        else if(tok.equals("-jobid"))
        {
          tok = getNexttoken(st,argc,gettoken,tok);
          if(tok==null)
          {
            m_err.println(getMessage(40017));
            System.exit(1);
          }
          try {
            m_jobid = Integer.parseInt(tok);
          }
          catch(NumberFormatException nfe)
          {
            m_err.println(getMessage(40018, tok));
            System.exit(1);
          }
        }
        else if(tok.equals("-test"))
        {
        }
        else if(tok.equals("-help"))
        {
          usage();
          System.exit(0);
        }
        else if(tok.startsWith("-"))
        {
          // Unknown options end the program; tokens without a leading dash that follow no option
          // fall through every branch and are ignored.
          m_err.println(getMessage(40002,tok));
          usage();
          System.exit(1);
        }
      }

      // With no -config option cfgname is still "-", so settings come from standard input.
      readConfigFile(cfgname);

      if( m_user == null )
      {
        m_err.println(getMessage(40004));
        System.exit(1);
      }

      if( m_database != null )
      {
         // For example DATABASE dbhost:1521:orcl yields "jdbc:oracle:thin:@dbhost:1521:orcl".
         m_jdbcDataSource = "jdbc:oracle:thin:@" + m_database;
      }
      else
      {
         m_err.println(getMessage(40005));
         System.exit(1);
      }

      starttime = System.currentTimeMillis();
      processSQL();   
      endtime = System.currentTimeMillis();

      // Elapsed seconds split into parts; for 3725 seconds, sec is 5, min becomes 62, Min is 2 and
      // hr is 1.
      long executionTime = (endtime - starttime)/1000;

      long sec = executionTime % 60;
      long min = executionTime / 60;
      long Min = min % 60;
      min = min / 60;
      long hr = min % 60;

      // processSQL has already exited with status 1 if the callback failed.
      System.exit(0);
    } catch(Exception e) {
      // Any exception from reading the config or the SQL step ends with status 1.
      m_err.println(e.toString());
      System.exit(1);
    }
  }

  private void usage()
  {
    m_err.println("Usage: OptimizeIndex <options> ");
    m_err.println();
    m_err.println("<options>: ");
    m_err.println("-instid <id>");
    m_err.println("-jobid <id>");
    m_err.println("-config <filename>");
    m_err.println();
  }

  private void readConfigFile(String filename)
  {
    try {
      BufferedReader readbuf = null;
      // "-" selects standard input, read with a one-character buffer.
      if(filename.compareTo("-")==0)
        readbuf = new BufferedReader(new InputStreamReader(System.in), 1);
      else
      {
        File f = new File(filename);
        if(!f.exists() || !f.canRead())
        {
          m_err.println(getMessage(40003,filename));
          usage();
          System.exit(1);
        }
        readbuf = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
      }

      String[] tok  = null;
      // At most 50 tokens of a line are kept; any beyond that are dropped.
      int MAX_TOKENS = 50;
      tok  = new String[MAX_TOKENS];

      String line = null;
      while((line=readbuf.readLine())!=null)
      {
        // Lines starting with # are skipped, and a line starting with @END stops reading even if
        // more lines follow.
        if(line.startsWith("#"))
          continue;
        else if(line.startsWith("@END"))
          break;

	StringTokenizer st = new StringTokenizer(line);
	int toks=0;
	while(st.hasMoreTokens() && toks < MAX_TOKENS)
	{
	  tok[toks++] = st.nextToken();
	}
	if(toks==0)
          continue;

        // Clearing slots left from a longer previous line lets tok[1] == null mean the keyword has
        // no value.
        for(int i=toks;i<tok.length;i++)
          tok[i] = null;
	// Keywords are matched without regard to case; values keep their case.
	tok[0] = tok[0].toUpperCase();

	if(tok[0].compareTo("DATABASE")==0)
	{
	  if(tok[1] != null)
	  {
            m_database = tok[1];                                                
            int index = 0;                                                     
                                                                               
            // a full connect descriptor is not checked further
            if( m_database.toUpperCase().startsWith( "(DESCRIPTION" ) )        
              continue;                                                        
                                                                               
            // The first colon must exist and not be at position 0, so the host part is non-empty;
            // for "dbhost:1521:orcl" the colon is at 6 and index becomes 7.
            if( (index = m_database.indexOf( ":", index)) == -1 ||             
                index == 0 )                                                   
            {                                                                  
              m_err.println(getMessage(40006)); 
              System.exit(1);                                                  
            }                                                                  
            else                                                               
            {
              index += 1;
            }

            // start of the port number
            int start = index;

            // A second colon must follow with at least one character between; continuing the
            // example, start is 7, the colon is at 11 and the port text is "1521".
            if( (index = m_database.indexOf( ":", start)) == -1 ||             
                index == start )                                                   
            {                                                                  
              m_err.println(getMessage(40008)); 
              System.exit(1);                                                  
            }                                                                  
            else                                                               
            {                                                                  
              int port;

              try                                                              
              {
                // The parse only checks that the port text is numeric; the number itself is not
                // stored.
                port = Integer.parseInt(m_database.substring(start, index));   
              }
              catch (NumberFormatException nfe)                                
              {
                m_err.println(getMessage(40007));
                System.exit(1);                                                
              }
              // Moves past the second colon to where the SID begins, 12 in the example.
              index += 1;                                                      
            }                                                                  
                                                                               
            // The SID must be non-empty, so "dbhost:1521:" is refused.
            if( index >= m_database.length() )                                 
            {                                                                  
              m_err.println(getMessage(40009)); 
              System.exit(1);                                                  
            }                                                                  
          }
          else
          {
            m_err.println(getMessage(40010));
            System.exit(1);
          }
        }
        else if(tok[0].compareTo("USER")==0)
        {
          if(tok[1] != null)
          {
            int idx;
            // A value like "name/pass" splits at the first slash into user and password; a later
            // PASSWORD line still replaces the password.
            if((idx = tok[1].indexOf('/')) != -1)
            {
              m_user = tok[1].substring(0,idx);
              m_password = tok[1].substring(idx+1);
            }
            else
              m_user = tok[1];
          }
          else
          {
            // A bare USER keyword only prints a message; run exits later if m_user is still null.
            m_err.println(getMessage(40011));
          }
        }
        else if(tok[0].compareTo("PASSWORD")==0)
        {
          if(tok[1] != null)
            m_password = tok[1];
          else
          {
            m_err.println(getMessage(40012));
          }
        }
        else if(tok[0].compareTo("SQL_CALLBACK")==0)
        {
          if(tok[1] != null)
	  {
            // Rejoins the remaining tokens with single spaces, so runs of whitespace in the
            // statement collapse to one space.
            StringBuffer callbackBuf = new StringBuffer (tok[1]);
            for (int tt=2; tt<toks; tt++)
	    {
               callbackBuf.append(" " + tok[tt]);
	    }
            m_sqlCallbackStmt = callbackBuf.toString();
            callbackBuf = null;
          }
        }
        else
        {
          // Unknown keywords are reported and reading continues with the next line.
          m_err.println(getMessage(40013,tok[0]));
        }
      }
      // Standard input stays open; only a config file's reader is closed.
      if(filename.compareTo("-")!=0)
        readbuf.close();
    } catch(IOException ioe) {
      // Read failures from the file or standard input end the program with status 1.
      m_err.println(getMessage(40003));
      System.exit(1);
    }
  }

  /**
   * When gettoken is true the current tok is returned unchanged; otherwise the next token comes
   * from st if given, else from m_argv.
   */
  private String getNexttoken(StringTokenizer st,int argc,
                              boolean gettoken,String tok)
  {
    if(gettoken)
      return tok;

    if(st!=null)
    {
      if(st.hasMoreTokens())
        return st.nextToken();
      else
        return null;
    }
    else
    {
      // The bound argc, the last valid index, keeps m_tokenCount inside m_argv and yields null
      // once every argument is used.
      if(m_tokenCount<=argc)
        return m_argv[m_tokenCount++];
      else
        return null;
    }
  }

  /**
   * These overloads pass null for the arguments a message does not use.
   */
  private static String getMessage(int msgNum, String a0, String a1, 
                                   String a2, String a3)
  {
    return LaunchProcess.getMessage(msgNum, a0, a1, a2, a3, null);
  }

  private static String getMessage(int msgNum)
  {
    return LaunchProcess.getMessage(msgNum, null, null, null, null, null);
  }

  private static String getMessage(int msgNum, String a0)
  {
    return LaunchProcess.getMessage(msgNum, a0, null, null, null, null);
  }
  
  private void processSQL() 
  {
    Connection conn = null;
    PreparedStatement stmt = null;

    try 
    {
      // Loading the driver class by name lets DriverManager resolve the thin URL.
      Class.forName(S_JDBCDRIVER);
    } catch(ClassNotFoundException cnfe) {
      m_err.println(getMessage(40014, S_JDBCDRIVER));
      System.exit(1);
    }
    try 
    {
      conn = DriverManager.getConnection( m_jdbcDataSource, m_user, m_password );
    } catch(SQLException sqle)
    {
      m_err.println(sqle.toString());
      System.exit(1);
    }

    // The token goes out only after the connection opens and before the statement runs, so a
    // failing statement still exits with status 1 after the token was sent.
    sendLaunchSuccessToken();
    try
    {
      if (m_sqlCallbackStmt != null)
      {
        stmt = conn.prepareStatement( m_sqlCallbackStmt );
        // The statement gets three parameters: the instance id first, then the job id twice; a
        // statement with fewer placeholders fails here and exits 1.
        stmt.setInt( 1, m_instid );
        stmt.setInt( 2, m_jobid );
        stmt.setInt( 3, m_jobid );
        stmt.executeUpdate();
        stmt.close();
        stmt = null;
      }
    } catch(SQLException sqle)
    {                                                    
      // A failed callback fails the job, so the launcher does not take it for a success.
      m_err.println(sqle.toString());
      System.exit(1);
    }                                                    

    try
    {
      
      if( stmt != null )
        stmt.close();

      // The connection is closed only if it is still open; a close failure also exits with status
      // 1.
      if( !conn.isClosed() )
        conn.close();

    }
    catch(SQLException sqle)
    {
      m_err.println(sqle.toString());
      System.exit(1);
    }
  }
}
