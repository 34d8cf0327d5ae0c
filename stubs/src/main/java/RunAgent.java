// Stand-in for the crawler that loads the agents, which can't be had here: it reads the data
// source parameters, creates the agent named by its class and drives it through one crawl,
// printing what the crawler would receive.
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import oracle.ultrasearch.crawler.AgentException;
import oracle.ultrasearch.crawler.CrawlerAgent;
import oracle.ultrasearch.crawler.LovInfo;
import oracle.ultrasearch.crawler.UrlData;

public class RunAgent
{
  private static final String[] S_LEVELS = { "", "WARNING", "ERROR", "FATAL" };

  public static void main(String[] argv) throws Exception
  {
    if (argv.length != 2)
    {
      System.out.println("Usage: java RunAgent <agent_class> <parameters_file>");
      System.exit(1);
    }

    // One name=value a line, split at the first "=", the rest kept as written.
    HashMap<String, String> params = new HashMap<String, String>();
    for (String line : Files.readAllLines(Paths.get(argv[1])))
    {
      int index = line.indexOf('=');
      if (index > 0)
        params.put(line.substring(0, index), line.substring(index + 1));
    }

    CrawlerAgent agent =
      (CrawlerAgent)Class.forName(argv[0]).getDeclaredConstructor().newInstance();
    boolean fatal = false;
    try
    {
      agent.open(params::get);

      LovInfo lovInfo = new LovInfo();
      if (agent.getAttributeLOVs(lovInfo))
        System.out.print("lists of values\n" + lovInfo);

      agent.startCrawling(false, null);
      for (;;)
      {
        UrlData data;
        try
        {
          data = agent.fetch();
        }
        catch (AgentException e)
        {
          // A FATAL error stops the crawl; any other skips the document.
          System.out.println("skipped, " + S_LEVELS[e.getLevel()] + ": " + e.getMessage());
          if (e.getLevel() == AgentException.FATAL)
          {
            fatal = true;
            break;
          }
          continue;
        }
        if (data == null)
          break;

        System.out.print("document\n" + data);
        String url = data.getProperty(1);
        String credential = agent.getCredential(url, null, null);
        if (credential != null)
          System.out.println("  credential = " + credential);
        String cookies = agent.getCookies(url, null, null);
        if (cookies != null)
          System.out.println("  cookies = " + cookies);
        agent.received(data);
      }
      agent.stopCrawling();
      agent.close();
    }
    catch (AgentException e)
    {
      System.out.println(S_LEVELS[e.getLevel()] + ": " + e.getMessage());
      fatal = true;
    }
    System.exit(fatal ? 1 : 0);
  }
}
