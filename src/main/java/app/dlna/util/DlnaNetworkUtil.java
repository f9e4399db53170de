/*
 * Searches the network interfaces for one that is up, not loopback, and whose name starts with
 * "wlan", and returns it as soon as it has any non-IPv6 address. Every interface's display name is
 * logged along the way.
 */
package app.dlna.util;

import com.jalnelin.core.util.AppLog;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class DlnaNetworkUtil {

	public static NetworkInterface findWlanInterface() throws IOException {
		for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			AppLog.logInfo("VtnDlnaUtil",networkInterface.getDisplayName());
			if (!networkInterface.isLoopback() && networkInterface.isUp()) {
				if (networkInterface.getName().startsWith("wlan")) {
					for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
						if (inetAddress instanceof Inet6Address) {
							// IPv6 addresses are passed over, so only IPv4 and other non-IPv6
							// addresses can select the interface.
							continue;
						}
						if (!(inetAddress instanceof Inet6Address) || inetAddress.isReachable(3000)) {
							AppLog.logInfo("VtnDlnaUtil", "myip: " + String.format("ni: %s, ia: %s\n", networkInterface, inetAddress));
							return networkInterface;
						}
					}
				}
			}
		}
		// Null when no interface meets all of the conditions.
		return null;
	}
}
