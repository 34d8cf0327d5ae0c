// Stand-in for the crawler's agent exception, which can't be had here: FATAL stops the crawl,
// any lower level skips only the document being fetched.
package oracle.ultrasearch.crawler;

public class AgentException extends Exception
{
  public static final int WARNING = 1;
  public static final int FATAL = 3;

  // the level of the one-argument form, between WARNING and FATAL
  private static final int ERROR = 2;

  private int m_level;

  public AgentException(int level, String message)
  {
    super(message);
    m_level = level;
  }

  public AgentException(String message)
  {
    this(ERROR, message);
  }

  public int getLevel()
  {
    return m_level;
  }
}
