package com.brilalix.web;

import android.content.Context;
import android.webkit.WebView;

public class BrilalixJavascriptInterface
{
	private Context context = null;
	private WebView webView = null;
	
	
	public BrilalixJavascriptInterface(Context ctx, WebView view)
	{
		context = ctx;
		webView = view;
	}
	
	/**
	 * Pass the login key to the page's login() function
	 */
	public void login(String token)
	{
		// The value goes inside a single-quoted literal in a javascript: URL, so it must be
		// escaped first. For example, it's becomes it\'s.
		String js = String.format("javascript:login('%s');", escapeJs(token));
		webView.loadUrl(js);
	}
	
	/**
	 * Force to set the locale
	 */
	public void setLocale(String locale)
	{
		String js = String.format("javascript:setLocale('%s');", escapeJs(locale));
		webView.loadUrl(js);
	}
	
	/**
	 * Set app version
	 */
	public void setAppVersion(int code, String name)
	{
		// The code is an int formatted with %d, so it needs no escaping. The page receives it as a
		// string.
		String js = String.format("javascript:setAppVersion('%d', '%s');", code, escapeJs(name));
		webView.loadUrl(js);
	}
	
	/**
	 * Escape a value for use inside a single-quoted JavaScript string literal.
	 */
	private static String escapeJs(String value)
	{
		if (value == null)
		{
			return null;
		}
		// Backslashes are doubled first. If this ran after the quote step, \' would become \\' and
		// end the literal early.
		return value.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\n", "\\n")
				.replace("\r", "\\r");
	}
}
