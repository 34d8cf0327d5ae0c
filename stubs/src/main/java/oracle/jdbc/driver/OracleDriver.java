// Stand-in for the database maker's JDBC thin driver, whose server can't be had here. It hands
// jdbc:oracle:thin:@HOST:PORT:SID on to H2's TCP server at HOST:PORT, database SID, in Oracle
// mode. Of what only the maker's server understands, two statements are served here:
// ALTER SESSION SET NLS_... changes nothing, and the wk_adm.use_instance('NAME') block selects
// the schema NAME.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;

public class OracleDriver implements Driver
{
  private static final String S_URL_PREFIX = "jdbc:oracle:thin:@";

  private static final Pattern S_NLS_SETTING = Pattern.compile(
    "\\s*ALTER\\s+SESSION\\s+SET\\s+NLS_\\w+\\s*=.*",
    Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  private static final Pattern S_USE_INSTANCE = Pattern.compile(
    "\\s*BEGIN\\s+wk_adm\\.use_instance\\s*\\(\\s*'(.*)'\\s*\\)\\s*;.*",
    Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  static
  {
    try
    {
      DriverManager.registerDriver(new OracleDriver());
    }
    catch (SQLException e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url))
      return null;

    // HOST:PORT:SID
    String[] parts = url.substring(S_URL_PREFIX.length()).split(":");
    if (parts.length != 3)
      throw new SQLException("Connect string is not of the form host:port:sid: " + url);

    Connection conn = DriverManager.getConnection("jdbc:h2:tcp://" + parts[0] + ":" + parts[1] +
                                                  "/" + parts[2] + ";MODE=Oracle", info);
    return (Connection)Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),
      new Class[] { Connection.class },
      (proxy, method, args) -> invokeOnConnection(conn, method, args));
  }

  // Statements made by createStatement are wrapped; everything else goes to H2 unchanged.
  private static Object invokeOnConnection(Connection conn, Method method, Object[] args)
    throws Throwable
  {
    Object result = invoke(conn, method, args);
    if (method.getName().equals("createStatement"))
    {
      Statement stmt = (Statement)result;
      return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),
        new Class[] { Statement.class },
        (proxy, stmtMethod, stmtArgs) -> invokeOnStatement(conn, stmt, stmtMethod, stmtArgs));
    }
    return result;
  }

  private static Object invokeOnStatement(Connection conn, Statement stmt, Method method,
                                          Object[] args)
    throws Throwable
  {
    if (method.getName().startsWith("execute") && args != null && args.length == 1 &&
        args[0] instanceof String)
    {
      String sql = (String)args[0];
      Matcher instance = S_USE_INSTANCE.matcher(sql);
      if (instance.matches())
      {
        // The caller doubles quotes in the name to keep it a literal.
        PreparedStatement setSchema = conn.prepareStatement("SET SCHEMA ?");
        try
        {
          setSchema.setString(1, instance.group(1).replace("''", "'"));
          setSchema.execute();
        }
        finally
        {
          setSchema.close();
        }
        return done(method);
      }
      if (S_NLS_SETTING.matcher(sql).matches())
        return done(method);
    }
    return invoke(stmt, method, args);
  }

  // What an execute method returns for a statement that produced nothing.
  private static Object done(Method method)
  {
    Class type = method.getReturnType();
    if (type == boolean.class)
      return Boolean.FALSE;
    if (type == int.class)
      return Integer.valueOf(0);
    if (type == long.class)
      return Long.valueOf(0);
    return new SimpleResultSet();
  }

  private static Object invoke(Object target, Method method, Object[] args) throws Throwable
  {
    try
    {
      return method.invoke(target, args);
    }
    catch (InvocationTargetException e)
    {
      throw e.getCause();
    }
  }

  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith(S_URL_PREFIX);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
