package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Stand-in for the OpenVPN library's config parser. It reads only what the stand-in service
 * needs: the first "remote host [port]" line and the "port" option. Comments
 * (# and ;) and inline blocks such as &lt;ca&gt;...&lt;/ca&gt; are skipped.
 */
public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    private String remoteHost;
    private Integer remotePort;
    private int port = 1194;

    public ConfigParser() {
    }

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader in = new BufferedReader(reader);
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("<") && !line.startsWith("</")) {
                int end = line.indexOf('>');
                skipBlock(in, line.substring(1, end > 0 ? end : line.length()));
                continue;
            }
            // Splits on whitespace only, so quotes and backslashes stay inside the words, unlike
            // the library's parser, which follows OpenVPN's quoting rules.
            String[] args = line.split("\\s+");
            if (args[0].equals("remote") && args.length > 1 && remoteHost == null) {
                remoteHost = args[1];
                if (args.length > 2) {
                    remotePort = parsePort(args[2]);
                }
            } else if (args[0].equals("port") && args.length > 1) {
                port = parsePort(args[1]);
            }
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        if (remoteHost == null) {
            throw new ConfigParseError("No remote in config");
        }
        VpnProfile profile = new VpnProfile();
        profile.remoteHost = remoteHost;
        profile.remotePort = remotePort != null ? remotePort : port;
        return profile;
    }

    private static void skipBlock(BufferedReader in, String tag) throws IOException, ConfigParseError {
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().equals("</" + tag + ">")) {
                return;
            }
        }
        throw new ConfigParseError("Unterminated inline block <" + tag + ">");
    }

    private static int parsePort(String value) throws ConfigParseError {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ConfigParseError("Bad port: " + value);
        }
    }
}
