/*
 * Holds one setting value, either typed text or secret characters, and treats a whole value of the
 * form ${name} or ${name}* as a placeholder. On every call, getValue looks up a placeholder name
 * that starts with env. in the environment and any other name in the system properties; otherwise
 * it returns the secret or the text. toString shows <masked> in place of secret or starred values.
 */
package macromedia.jdbc.oracle.portal.impl.isql;

class ConfigValue {

  final char[] secretValue;
  final String plainValue;
  final String resolvedKey;
  final boolean masked;

  /**
   * Secret input is always masked, but a placeholder typed as a secret still resolves in getValue.
   */
  ConfigValue(char[] value)
  {
    plainValue = null;
    secretValue = value;
    this.masked = true;
    String x = parseMask(secretValue);
    this.resolvedKey = x == null ? null : x.substring(1);
  }

  ConfigValue(String value)
  {
    plainValue = value;
    secretValue = null;
    String x = parseMask(plainValue.toCharArray());
    // Only a trailing * masks typed text: "${db.pw}*" parses to "Ydb.pw", so the value is masked
    // with key "db.pw".
    this.masked = x != null && x.charAt(0) == 'Y';
    this.resolvedKey = x == null ? null : x.substring(1);
  }

  @Override
  public String toString() {
    return this.masked ? "<masked>" : plainValue;
  }

  String getValue() {
    return resolvedKey != null ?
        resolveValue()
        : this.masked ?
        new String(this.secretValue )
        : plainValue;
  }

  static ConfigValue promptSecret(String prompt)
  {
    return new ConfigValue(InteractiveSql.promptSecret(prompt));
  }

  static ConfigValue prompt(String prompt)
  {
    return new ConfigValue(InteractiveSql.promptText(prompt));
  }

  private String resolveValue()
  {
    return resolvedKey.startsWith("env.")
        ? System.getenv(resolvedKey.substring(4))
        : System.getProperty(resolvedKey);
  }

  // Recognizes ${name} and ${name}*; the leading char of the result is 'Y' when masked.
  private String parseMask(char[] mask)
  {
    int length = 0;
    int fsm = 0;

    for (Character c : mask)
    {
      switch(c)
      {
        case '{':
          if (fsm == 1)
            fsm++;
          else
            return null;
          break;
        case '}':
          if (fsm == 2)
            fsm++;
          else
            return null;
          break;
        case '$':
          if (fsm == 0)
            fsm++;
          else
            return null;
          break;
        case '*':
          if (fsm == 3)
            fsm++;
          else
            return null;
          break;
        default:
          if (fsm == 2)
            length++;
          else
            return null;
      }
    }
    // Any character out of order has already returned null, so "a${x}" and "${x}y" stay plain
    // text; the name starts at index 2, just after "${".
    return fsm > 2 ?
        (fsm > 3 ? 'Y' : 'N') + new String(mask, 2, length)
        : null;
  }
}
