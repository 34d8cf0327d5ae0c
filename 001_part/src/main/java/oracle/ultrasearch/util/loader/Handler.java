package oracle.ultrasearch.util.loader;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the loader's file handlers: parseXML reads the input file with the SAX parser, the
 * subclass keeps a row of column values for each entry, and loadToDB inserts the rows into the
 * instance selected on the connection.
 */
public abstract class Handler extends DefaultHandler
{
  private String m_insertSql;

  // one String[] a row, in the order of the insert statement's placeholders
  protected ArrayList<String[]> m_rows = new ArrayList<String[]>();

  protected Handler(String insertSql)
  {
    m_insertSql = insertSql;
  }

  public void parseXML(String fileName) throws Exception
  {
    SAXParserFactory.newInstance().newSAXParser().parse(new File(fileName), this);
  } // parseXML

  public void loadToDB(Connection conn) throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement(m_insertSql);
    try
    {
      for (String[] row : m_rows)
      {
        for (int i = 0; i < row.length; i++)
          stmt.setString(i + 1, row[i]);
        stmt.executeUpdate();
      }
    }
    finally
    {
      stmt.close();
    }
  } // loadToDB
} // Handler
