/*
 * Loads key=value string tables from classpath property resources picked by device locale, and
 * keeps one instance per bundle and locale. getInstance reads the microedition.locale property,
 * turns dashes into underscores, and forms a cache key with bundleKey. On a miss, the private
 * constructor opens the most specific resource it can, reads it line by line through LineReader
 * and fills a Hashtable. getString then serves lookups, uppercasing menu entries when asked.
 */
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Straightforward resource bundle implementation. Loads and caches property files.
 */
public class LocalizedStrings{
	private Hashtable values = new Hashtable();
	private String locale = "";
	private boolean uppercaseMenus = false;

	private LocalizedStrings(String bundleName,String locale, boolean uppercaseMenus){
		super();
		this.locale = locale;
		this.uppercaseMenus = uppercaseMenus;

		LineReader in = null;
		try{
		    final String rsc = "/" + bundleName + "_" + locale + ".properties";
			in = new LineReader(new InputStreamReader(getClass().getResourceAsStream(rsc)));
		}catch (Throwable t){}

		if ( in == null ){
			try{
				// Falls back to the two-letter language, so "en_US" becomes "en"; a locale shorter
				// than two characters throws here, which is caught and leads to the base file.
				locale = locale.substring(0,2);
				final String rsc = "/" + bundleName + "_" + locale + ".properties";
				in = new LineReader(new InputStreamReader(getClass().getResourceAsStream(rsc)));
			}catch (Throwable t){}
		}

		if ( in == null ){
			locale = "";
			final String rsc = "/" + bundleName  + ".properties";
			in = new LineReader(new InputStreamReader(getClass().getResourceAsStream(rsc)));
		}

		try{
			String l;
			while( (l=in.readLine())!=null ){
				// Empty lines and comments are skipped.
				if ( l.length() == 0 || l.charAt(0) == '#' ) continue;
				// Splits at the first '=' without trimming, so "a=b=c" gives key "a" and value
				// "b=c"; lines with no '=' are dropped, and a later duplicate key overwrites an
				// earlier one.
				int eqIdx = l.indexOf('=');
				if ( eqIdx >-1 ){
					String key = l.substring( 0 , eqIdx );
					String val = l.substring( eqIdx + 1 , l.length() );
					values.put( key , val );
				}
			}
		}catch (Throwable t){
		}finally{
			try{ in.close(); }catch(Throwable x){}
		}
	}

	public String getString(String key){
		String v = (String)values.get(key);
		if ( uppercaseMenus && v !=null && key!=null && key.startsWith("menu.") ){
			v = v.toUpperCase();
		}
		return v;
	}

	// singleton suite
	private static Hashtable cache = new Hashtable();
	public static LocalizedStrings getInstance(String bundleName,boolean uppercaseMenus){
		if ( bundleName == null ){ return null; }

		String locale = System.getProperty("microedition.locale");
		locale = locale == null ? "" : locale.replace('-','_');

		String bKey = bundleKey(bundleName,locale);
		LocalizedStrings bundle = (LocalizedStrings)cache.get(bKey);
		// On a miss the new bundle is stored under this key, so the uppercaseMenus flag from the
		// first call for a bundle and locale also holds for later calls.
		if ( bundle == null ){
			cache.put(bundleKey(bundleName,locale),new LocalizedStrings(bundleName,locale,uppercaseMenus));

			bundle = (LocalizedStrings)cache.get(bKey);
			if ( bundle == null && bKey.lastIndexOf('_')>-1 ){
				// try low lang
				bundle = (LocalizedStrings)cache.get(bKey.substring(0,bKey.lastIndexOf('_')));
			}
			if ( bundle == null ){
				bundle = (LocalizedStrings)cache.get(bundleName);
			}
		}
		return bundle;
	}
	protected static String bundleKey(String bundleName,String locale){
		return locale!=null && locale.length()>0 ? bundleName + "_" + locale : bundleName;
	}
}
