import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;

import org.h2.tools.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CrawlerAgentTest
{
  // the parameters that the open() of TestAgent01 and TestAgent05 checks
  static final String S_CHECKED_PARAMS =
    "Admin_user=WK_TEST\n" +
    "Password=WK_TEST\n" +
    "Root folder=http://docroot.example/root\n" +
    "Test \\: Parameter :=Some test value \\ : etc.\n";

  @TempDir
  Path m_dir;

  private ProgramRun crawl(String agent, String params) throws Exception
  {
    Path file = Files.writeString(m_dir.resolve("agent.params"), params);
    return ProgramRun.run(m_dir, "", "RunAgent", agent, file.toString());
  }

  private static int count(String text, String part)
  {
    return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
  }

  @Test
  void agent01ServesFourDocumentsAndSkipsTwo() throws Exception
  {
    ProgramRun run = crawl("TestAgent01", S_CHECKED_PARAMS + "Host=localhost\nPort=8080\n");
    assertEquals(0, run.m_exitCode, run.m_stdout);
    assertEquals(4, count(run.m_stdout, "document\n"), run.m_stdout);
    assertEquals(4, count(run.m_stdout, "http://localhost:8080/"), run.m_stdout);
    assertTrue(run.m_stdout.contains("doc 0 received\n" +
                                     "skipped, WARNING: anonymous.doc is not available\n" +
                                     "skipped, ERROR: missing.pdf is not available\n"),
               run.m_stdout);
    assertTrue(run.m_stdout.contains("  Instrument = 104 (Caisse claire, fr-FR)\n"), run.m_stdout);
    assertTrue(run.m_stdout.endsWith("doc 5 received\n"), run.m_stdout);

    run = crawl("TestAgent01", S_CHECKED_PARAMS.replace("Admin_user=WK_TEST", "Admin_user=x"));
    assertEquals(1, run.m_exitCode);
    assertEquals("FATAL: Invalid Admin_user value: x\n", run.m_stdout);
  }

  @Test
  void agent03CrawlsTable() throws Exception
  {
    Server server = ProgramRun.startDatabase(m_dir);
    try
    {
      Connection conn = ProgramRun.connect(server);
      conn.createStatement().execute(
        "CREATE TABLE BOOKS (URL VARCHAR(100), TITLE VARCHAR(100), PRICE NUMBER, " +
        "PUBDATE DATE, LANG VARCHAR(10), IGNORE_FLAG NUMBER)");
      conn.createStatement().execute(
        "INSERT INTO BOOKS VALUES ('http://localhost/a.htm', 'First', 13, DATE '2001-02-03', 'en', 0), " +
        "('http://localhost/b.htm', 'Second', 26.5, DATE '2002-03-04', 'de', 1), " +
        "('http://localhost/c.htm', 'Third', 7, DATE '2003-04-05', NULL, NULL)");
      conn.close();

      ProgramRun run = crawl("TestAgent03",
        "Database Connect String=localhost:" + server.getPort() + ":wk\n" +
        "User Name=wk_test\nPassword=wk_test\nTable Name=BOOKS\nURL Column=URL\n" +
        "Attribute List=[TITLE/title/1][LANG/code/3][PRICE/price/0][PUBDATE/pubdate/2]\n" +
        "Language Column=LANG\nIgnore Flag Column=IGNORE_FLAG\n" +
        "Log File Name=agent03.log\nLog Directory=" + m_dir.resolve("log") + "\n" +
        "Credential=crawler:secret\n");

      assertEquals(0, run.m_exitCode, run.m_stdout);
      assertEquals("document\n" +
                   "  property 1 = http://localhost/a.htm\n" +
                   "  property 4 = en\n" +
                   "  attribute title = First\n" +
                   "  attribute price = 13\n" +
                   "  attribute pubdate = 2001-02-03\n" +
                   "  credential = crawler:secret\n" +
                   "document\n" +
                   "  property 1 = http://localhost/b.htm\n" +
                   "  property 4 = de\n" +
                   "  property 6 = TRUE\n" +
                   "  attribute title = Second\n" +
                   "  attribute price = 26.5\n" +
                   "  attribute pubdate = 2002-03-04\n" +
                   "  credential = crawler:secret\n" +
                   "document\n" +
                   "  property 1 = http://localhost/c.htm\n" +
                   "  attribute title = Third\n" +
                   "  attribute price = 7\n" +
                   "  attribute pubdate = 2003-04-05\n" +
                   "  credential = crawler:secret\n",
                   run.m_stdout);
      String log = Files.readString(m_dir.resolve("log").resolve("agent03.log"));
      assertTrue(log.endsWith("Total URL fetched = 3\nClose database connection\nTestAgent03 shutdown\n"),
                 log);
    }
    finally
    {
      server.stop();
    }
  }

  @Test
  void agent05ServesTwoDocuments() throws Exception
  {
    ProgramRun run = crawl("TestAgent05", S_CHECKED_PARAMS);
    assertEquals(0, run.m_exitCode, run.m_stdout);
    assertEquals(2, count(run.m_stdout, "document\n"), run.m_stdout);
    assertTrue(run.m_stdout.contains("  Category = 7 (sept, fr-FR)\n"), run.m_stdout);
    assertTrue(run.m_stdout.contains("  property 2 = http://crawlhost1.example:10001/"), run.m_stdout);
    assertTrue(run.m_stdout.endsWith("doc 0 received\ndocument\n" +
                                     "  property 1 = http://www.wsj.com\n" +
                                     "  attribute Publisher = Capcanes 2001\n" +
                                     "doc 1 received\n"),
               run.m_stdout);
  }

  @Test
  void agent06PassPicksDocumentSet() throws Exception
  {
    ProgramRun one = crawl("TestAgent06", "Pass=one\nHost=localhost\nPort=8080\n");
    ProgramRun other = crawl("TestAgent06", "Pass=two\nHost=localhost\nPort=8080\n");
    assertEquals(0, one.m_exitCode, one.m_stdout);
    assertEquals(0, other.m_exitCode, other.m_stdout);
    assertTrue(one.m_stdout.contains("attribute Publisher = Addison Wesley\n  attribute price = 56\n"),
               one.m_stdout);
    assertTrue(other.m_stdout.contains("attribute Publisher = Simon & Schuster\n"), other.m_stdout);
    assertTrue(other.m_stdout.contains("attribute Writer = Tom Clancy\n  attribute price = 30\n"),
               other.m_stdout);
  }
}
