import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import oracle.ultrasearch.util.UtilErrorMessage;

import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MetaLoaderTest
{
  @TempDir
  Path m_dir;

  Server m_server;
  Connection m_conn;

  @BeforeEach
  void startInstance() throws Exception
  {
    m_server = ProgramRun.startDatabase(m_dir);
    m_conn = ProgramRun.connect(m_server);
    RunScript.execute(m_conn, new FileReader("001_part/sql/instance.sql"));
  }

  @AfterEach
  void stop() throws Exception
  {
    m_conn.close();
    m_server.stop();
  }

  private ProgramRun load(String instance, String type, String xml) throws Exception
  {
    Path file = Files.writeString(m_dir.resolve("input.xml"), xml);
    return ProgramRun.run(m_dir, "", "MetaLoader", "-db", "localhost:" + m_server.getPort() + ":wk",
                          "-u", "wk_test", "-p", "wk_test", "-i", instance, "-type", type,
                          "-f", file.toString());
  }

  private ArrayList<String> rows(String sql) throws Exception
  {
    ArrayList<String> rows = new ArrayList<String>();
    ResultSet rs = m_conn.createStatement().executeQuery(sql);
    while (rs.next())
    {
      StringBuilder row = new StringBuilder();
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
        row.append(i > 1 ? "|" : "").append(rs.getString(i));
      rows.add(row.toString());
    }
    return rows;
  }

  @Test
  void loadsListOfValues() throws Exception
  {
    ProgramRun run = load("WK_TEST", "lov",
      "<lovs>\n" +
      "  <lov attribute=\"Category\" value=\"1\" display=\"ONE\" lang=\"en-US\"/>\n" +
      "  <lov attribute=\"Category\" value=\"1\" display=\"un\" lang=\"fr-FR\"/>\n" +
      "  <lov attribute=\"Publisher\" value=\"O'Reilly\"/>\n" +
      "</lovs>\n");

    assertEquals(0, run.m_exitCode, run.m_stdout);
    assertEquals(List.of("Category|1|ONE|en-US", "Category|1|un|fr-FR",
                       "Publisher|O'Reilly|null|null"),
                 rows("SELECT * FROM WK_TEST.LOV_ENTRY ORDER BY ATTRIBUTE_NAME, LANG"));
  }

  @Test
  void loadsDocumentAttributes() throws Exception
  {
    ProgramRun run = load("WK_TEST", "doc",
      "<documents>\n" +
      "  <document url=\"http://localhost/a.htm\">\n" +
      "    <attribute name=\"price\" value=\"13\"/>\n" +
      "    <attribute name=\"price\" value=\"26\"/>\n" +
      "  </document>\n" +
      "  <document url=\"http://localhost/b.htm\">\n" +
      "    <attribute name=\"Publisher\" value=\"Random House\"/>\n" +
      "  </document>\n" +
      "</documents>\n");

    assertEquals(0, run.m_exitCode, run.m_stdout);
    assertEquals(List.of("http://localhost/a.htm|price|13",
                       "http://localhost/a.htm|price|26",
                       "http://localhost/b.htm|Publisher|Random House"),
                 rows("SELECT * FROM WK_TEST.DOC_ATTRIBUTE ORDER BY URL, ATTRIBUTE_VALUE"));
  }

  @Test
  void refusesBadArgumentsAndInstances() throws Exception
  {
    UtilErrorMessage messages = new UtilErrorMessage();

    ProgramRun run = ProgramRun.run(m_dir, "", "MetaLoader");
    assertEquals(1, run.m_exitCode);
    assertTrue(run.m_stdout.startsWith("Usage: java MetaLoader -db"), run.m_stdout);

    run = ProgramRun.run(m_dir, "", "MetaLoader", "-db", "localhost:1:wk", "-u", "wk_test", "-f");
    assertEquals(1, run.m_exitCode);
    assertTrue(run.m_stdout.startsWith(messages.getMsg(40100, "-f") + "\nUsage: "), run.m_stdout);

    run = load("WK_TEST", "xyz", "<lovs/>");
    assertEquals(1, run.m_exitCode);
    assertEquals(messages.getMsg(40104, "xyz") + "\n", run.m_stdout);

    run = load("NOPE", "lov", "<lovs/>");
    assertEquals(1, run.m_exitCode);
    assertEquals(messages.getMsg(40102) + "\n", run.m_stdout);
  }
}
