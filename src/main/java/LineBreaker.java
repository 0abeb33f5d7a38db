import javax.microedition.lcdui.Font;

/**
 * Line breaking facility. Example use:
 *
 * <pre>
 *        LineBreaker lb = new LineBreaker();
 *        lb.start(Font.getDefaultFont(), contents, 150);
 *        int pos = 0;
 *        StringBuffer outputBuf = new StringBuffer();
 *        for (;;) {
 *            int endPos = lb.nextLine();
 *            if (endPos < 0) break;
 *            outputBuf.append(contents.substring(pos, endPos));
 *            outputBuf.append('\n');
 *            pos = endPos;
 *        }
 * </pre>
 */
public final class LineBreaker {

    private Font   font;
    private int    width;
    private String text;
    private int    offset;

    public void start(Font f, String s, int w) {
        font   = f;
        text   = s;
        width  = w;
        offset = 0;
    }

    /**
     * Returns where the next line starts, or -1 when done.
     */
    public int nextLine() {
        int i = offset;
        int n = text.length();
        if (offset >= n) {
            return -1;
        }

        int startOffset = offset;
        for (;;) {
            // Characters at or below the space character, including newlines, end a word.
            while (i < n && text.charAt(i) > ' ') {
                i++;
            }

            String chunk = text.substring(startOffset, i);
            int chunkWidth = font.stringWidth(chunk);

            // A single word wider than the line is cut at the last character that still fits,
            // keeping at least one character so that each line moves on.
            if (offset == startOffset && chunkWidth > width) {
                // this word is too long. fit as many characters as possible
                while (chunkWidth > width && i > startOffset + 1) {
                    i--;
                    chunkWidth = font.stringWidth(text.substring(startOffset, i));
                }
                // No break character follows the cut, so the next line starts right at it.
                offset = i;
                return offset;
            }

            // offset only advances while the growing chunk still fits, so it marks the last
            // fitting word end.
            if (chunkWidth <= width) {
                offset = i;
            }
            if (chunkWidth > width) {
                break;
            }
            if (i >= n) {
                break;
            }
            if (text.charAt(i) == '\n') {
                break;
            }
            i++;
        }

        if (offset < n) {
            // The break character, whether space or newline, is skipped; the returned start
            // follows it.
            offset++;
        }
        return offset;
    }
}	// end of class LineBreaker
