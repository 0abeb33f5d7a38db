/**
 * Splits a text into the tokens between its delimiters; CLDC has no StringTokenizer.
 */
public final class Tokenizer {
    private String text;
    private String delimiter;
    private int    position;

    /**
     * init must run before hasMoreTokens or nextToken, which both read text; calling it again
     * restarts from the beginning of the new text.
     */
    public void init(String text, String delimiter) {
        this.text      = text;
        this.delimiter = delimiter;
        position       = 0;
    }

    public boolean hasMoreTokens() {
        return position < text.length();
    }

    /**
     * Adjacent delimiters give an empty token, and a delimiter at the very end adds none: "1,,2,"
     * split on "," gives "1", "", "2".
     */
    public String nextToken() {
        int end = text.indexOf(delimiter, position);
        if (end == -1)
            end = text.length();
        String token = text.substring(position, end);
        position = end + delimiter.length();
        return token;
    }
}	// end of class Tokenizer
