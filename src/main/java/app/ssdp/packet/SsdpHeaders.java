/*
 * Reads SSDP header values from packet text. The start line is skipped, names match without regard
 * to case, and the first match's value is returned trimmed; null means the header is absent.
 */
package app.ssdp.packet;

import java.net.DatagramPacket;
import java.util.Scanner;

public class SsdpHeaders {
    public static String header(String packet, String name) {
        Scanner s = new Scanner(packet);
        // Input with no lines at all makes nextLine throw NoSuchElementException.
        s.nextLine(); // skip first line.
        while (s.hasNextLine()) {
            String line = s.nextLine();
            // A line with no colon gives an index of -1, so substring throws and the catch skips
            // that line.
            int idx = line.indexOf(':');
            try {
                String lineName = line.substring(0, idx);
                if (name.equalsIgnoreCase(lineName.trim())) {
                    return line.substring(idx + 1).trim();
                }
            } catch (StringIndexOutOfBoundsException e) {
                // line without a colon
            }

        }
        return null;
    }

    public static String firstLine(String packet) {
        Scanner s = new Scanner(packet);
        return s.nextLine();
    }

    public static String header(DatagramPacket p, String name) {
        return SsdpHeaders.header(new String(p.getData()), name);
    }

    public static String firstLine(DatagramPacket p) {
        return SsdpHeaders.firstLine(new String(p.getData()));
    }
}
