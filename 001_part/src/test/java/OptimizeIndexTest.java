import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;

import oracle.context.isearch.LaunchProcess;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OptimizeIndexTest
{
  @TempDir
  Path m_dir;

  Server m_server;
  Connection m_conn;
  String m_config;

  @BeforeEach
  void startDatabase() throws Exception
  {
    m_server = ProgramRun.startDatabase(m_dir);
    m_conn = ProgramRun.connect(m_server);
    m_conn.createStatement().execute("CREATE TABLE OPTIMIZE_LOG (INSTID INT, JOBID INT, JOBID2 INT)");
    m_config = "# callback job\n" +
               "DATABASE localhost:" + m_server.getPort() + ":wk\n" +
               "USER wk_test/wk_test\n" +
               "SQL_CALLBACK INSERT INTO OPTIMIZE_LOG VALUES (?, ?, ?)\n";
  }

  @AfterEach
  void stop() throws Exception
  {
    m_conn.close();
    m_server.stop();
  }

  private void assertLaunchedAndLogged(ProgramRun run, String row) throws Exception
  {
    assertEquals(0, run.m_exitCode, run.m_stderr);
    StringBuilder token = new StringBuilder();
    for (int i = 0; i < OptimizeIndex.CRAWLER_LAUNCH_SUCCESS_TOKEN_LENGTH; i++)
      token.append((char)i);
    assertTrue(run.m_stderr.startsWith(token.toString()), run.m_stderr);

    ResultSet rs = m_conn.createStatement().executeQuery("SELECT * FROM OPTIMIZE_LOG");
    assertTrue(rs.next());
    assertEquals(row, rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getInt(3));
  }

  @Test
  void runsCallbackFromConfigFile() throws Exception
  {
    Path config = Files.writeString(m_dir.resolve("optimize.cfg"), m_config);
    ProgramRun run = ProgramRun.run(m_dir, "", "OptimizeIndex", "-config", config.toString(),
                                    "-instid", "3", "-jobid", "7");
    assertLaunchedAndLogged(run, "3 7 7");
  }

  @Test
  void readsConfigFromStandardInput() throws Exception
  {
    ProgramRun run = ProgramRun.run(m_dir, m_config, "OptimizeIndex", "-instid", "4", "-jobid", "8");
    assertLaunchedAndLogged(run, "4 8 8");
  }

  private void assertRefused(String config, int msgNum, String arg, String... args)
    throws Exception
  {
    String[] command = new String[args.length + 1];
    command[0] = "OptimizeIndex";
    System.arraycopy(args, 0, command, 1, args.length);
    ProgramRun run = ProgramRun.run(m_dir, config, command);
    assertEquals(1, run.m_exitCode, run.m_stderr);
    assertTrue(run.m_stderr.startsWith(LaunchProcess.getMessage(msgNum, arg, null, null, null, null)),
               run.m_stderr);
  }

  @Test
  void refusesBadOptionsAndConfig() throws Exception
  {
    assertRefused("DATABASE localhost1521:wk\nUSER a/b\n", 40008, null, "-instid", "1");
    // the port's last character is checked too
    assertRefused("DATABASE localhost:152x:wk\nUSER a/b\n", 40007, null, "-instid", "1");
    assertRefused("DATABASE localhost:1521:wk\n", 40004, null, "-instid", "1");
    assertRefused("", 40016, "x", "-instid", "x");
    assertRefused("", 40002, "-bogus", "-bogus");
    // a callback that fails fails the job
    ProgramRun run = ProgramRun.run(m_dir, m_config.replace("OPTIMIZE_LOG", "NO_TABLE"),
                                    "OptimizeIndex", "-instid", "1");
    assertEquals(1, run.m_exitCode, run.m_stderr);
  }
}
