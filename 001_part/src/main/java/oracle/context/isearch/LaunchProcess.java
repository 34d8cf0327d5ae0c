package oracle.context.isearch;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Message catalog of the launched programs: each text is read by its number from
 * LaunchProcess.properties beside this class and filled with MessageFormat.
 */
public class LaunchProcess
{
  private static final ResourceBundle S_MESSAGES = ResourceBundle.getBundle(
    "oracle.context.isearch.LaunchProcess",
    ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));

  public static String getMessage(int msgNum, String a0, String a1, String a2, String a3,
                                  String a4)
  {
    return MessageFormat.format(S_MESSAGES.getString(Integer.toString(msgNum)),
                                a0, a1, a2, a3, a4);
  }
}
