/*
 * Produces one SOAP request string for a UPnP control call. build writes the fixed envelope and
 * Body, then opens the action element with the escaped service type as its namespace. It writes
 * each argument through appendArgument and closes the element. Argument values and the service
 * type pass through escape, while the action name and argument names are written as given.
 */
package app.core.media.cast.soap;

import java.util.Map;

/**
 * Builds the SOAP 1.1 envelope of a UPnP action: the action element in its service's namespace,
 * with one child per argument, InstanceID first. Argument values are XML-escaped.
 */
public class SoapBodyBuilder {

    private static final String INSTANCE_ID = "InstanceID";

    public String build(String action, String serviceType, Map<String, String> args) {
        StringBuilder body = new StringBuilder();
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"")
                .append(" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>")
                .append("<u:").append(action).append(" xmlns:u=\"").append(escape(serviceType)).append("\">");
        // A null map gives an action element with no children.
        if (args != null) {
            // InstanceID is written here and then skipped in the loop, so it appears once and
            // first whatever the map's iteration order; the other arguments follow in the map's
            // order.
            if (args.containsKey(INSTANCE_ID)) {
                appendArgument(body, INSTANCE_ID, args.get(INSTANCE_ID));
            }
            for (Map.Entry<String, String> arg : args.entrySet()) {
                if (!INSTANCE_ID.equals(arg.getKey())) {
                    appendArgument(body, arg.getKey(), arg.getValue());
                }
            }
        }
        return body.append("</u:").append(action).append("></s:Body></s:Envelope>").toString();
    }

    private static void appendArgument(StringBuilder body, String name, String value) {
        body.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
    }

    private static String escape(String value) {
        // A null value becomes an empty element, e.g. <Speed></Speed>.
        if (value == null) {
            return "";
        }
        // The ampersand is replaced first; otherwise the & of the entities added for the other
        // characters would be escaped again, turning "<" into &amp;lt;.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
