/*
 * Parses a URL for one protocol into host, port and path. The constructor picks one of four
 * anchored regular expressions and keeps the resulting matcher, and the getters read capture
 * groups from it. A loose first pattern decides whether the host is a dotted-quad IP, which
 * selects IP_FORMAT over DEVICE_FORMAT. FTP patterns add an optional user:password@ part, which
 * moves host, port and path from groups 1–3 to groups 3–5. A null matcher means the URL was null,
 * empty or did not match, and every getter then returns null or -1.
 */
package de.welberen.draco.common.validator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlValidator {

    public enum Protocol {
        HTTP, RTSP, FTP
    };

    private static final String IP_FORMAT
            = "((?:[0-9]{1,3}\\.){3}[0-9]{1,3})";

    private static final String DEVICE_FORMAT
            = "((?:[a-zA-Z](?:[a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])?)(?:\\.[a-zA-Z0-9](?:[a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])?)*)";

    private static final String IP_FORMAT_SEQUENCE
            = "[^:/]*://(?:\\S+:\\S+@)?((?:[0-9]{1,3}\\.){3}[0-9]{1,3})(?:[:/].*)?";

    private Matcher matcher;
    private final Protocol protocol;

    public UrlValidator(String url, Protocol protocol) {
        this.protocol = protocol;
        Pattern p = Pattern.compile(IP_FORMAT_SEQUENCE);
        if (url != null && !url.isEmpty()) {
            matcher = p.matcher(url);
            if (matcher.matches()) {
                if (protocol == Protocol.FTP) {
                    p = Pattern.compile("^(?:" + protocol.name().toLowerCase()
                        + ":\\/\\/)(?:(\\S+)\\:(\\S+)\\@)?" + IP_FORMAT + "(?:\\:(\\d+))?(\\/(?:\\S+)?)?$");
                } else {
                    p = Pattern.compile("^(?:" + protocol.name().toLowerCase()
                            + ":\\/\\/)" + IP_FORMAT + "(?:\\:(\\d+))?(\\/(?:\\S+)?)?$");
                }
            } else {
                // For non-IP hosts the first label must start with a letter, so '1abc' as a host
                // fails.
                if (protocol == Protocol.FTP) {
                    p = Pattern.compile("^(?:" + protocol.name().toLowerCase()
                            + ":\\/\\/)(?:(\\S+)\\:(\\S+)\\@)?" + DEVICE_FORMAT + "(?:\\:(\\d+))?(\\/(?:\\S+)?)?$");
                } else {
                    p = Pattern.compile("^(?:" + protocol.name().toLowerCase()
                            + ":\\/\\/)" + DEVICE_FORMAT + "(?:\\:(\\d+))?(\\/(?:\\S+)?)?$");
                }
            }
            matcher = p.matcher(url);
            if (!matcher.matches()) {
                matcher = null;
            }
        }
    }

    public String getHostname() {
        if (protocol == Protocol.FTP) {
            // In the FTP pattern, groups 1 and 2 hold user and password.
            return matcher != null ? matcher.group(3) : null;
        } else {
            return matcher != null ? matcher.group(1) : null;
        }
    }

    public int getPort() {
        if (matcher != null) {
            if (protocol == Protocol.FTP) {
                String port = matcher.group(4);
                if (port == null) {
                    return -1;
                }
                // The group is only digits, but a run too long for an int makes parseInt throw
                // NumberFormatException.
                return Integer.parseInt(port);
            } else {
                String port = matcher.group(2);
                if (port == null) {
                    return -1;
                }
                return Integer.parseInt(port);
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
        if (s != null && s.length() > 0 && s.startsWith("/")) {
            s = s.substring(1);
        }
        return s;
    }

    public boolean isValid() {
        // Re-runs the full match on the kept matcher, which the constructor only keeps after a
        // successful match.
        return matcher != null ? matcher.matches() : false;
    }

}
