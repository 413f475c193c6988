/*
 * Checks one URL against a chosen scheme in the constructor and keeps the resulting Matcher, from
 * which the getters read host, port and path, or null and -1 when the URL did not match. Matching
 * takes two passes: a loose pattern decides whether the host is a dotted quad, then a strict
 * anchored pattern for that host kind and scheme is applied. Only the FTP patterns accept user and
 * password, which shifts their group numbers by two.
 */
package de.welberen.draco.common.validator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlValidator {
    public enum Protocol {
        HTTP, RTSP, FTP
    }
    private final static String IP_FORMAT =   "((?:[0-9]{1,3}\\.){3}[0-9]{1,3})";
    private final static String DEVICE_FORMAT =   "((?:[a-zA-Z](?:[a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])?)(?:\\.[a-zA-Z0-9](?:[a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])?)*)";
    private final static String IP_FORMAT_SEQUENCE = "[^:/]*://(?:\\S+:\\S+@)?" + IP_FORMAT + "(?:[:/].*)?";
    /**
     * Null when the URL was null, empty or failed the second pass; every getter tests it first.
     */
    private Matcher matcher;
    
    private final Protocol protocol;
    
    public UrlValidator(final String url, final Protocol protocol) {
        this.protocol = protocol;

        Pattern p;
        // The first pass only asks whether a dotted-quad sequence stands in the host position.
        // That picks an IP host pattern over a name host pattern for the second pass.
        p = Pattern.compile(IP_FORMAT_SEQUENCE);

        if (url != null && !url.isEmpty()) {
            matcher = p.matcher(url);
            if (matcher.matches()) {
                if(protocol == Protocol.FTP ) {
                    p = Pattern.compile("^(?:" + protocol.name().toLowerCase() + ":\\/\\/)(?:(\\S+)\\:(\\S+)\\@)?" + IP_FORMAT + "(?:\\:(\\d+))?(\\/(?:\\S+)?)?$");
                }
                else {
                    p = Pattern.compile("^(?:" + protocol.name().toLowerCase() + ":\\/\\/)" + IP_FORMAT + "(?:\\:(\\d+))?(\\/(?:\\S+)?)?$");
                }
            }
            else {
                if(protocol == Protocol.FTP ) {
                    p = Pattern.compile("^(?:" + protocol.name().toLowerCase() + ":\\/\\/)(?:(\\S+)\\:(\\S+)\\@)?" + DEVICE_FORMAT + "(?:\\:(\\d+))?(\\/(?:\\S+)?)?$");
                }
                else {
                    p = Pattern.compile("^(?:" + protocol.name().toLowerCase() + ":\\/\\/)" + DEVICE_FORMAT + "(?:\\:(\\d+))?(\\/(?:\\S+)?)?$");
                }
            }
            matcher = p.matcher(url);
            if (!matcher.matches()) {
                matcher = null;
            }
        }
    }
    
    public String getHostname() {
        if(protocol == Protocol.FTP) {
            return matcher != null ? matcher.group(3) : null;
        }
        return matcher != null ? matcher.group(1) : null;
    }
    
    public int getPort() {
        if(matcher != null) {
            if(protocol == Protocol.FTP) {
                String port = matcher.group(4);
                if (port == null) {
                    return -1;
                }
                // The pattern guarantees digits only, but a run too long for an int makes
                // Integer.valueOf throw NumberFormatException.
                return Integer.valueOf(port);
            }
            String port = matcher.group(2);
            if (port == null) {
                return -1;
            }
            return Integer.valueOf(port);
        }
        return -1;
    }
    
    public String getPath() {
        String s;
        if(protocol == Protocol.FTP) {
            s = matcher != null ? matcher.group(5) : null;
        }
        else {
            s = matcher != null ? matcher.group(3) : null;
        }

        // The leading slash is dropped, so /video becomes video and a bare / becomes an empty
        // string.
        if(s != null && s.length() > 0 && s.startsWith("/")) {
            s = s.substring(1);
        }
        return s;
    }
    
    public boolean isValid() {
        // A kept matcher has already matched in full, so this second run returns true.
        return matcher != null ? matcher.matches() : false;
    }
    
}
