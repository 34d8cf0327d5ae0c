package oracle.ultrasearch.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Message catalog of the loader utilities: each text is read by its number from
 * UtilErrorMessage.properties beside this class and filled with MessageFormat.
 */
public class UtilErrorMessage
{
  private ResourceBundle m_bundle = ResourceBundle.getBundle(
    "oracle.ultrasearch.util.UtilErrorMessage",
    ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));

  public String getMsg(int msgNum)
  {
    return getMsg(msgNum, null);
  }

  public String getMsg(int msgNum, String arg)
  {
    return MessageFormat.format(m_bundle.getString(Integer.toString(msgNum)), arg);
  }
} // UtilErrorMessage
