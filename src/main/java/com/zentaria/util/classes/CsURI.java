package com.zentaria.util.classes;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

/**
 * A URI of a file or resource. Plain file paths are turned into file URIs.
 */
public class CsURI {
	// a scheme has at least two characters, so "C:" is a drive and no scheme
	private static final Pattern SCHEME = Pattern.compile("[a-zA-Z][a-zA-Z0-9+.-]+:.*", Pattern.DOTALL);

	private final URI uri;

	private CsURI(URI uri) { this.uri = uri; }

	/**
	 * Parses a URI or a file path; check isInvalid() for the outcome.
	 */
	public static CsURI create(String s) {
		try {
			return parse(s);
		} catch(IllegalArgumentException e) {
			return new CsURI(null);
		}
	}

	/**
	 * Parses a URI or a file path.
	 * @throws IllegalArgumentException if s is neither
	 */
	public static CsURI parse(String s) {
		try {
			if(s.isBlank())
				throw new URISyntaxException(s, "Blank text");
			if(SCHEME.matcher(s).matches())
				return new CsURI(new URI(s));
			String path = s.replace('\\', '/');
			if(!path.startsWith("/")) path = "/" + path;
			return new CsURI(new URI("file", null, path, null));
		} catch(URISyntaxException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public boolean isInvalid() { return uri == null; }

	public boolean isFileScheme() { return uri != null && "file".equalsIgnoreCase(uri.getScheme()); }

	/** @return true for a URI that names another host */
	public boolean isRemoteScheme() { return uri != null && !isFileScheme() && uri.getHost() != null; }

	@Override
	public String toString() { return uri == null ? "" : uri.toString(); }
}
