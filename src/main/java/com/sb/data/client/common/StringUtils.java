/*
 * Null-tolerant string helpers plus regex passes that clean rich text. replaceNonStandardHTML
 * chains them in this order: removeWordHTML, a marking pass that protects whitelisted formatting
 * tags, removeHTMLTags, replaceUnwantedHTML, collapsing of non-breaking spaces, unmarking, then
 * removeEventHandlers. The other helpers filter words, capitalize, truncate, count lines and build
 * query strings.
 */
package com.sb.data.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class StringUtils implements Serializable, IsSerializable {

    private static final String EMPTY = "";
    private static final String allowedTags = "[Pp]|[OoUu][Ll]|[Ll][Ii]|[Uu]|[Ii]|" +
            "[Ee][Mm]|[Bb][Rr]|[Bb]|[Ss][Uu][Pp]|" +
            "[Ss][Uu][Bb]|[Ff][Oo][Nn][Tt]|" +
            "[Ss][Pp][Aa][Nn]|" +
            "[Ss][Tt][Rr][Oo][Nn][Gg]|" +
            "[Dd][Ii][Vv]|" +
            "[Bb][Ll][Oo][Cc][Kk][Qq][Uu][Oo][Tt][Ee]";

    private static final long serialVersionUID = 1L;
    //basic list
    private static String[] BANNED_WORDS = { "crap", "shit", "ass", "fuck", "dick", "cunt", "bitch", "whore",
            "fag", "homo", "slut", "penis", "vagina", "douche", "blows", "retard", "suck", "mother", "pussy",
            "cock", "knetwit", "coursehero", "koofers" };

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
    
    public static String stripToEmpty(String str) {
        return str == null ? EMPTY : str.trim();
    }
    
    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }
    
    public static boolean equalsIgnoreCase(String str1, String str2) {
    	if(str1 == null) {
    		if(str2 == null)
    			return true;
    	}
    	else
    		if(str2 != null)
    			return str1.toLowerCase().equals(str2.toLowerCase());

    	return false;
    }
    
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
    
    /**
     * Trims first, then cuts to length characters and adds three dots, so the result can be
     * length+3 long. Example: ("  hello world ", 5) gives "hello...". Null gives "", and a
     * negative length throws from substring.
     */
    public static String truncate(String string, int length) {
        String newStr = StringUtils.stripToEmpty(string);
        if(newStr.length() > length) {
            newStr = newStr.substring(0, length) + "...";
        }
        return newStr;
    }
    
    public static int size(String str) {
        return str == null ? 0 : str.length();
    }
    
    /**
     * Splits on single spaces. Any word whose lowercase form starts with a listed entry is
     * replaced by a filler chosen by its index modulo 5. Example: "my mothers day" makes word 1
     * "pennies", giving "my pennies day ". Every word gets a trailing space, double spaces leave
     * empty words in place, and a null s throws NullPointerException.
     */
    public static String cleanup(String s)
    {
    	// replace each word starting with a banned word by a harmless one
    	String ret = "";
    	String[] p = s.split(" ");
    	
    	for (int i = 0; i < p.length; i++)
    	{
    		for (int j = 0; j < BANNED_WORDS.length; j++)
    		{
    			if (p[i].toLowerCase().startsWith(BANNED_WORDS[j]))
				{
					switch (i%5)
					{
					case 0:
						p[i] = "bling";
						break;
					case 1:
						p[i] = "pennies";
						break;
					case 2:
						p[i] = "rose";
						break;
					case 3:
						p[i] = "keys";
						break;
					case 4:
						p[i] = "radiator";
						break;
					}
				}
    		}
    		
    		ret +=p[i] + " ";
    	}
    	
    	return ret;
    }
    
    public static String camelCase(String s)
    {
    	return camelCase(s,false);
    }
    
    public static String titleCase(String s)
    {
    	return camelCase(s,true);
    }

    /**
     * Empty pieces from repeated spaces are skipped, so runs of spaces collapse and the final trim
     * drops the trailing one. In title mode the first word is always capitalized and later
     * isNonCap words stay lowercase. Example: "the lord OF the rings" becomes "The Lord of the
     * Rings".
     */
    public static String camelCase(String s, boolean title)
    {
    	String ret = "";
    	if (s == null || s.length() == 0)
    		return ret;

    	String[] split = s.split(" ");
    	
    	for (int i = 0; i < split.length; i++)
    	{
    		if (split[i].length() > 0 && !title)
    			ret += split[i].substring(0, 1).toUpperCase() + split[i].substring(1).toLowerCase() + " ";
    		else if (split[i].length() > 0 && title)
    		{
    			if (i > 0 && isNonCap(split[i]))
    				ret += split[i].toLowerCase() + " ";
    			else
    				ret += split[i].substring(0, 1).toUpperCase() + split[i].substring(1).toLowerCase() + " ";
    		}
    	
    	}
    	return ret.trim();
    }
    
    public static boolean isNonCap(String s)
    {
    	return s.equalsIgnoreCase("a") || s.equalsIgnoreCase("an") || s.equalsIgnoreCase("the") || s.equalsIgnoreCase("for")
    		|| s.equalsIgnoreCase("and") || s.equalsIgnoreCase("nor") || s.equalsIgnoreCase("but") || s.equalsIgnoreCase("or") || s.equalsIgnoreCase("yet") || s.equalsIgnoreCase("so")
    		|| s.equalsIgnoreCase("by") || s.equalsIgnoreCase("at") || s.equalsIgnoreCase("for") || s.equalsIgnoreCase("of") || s.equalsIgnoreCase("on") || s.equalsIgnoreCase("to") || s.equalsIgnoreCase("with");
    	
    }
    
	/**
	 * "&sb:" in the input is first escaped to "&amp;sb:" so it cannot be mistaken for the
	 * temporary &sb:lt; and &sb:gt; markers. The marking pass keeps only a whitelisted tag's
	 * slash, name and color attribute, so <font class='this' color='orange' size='3'> becomes
	 * &sb:lt;font color='orange'&sb:gt;. removeHTMLTags then drops every other tag, and the last
	 * pattern turns the markers back into tags.
	 */
	public static String replaceNonStandardHTML(String text) 
	{
		if(isEmpty(text))
			return text;
		
		// mark allowed tags (dropping color attributes), strip everything else, then restore the marked tags
		String modifiedText = replaceUnwantedHTML(removeHTMLTags(removeWordHTML(text).replaceAll("&sb:", "&amp;sb:")
															.replaceAll("<(/?)([Pp]|[OoUu][Ll]|[Ll][Ii]|[Uu]|[Ii]|"+
																			"[Ee][Mm]|[Bb][Rr]|[Bb]|[Ss][Uu][Pp]|"+
																			"[Ss][Uu][Bb]|[Ff][Oo][Nn][Tt]|"+
																			"[Ss][Pp][Aa][Nn]|"+
																			"[Ss][Tt][Rr][Oo][Nn][Gg]|"+
																			"[Dd][Ii][Vv]|"+
																			"[Bb][Ll][Oo][Cc][Kk][Qq][Uu][Oo][Tt][Ee])\\b([^>]*?(?= color=))?( color=[^ >]*)?([^>]*?)>","\\&sb:lt\\;$1$2$4\\&sb:gt\\;")))
															.replaceAll("&nbsp;&nbsp;", "&nbsp; ")
															.replaceAll("&nbsp;([^ ])", " $1") //use a rule of N-1 where N is the number of &nbsp's sequential
															.replaceAll("\\&sb:lt\\;(/?)([Pp]|[OoUu][Ll]|[Ll][Ii]|[Uu]|[Ii]|"+
																		"[Ee][Mm]|[Bb][Rr]|[Bb]|[Ss][Uu][Pp]|"+
																		"[Ss][Uu][Bb]|[Ff][Oo][Nn][Tt]|"+
																		"[Ss][Pp][Aa][Nn]|"+
																		"[Ss][Tt][Rr][Oo][Nn][Gg]|"+
																		"[Dd][Ii][Vv]|"+
																		"[Bb][Ll][Oo][Cc][Kk][Qq][Uu][Oo][Tt][Ee])(.*?)\\&sb:gt\\;", "\\<$1$2$3\\>");
		// The nbsp passes before unmarking work like this: each pair becomes "&nbsp; ", and an
		// &nbsp; before a non-space becomes a space. So "&nbsp;&nbsp;&nbsp;a" ends as "&nbsp;  a".
		// Event handlers are stripped last, over the restored tags.
		return removeEventHandlers(modifiedText);
	}

	/**
	 * Removes on-prefixed attributes inside tags and keeps the delimiter before them. Each match
	 * consumes its tag from '<' onward, so one pass removes only the first such attribute per tag.
	 * The loop therefore repeats until nothing changes; <b onclick=a onload=b> needs two changing
	 * passes.
	 */
	private static String removeEventHandlers(String html)
	{
		String previous;
		do {
			previous = html;
			html = html.replaceAll("(<[^>]*?[\\s/\"'])[Oo][Nn]\\w+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]*)", "$1");
		} while (!html.equals(previous));
		return html;
	}
	
	public static void main(String[] args)
	{
		String x = "<font class='this' color='orange' size='3'>baz</font><fOnT color=\"black\" size=\"3\">bart</font><font color='red'>elvis</font><font style='foo' color='green' >nuts</font><span style='blah0'>Mary<br> had a little<br /> lamb</span><img src='http://www.sample-site.example/pic.jpg'/><img src='http://www.sample-site.example/pic.jpg' ></img>This&nbsp;is&nbsp;a&nbsp;neat&nbsp;<br/>&nbsp;sentence &nbsp;&#32;&nbsp;&nbsp;&#32;&#32;&nbsp;&nbsp;with a&nbsp;lot &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;of   spaces&nbsp;.How about &#07;&#08;&#09;&#10;&#11;&#12;&#13;&#14; weird html chars<ol><li style='green'>hello&#10;list item</li></ol>";
		System.out.println(x + "\n\n\n");
		System.out.println(replaceNonStandardHTML(x));
		System.out.println(getLineCount(x));
		System.out.println(getLineCount("Hello world<br>How are you<p>I'm doing fine, and this should be 4 lines</p><p><br></p><p>a</p>"));
		
	}
	
	/**
	 * The three whitespace entities must become spaces before the broader pattern runs, or it
	 * would delete them too. Only two-digit forms match, so &#9; and &#032; pass through.
	 */
	private static String replaceUnwantedHTML(String modifiedText) 
	{
		return modifiedText.replaceAll("&#09;|&#10;|&#13;", " ") //two of the offenders
						.replaceAll("&#[0-2][0-9];", ""); // get rid of all the rest of the html escaped chars that appear to be useless (0-29)
	}

	/**
	 * Removes Office-namespaced elements, style blocks, meta/link tags and trailing xml/del/ins blocks,
	 * and replaces newlines with spaces.
	 */
	public static String removeWordHTML(String html){
		
		String htmlReplacedStr = html.replaceAll("<[ovmwxp]:\\w+[^>]*>[\\s\\S]*?</[ovmwxp]:\\w+[^>]*>", "");
	    htmlReplacedStr = htmlReplacedStr.replaceAll("<style[^>]*>[\\s\\S]*?</style[^>]*>", "");
	    htmlReplacedStr = htmlReplacedStr.replaceAll("<(meta|link)[^>]*?>", "");
	    // With no MULTILINE flag, $ anchors at the end of the whole input, so only a block that
	    // ends the text is removed.
	    htmlReplacedStr = htmlReplacedStr.replaceAll("<(xml|del|ins)[^>]*?>[\\s\\S]*?</(xml|del|ins)[^>]*?>$","");
	    htmlReplacedStr = htmlReplacedStr.replaceAll("\n"," ");

	    return htmlReplacedStr;
	}
	
	public static String removeHTMLTags(String html){
		if(html == null) return null;
		return html.replaceAll("<[^>]*>", "");
	}
	
	public static String removeHTMLTags(String html, boolean replaceNBSP){
		String ret;
		if(html == null) {
			ret = null;
		} else {
			ret = html.replaceAll("<[^>]*>", "");
			if(replaceNBSP) {
				ret = ret.replaceAll("&nbsp;", " ");
			}
		}
		return ret;
	}

	//-----------------------------------------------------------------------------
	public static final String getStringForLengthCalculation (String text)
	{
		if (isEmpty(text))
		{
			return "";
		}

		// Each entity, from '&' to the nearest ';', becomes one space and so counts as one
		// character: "a&amp;b" has length 3 afterwards.
		return removeHTMLTags(text) //this should get all the tags
			.replaceAll("&.+?;", " ");
	}
	//-----------------------------------------------------------------------------
	public static final int getLineCount(String text)
	{
		// Counts break tokens: split with limit -1 keeps trailing empty pieces, so pieces minus
		// one equals the number of tokens. Combined forms such as <p><br> come first and count
		// once. Example: "a<br>b<p>c" gives 3 pieces, so 2. A null text throws.
		int count = 0;
		String[] lines = text.toLowerCase()
						.split("<p><br>|<p><br/>|<p><br />|" +
								"<li><br>|<li><br/>|<li><br />|" +
								"<div><br>|<div><br/>|<div><br />|" +
								"<p>|<li>|<div>|" +
								"<br>|<br/>|<br />", -1);

		// the first element comes before the first break, so it is not counted
		if (lines != null)
		{
			count = lines.length - 1;
		}
		
		return count;
	}

	//-----------------------------------------------------------------------------
	public static native String removeHTML(String html) /*-{
		 var div = $wnd.document.createElement("div");
		 div.innerHTML = html;
		 if (div.textContent)
			 return div.textContent;
		 else
			 return div.innerText;
	 }-*/;
	 
	//-----------------------------------------------------------------------------
	
	// replaces &nbsp; entities with plain spaces
	public static String replaceNBSP(String html) 
	{
		return html.replaceAll("&nbsp;", " ");
	}
	
	
	/**
	 * Adds '&' when the url already has a '?' after its first character, otherwise '?'. Example:
	 * ("/a?x=1","k","v") gives "/a?x=1&k=v".
	 */
	public static String appendQueryString(String url, String key, String value) {
		StringBuilder buf = new StringBuilder(url);
		if(buf.indexOf("?") > 0) {
			buf.append('&');
		} else {
			buf.append('?');
		}
		buf.append(key).append('=').append(value);
		return buf.toString();
	}
	
	/**
	 * Triple nbsp must become a tab before single ones become spaces. br variants must become
	 * newlines before '<' and '>' are escaped, or they would turn into &lt;br&gt; text. Only the
	 * four exact br spellings are converted.
	 */
	public static String replaceHTML(String text) {
		// Must be done in order
		return text.replaceAll("&nbsp;&nbsp;&nbsp;", "\t")
					.replaceAll("&nbsp;", " ")
					.replaceAll("<br />", "\n")
					.replaceAll("<BR>", "\n")
					.replaceAll("<br>", "\n")
					.replaceAll("<br/>", "\n")
					.replaceAll(">", "&gt;")
					.replaceAll("<", "&lt;");
	}
}
