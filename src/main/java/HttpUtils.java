import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * This is a suite of helper methods.
 */
public final class HttpUtils {

	/**
	 * Read a line from an input stream one byte at a time. The line ends at a
	 * line feed ('\n') or at the end of the stream; carriage returns ('\r') are skipped.
	 * Errors reach the caller.
	 * @param s any java.io.InputStream
	 * @param output appender of characters
	 */
	public static void readLine(InputStream s, StringBuffer output) throws IOException {
		int c;
		// End of stream and an empty line both leave output empty.
		while ((c = s.read()) != -1) {
			final char r = (char)c;
			if ( r == '\r') {
				continue;
			}
			if (r == '\n') {
				break;
			}
			output.append(r);
		}
	}

	/**
	 * Replaces all occurrences of a string with another.
	 */
	public static String replaceAll(String source, String pattern, String replacement) {
		if (source == null || pattern == null || replacement == null) {
			return source;
		}

		// With no match the original reference is returned without copying.
		if (source.indexOf(pattern) == -1) {
			return source;
		}

		int found;
		StringBuffer buf = new StringBuffer(source.length());

		// Each match is cut off the front of source, so the search restarts on the remainder;
		// with "aXbXc", pattern "X" and replacement "-", the result is "a-b-c".
		while ( (found = source.indexOf(pattern)) != -1) {
			buf.append(source.substring(0, found));
			buf.append(replacement);
			source = source.substring(found + pattern.length());
		}

		buf.append(source);
		return buf.toString();
	}

	/**
	 * Tells you if the canvas names key code -14 "Send" or "Enter".
	 * Not all MIDP versions support this.
	 * @param c a javax.microedition.lcdui.Canvas
	 */
	public static boolean isSendKey(Canvas c) {
		try{
			// Only key code -14 is checked; getKeyName may throw on devices with no such key, and
			// that counts as false.
			return "Send".equals(c.getKeyName(-14))
				|| "Enter".equals(c.getKeyName(-14));
		}catch(Throwable t){ return false; }
	}

	/**
	 * Tells you if the canvas names key code -50 "PTT" (push-to-talk).
	 * Not all MIDP versions support this.
	 * @param c a javax.microedition.lcdui.Canvas
	 */
	public static boolean isPttKey(Canvas c){
		try{
			return "PTT".equals(c.getKeyName(-50));
		}catch(Throwable t){ return false; }
	}

	/**
	 * Utility method to show a MIDP Alert
	 */
	public static void showAlert(String title, String msg, Display display) {
		Alert a = new Alert(title);
		a.setTimeout(Alert.FOREVER);
		a.setString(msg);
		display.setCurrent(a);
	}

	/**
	 * Utility method to show a MIDP Form
	 */
	public static void showForm(String title, String msg, Display display) {
		Form f = new Form(title);
		f.append(msg);
		display.setCurrent(f);
	}

	/**
	 * Posts the parameters as UTF strings and returns the response lines,
	 * up to the first empty one.
	 */
	public static Vector postForm(String url, String qstring, String[] params)throws IOException {
		Vector result = new Vector(2);
		HttpConnection conn = null;
		InputStream in = null;
		OutputStream out = null;

		try{
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(bout);
			// Each parameter is written with writeUTF, a two-byte length followed by modified
			// UTF-8, so the body can only be read by a matching readUTF on the server side.
			for(int i = 0 ; i < params.length ; i++) {
				dout.writeUTF(params[i]);
			}
			dout.close();
			byte[] buff = bout.toByteArray();
			StringBuffer fullUrl = new StringBuffer(url);
			fullUrl.append(qstring!=null ? "?" + qstring : "" );
			conn = (HttpConnection)Connector.open(fullUrl.toString());
			conn.setRequestMethod(HttpConnection.POST);
			conn.setRequestProperty("Connection", "close");
			// Content-Length is the exact byte count of the encoded body, which is built in memory
			// before the connection opens for this reason.
			conn.setRequestProperty("Content-Length", Integer.toString(buff.length));
			out = conn.openOutputStream();
			out.write(buff);
			out.flush();
			in = conn.openInputStream();

			StringBuffer lineB = new StringBuffer(5);
			while(true) {
				lineB.setLength(0);
				HttpUtils.readLine(in, lineB);
				// Reading stops at the first empty line or at end of stream, so response lines
				// after a blank line are never returned.
				if ( lineB.length() == 0 ) { break; } // EOF
				result.addElement(lineB.toString());
			}

		} finally {
			// Each close is tried on its own so a failure, or a stream that never opened and is
			// still null, does not stop the other resources from closing.
			try{ out.close(); }catch (Exception t) { }
			try{ in.close(); }catch (Exception t) { }
			try{ conn.close(); }catch (Exception t) { }
		}
		return result;
	}

}
