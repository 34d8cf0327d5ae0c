import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;

import org.h2.tools.Server;

/**
 * Test helper: starts the H2 server on a free loopback port with a temporary base directory, and
 * runs a program as a child java process on the test's class path, keeping its exit code, standard
 * output and standard error.
 */
class ProgramRun
{
  int m_exitCode;
  String m_stdout;
  String m_stderr;

  static Server startDatabase(Path baseDir) throws Exception
  {
    return Server.createTcpServer("-tcpPort", "0", "-ifNotExists",
                                  "-baseDir", baseDir.toString()).start();
  }

  // A connection to database wk as its owner, wk_test.
  static Connection connect(Server server) throws Exception
  {
    return DriverManager.getConnection("jdbc:h2:tcp://localhost:" + server.getPort() + "/wk",
                                       "wk_test", "wk_test");
  }

  // Runs "java MAIN ARGS..." with the given text as its standard input.
  static ProgramRun run(Path dir, String stdin, String... mainAndArgs) throws Exception
  {
    ArrayList<String> command = new ArrayList<String>();
    command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
    command.add("-cp");
    command.add(System.getProperty("java.class.path"));
    command.addAll(Arrays.asList(mainAndArgs));

    Path in = Files.writeString(dir.resolve("stdin.txt"), stdin);
    File out = dir.resolve("stdout.txt").toFile();
    File err = dir.resolve("stderr.txt").toFile();
    Process process = new ProcessBuilder(command).redirectInput(in.toFile())
      .redirectOutput(out).redirectError(err).start();

    ProgramRun run = new ProgramRun();
    run.m_exitCode = process.waitFor();
    run.m_stdout = Files.readString(out.toPath(), StandardCharsets.UTF_8);
    run.m_stderr = Files.readString(err.toPath(), StandardCharsets.UTF_8);
    return run;
  }
}
