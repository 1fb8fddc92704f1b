package macromedia.jdbc.oracle.portal.impl.props;

/**
 * The characters of a secret as a CharSequence, so they can be appended without becoming a String.
 */
class SecretChars implements CharSequence {

    private final char[] chars;

    SecretChars(char[] chars) {
        this.chars = chars;
    }

    @Override
    public int length() {
        return chars.length;
    }

    @Override
    public char charAt(int index) {
        return chars[index];
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return new SecretChars(java.util.Arrays.copyOfRange(chars, start, end));
    }

    @Override
    public String toString() {
        return new String(chars);
    }
}
