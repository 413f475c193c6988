/*
 * Parses a URL for one fixed protocol and exposes its host, port and path. The constructor matches
 * once: a loose first pattern picks the IP or hostname host form, then an anchored pattern for the
 * protocol's lowercase scheme is matched. The resulting matcher, or null on failure, serves every
 * getter. FTP patterns also allow user:password@ credentials, which shift the host, port and path
 * group numbers by two.
 */
package de.welberen.draco.common.validator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlValidator {

    public enum Protocol {
        HTTP, RTSP, FTP
    }
    
    private static final String IP_FORMAT
             = "((?:[0-9]{1,3}\\.){3}[0-9]{1,3})";
    /**
     * Dot-separated labels of letters, digits, hyphens and underscores that end in a letter or
     * digit; only the first label must start with a letter.
     */
    private static final String DEVICE_FORMAT
             = "((?:[a-zA-Z](?:[a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])?)(?:\\.[a-zA-Z0-9](?:[a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])?)*)";
    private static final String IP_FORMAT_SEQUENCE
             = "[^:/]*://(?:\\S+:\\S+@)?" + IP_FORMAT + "(?:[:/].*)?";

    private Matcher matcher;
    private final Protocol protocol;

    public UrlValidator(String url, Protocol protocol) {
        this.protocol = protocol;
        // A dotted run of four one-to-three-digit numbers in the host position selects the IP host
        // form. Otherwise the hostname form is used.
        String pattern = IP_FORMAT_SEQUENCE;
        Pattern p = Pattern.compile(pattern);

        if (url != null && !url.isEmpty()) {
            matcher = p.matcher(url);
            if (matcher.matches()) {
                if (protocol == Protocol.FTP) {
                    pattern =
                                 "^(?:" + protocol.name().toLowerCase() + ":\\/\\/)(?:(\\S+)\\:(\\S+)\\@)?"
                                 + IP_FORMAT +
                                 "(?:\\:(\\d+))?(\\/(?:\\S+)?)?$";
                } else {
                    pattern = "^(?:" + protocol.name().toLowerCase() + ":\\/\\/)"
                                 + IP_FORMAT +
                                 "(?:\\:(\\d+))?(\\/(?:\\S+)?)?$";
                }
            } else {
                if (protocol == Protocol.FTP) {
                     pattern = "^(?:" + protocol.name().toLowerCase() + ":\\/\\/)(?:(\\S+)\\:(\\S+)\\@)?"
                          + DEVICE_FORMAT +
                          "(?:\\:(\\d+))?(\\/(?:\\S+)?)?$";

                } else {
                    pattern = "^(?:" + protocol.name().toLowerCase() + ":\\/\\/)"
                             + DEVICE_FORMAT +
                             "(?:\\:(\\d+))?(\\/(?:\\S+)?)?$";
                }
            }
            p = Pattern.compile(pattern);
            matcher = p.matcher(url);
            // A url that does not match, or a null or empty one, leaves matcher null: getters
            // return null or -1 and isValid returns false.
            if (!matcher.matches()) {
                matcher = null;
            }
        }
    }

    public String getHostname() {
        if (protocol == Protocol.FTP) {
            return matcher != null ? matcher.group(3) : null;
        } else {
            return matcher != null ? matcher.group(1) : null;
        }
    }

    public int getPort() {
        String port;
        if (matcher != null) {
            if (protocol == Protocol.FTP) {
                port = matcher.group(4);
                // A missing port gives -1; a digit run beyond int range makes parseInt throw
                // NumberFormatException.
                return null == port ? -1 : Integer.parseInt(port);
            } else {
                port = matcher.group(2);
                return null == port ? -1 : Integer.parseInt(port);
            }
        }
        return -1;
    }

    public String getPath() {
        String s;
        if (protocol == Protocol.FTP) {
            s = matcher != null ? matcher.group(5) : null;
        } else {
            s = matcher != null ? matcher.group(3) : null;
        }
        // A matched path group always begins with a slash, which is removed: /dir gives dir, and a
        // lone / gives an empty string.
        if (s != null && s.length() > 0 && s.startsWith("/")) {
            s = s.substring(1);
        }
        return s;
    }
    
    public boolean isValid() {
        // A non-null matcher has already matched in the constructor, so this is true exactly when
        // it is non-null.
        return matcher != null ? matcher.matches() : false;
    }    
}
