import java.io.IOException;
import java.io.Reader;

/**
 * This reader provides better performance with a buffering mechanism.
 * It also allows to read an entire line at the time of a stream.
 */
public class LineReader extends Reader {
	private Reader in;
	private char cb[];
	private int nChars;
	private int next;
	private int markedChar = -1;
	private int readAheadLimit = 0;
	private static int defaultBufferSize = 8192;
	private static int lineBufferSize = 80;

	// Set when Siemens classes are present; lines are then read one char at a time without a buffer
	private boolean siemens = false;

	/**
	 * Create a buffering character-input stream that uses an input buffer of
	 * the specified size.
	 * @param in A Reader
	 * @param sz Input-buffer size
	 * @exception  IllegalArgumentException  If sz is <= 0
	 */
	public LineReader(Reader in, int sz) {
		super(in);
		if (sz <= 0)
			throw new IllegalArgumentException("Buffer size <= 0");
		this.in = in;
		cb = new char[sz];
		nChars = 0;
		next = 0;
		try{
			Class.forName("com.siemens.mp.game.Sound");
			siemens = true;
		}catch (Throwable t){ }
		if ( siemens ){
			cb = null;
		}
	}

	/**
	 * Create a buffering character-input stream that uses a default-sized
	 * input buffer.
	 * @param in  A Reader
	 */
	public LineReader(Reader in) {
		this(in, defaultBufferSize);
	}

	/** Checks to make sure that the stream has not been closed */
	private void ensureOpen() throws IOException {
		if (in == null)
			throw new IOException("Stream closed");
	}

	/**
	 * Fill the buffer.  If the mark feature is being used, then the current mark
	 * may be adjusted.
	 * @exception IOException If an I/O error occurs
	 */
	private void fill() throws IOException {
		int dst;
		// Without a mark, fill overwrites the buffer from index 0; markedChar of -1 means no mark
		// was set and -2 means a mark was dropped, and both skip the keep-mark logic.
		if (markedChar <= -1) {
			// No mark, buffer is ok to reuse.
			dst = 0;
		} else {
			// There is a mark, so try to keep it around
			int delta = next - markedChar;
			// Once the reader has moved readAheadLimit chars past the mark, the mark is dropped,
			// so a later reset could not return to it.
			if (delta >= readAheadLimit) {
				// Gone past read-ahead limit:  Invalidate mark
				markedChar = -2;
				readAheadLimit = 0;
				dst = 0;
			} else {
				// The marked chars are slid to the front so the new read lands after them; for
				// example, a mark at 8000 with next at 8192 keeps 192 chars and reads into index
				// 192 onward.
				if (readAheadLimit <= cb.length) {
					// Shuffle in the current buffer
					System.arraycopy(cb, markedChar, cb, 0, delta);
					markedChar = 0;
					dst = delta;
				} else {
					// Reallocate buffer to accommodate read-ahead limit
					char ncb[] = new char[readAheadLimit];
					System.arraycopy(cb, markedChar, ncb, 0, delta);
					cb = ncb;
					markedChar = 0;
					dst = delta;
				}
			}
		}
		int n;
		// A zero-length read is retried so that the only way fill leaves the buffer empty is end
		// of stream, when n is -1.
		do {
			n = in.read(cb, dst, cb.length - dst);
		} while (n == 0);
		// At end of stream nChars and next stay as they were, so callers see next >= nChars and
		// report EOF.
		if (n > 0) {
			nChars = dst + n;
			next = dst;
		}
	}


	public int read() throws IOException {
		synchronized (lock) {
			ensureOpen();
			if (next >= nChars) {
				fill();
				if (next >= nChars)
					return -1;
			}
			return cb[next++];
		}
	}

	/**
	 * Read characters into a portion of an array, reading from the underlying
	 * stream if necessary.
	 */
	public int read(char cbuf[], int off, int len) throws IOException {
		synchronized (lock) {
			ensureOpen();
			if (next >= nChars) {
				// Do not bother buffering large reads
				if (len >= cb.length && markedChar <= -1) {
					return in.read(cbuf, off, len);
				}
				fill();
			}
			if (next >= nChars)
				return -1;
			// At most the buffered remainder is returned, so a call can return fewer than len
			// chars even before EOF.
			int n = Math.min(len, nChars - next);
			System.arraycopy(cb, next, cbuf, off, n);
			next += n;
			return n;
		}
	}

	/**
	 * Read a line of text.  A line is considered to be terminated by any one
	 * of a line feed ('\n'), a carriage return ('\r'), or a carriage return
	 * followed immediately by a linefeed.
	 */
	public String readLine() throws IOException {
		if (siemens)
			return readLineUnbuffered();

		StringBuffer s = new StringBuffer(lineBufferSize);

		synchronized (lock) {
			ensureOpen();
			while (true) {
				if (next >= nChars)
					fill();
				if (next >= nChars) { /* EOF */
					// A last line with no terminator is still returned; null comes only when EOF
					// arrives with nothing collected.
					return s.length() > 0 ? s.toString() : null;
				}
				boolean eol = false;
				char c = 0;
				int i;

				for (i = next; i < nChars; i++) {
					c = cb[i];
					if ((c == '\n') || (c == '\r')) {
						eol = true;
						break;
					}
				}
				s.append(cb, next, i - next);
				next = i;
				// With no terminator in the buffer, the partial text is kept in s and the loop
				// refills, so lines longer than the buffer are joined.
				if (!eol) {
					// Didn't find end of line, fill buffer again
					continue;
				}

				// Found a line terminator, skip it
				next++;
				if (c == '\r') {
					// A CR at the very end of the buffer needs a refill to check for a following
					// LF; otherwise a CRLF split across two fills would yield an extra empty line.
					if (next >= nChars) {
						fill();
					}
					if (next < nChars && cb[next] == '\n') {
						next++;
					}
				}
				break;
			}
		}
		return s.toString();
	}

	/**
	 * Close the stream.
	 * @exception  IOException  If an I/O error occurs
	 */
	public void close() throws IOException {
		synchronized (lock) {
			if (in == null)
				return;
			in.close();
			in = null;
			cb = null;
		}
	}

	/**
	 * Reads a line one character at a time straight from the underlying reader,
	 * skipping carriage returns.
	 */
	private String readLineUnbuffered( ) throws IOException {
		ensureOpen();
		StringBuffer l = new StringBuffer(lineBufferSize);
		int c;
		// As on the buffered path, null comes only when end of stream arrives with nothing
		// collected, and read errors reach the caller.
		while( (c=in.read())!=-1 ) {
			char ch = (char)c;
			if ( ch == '\n' ) { break; }
			else if ( ch =='\r'){ continue; }
			else { l.append(ch); }
		}
		return c == -1 && l.length() == 0 ? null : l.toString();
	}
}
