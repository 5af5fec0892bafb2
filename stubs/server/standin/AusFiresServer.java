// Stand-in for AusFiresServer (FireGlobalData.AusFiresServer, https://firesserver.example/AUSFiresServer),
// the maker's server that can't be reached here. It does that server's work as its callers use it:
// updatewatchzone (UpdateZoneData) stores or deletes a device's zone, getwatchzones (GetZoneData)
// answers the stored zones in the XML WatchZoneParser reads, getfirehistory (GetFireHistoryData)
// answers a fire's history from the data folder.
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class AusFiresServer {
    static final String HOST = "firesserver.example";
    static final String PATH = "/AUSFiresServer/";

    /** XML element of a zone, and the updatewatchzone parameter it is stored under. */
    private static final String[][] ELEMENTS = {{"identifier", "identifier"}, {"androidDeviceId", "androidDevice"},
            {"name", "name"}, {"latitude", "lat"}, {"longitude", "long"}, {"distance", "distance"},
            {"nonStructureFire", "nonStructure"}, {"structureFire", "structure"}, {"otherFire", "otherIncident"},
            {"plannedBurns", "plannedBurns"}};

    private final DataFolder data;
    private final Map<String, Map<String, Map<String, String>>> zones = new ConcurrentHashMap<>();

    AusFiresServer(DataFolder data) {
        this.data = data;
    }

    /** The zones stored for a device and state: identifier to updatewatchzone's parameters, live. */
    Map<String, Map<String, String>> zones(String androidDevice, String state) {
        return zones.computeIfAbsent(androidDevice + "\n" + state,
                key -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    Answer answer(String path, String rawQuery) throws Exception {
        Map<String, String> query = parameters(rawQuery);
        Map<String, Map<String, String>> stored = zones(query.get("androidDevice"), query.get("state"));
        switch (path.substring(PATH.length())) {
            case "getwatchzones":
                return xml(stored);
            case "updatewatchzone":
                if ("SAVE".equals(query.get("action"))) stored.put(query.get("identifier"), query);
                else if ("DELETE".equals(query.get("action"))) stored.remove(query.get("identifier"));
                else return Answer.text(400, "action must be SAVE or DELETE\n");
                return xml(stored);
            case "getfirehistory":
                return data.answer(HOST, PATH + "getfirehistory/" + query.get("identifier") + ".json", null);
            default:
                return Answer.NOT_FOUND;
        }
    }

    private static Map<String, String> parameters(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** The zones as a root element holding one <zone> each. */
    private static Answer xml(Map<String, Map<String, String>> stored) {
        List<Map<String, String>> list;
        synchronized (stored) {
            list = new ArrayList<>(stored.values());
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<zones>\n");
        for (Map<String, String> zone : list) {
            xml.append("  <zone>");
            for (String[] element : ELEMENTS) {
                String value = zone.get(element[1]);
                if (value != null) xml.append('<').append(element[0]).append('>')
                        .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                        .append("</").append(element[0]).append('>');
            }
            xml.append("</zone>\n");
        }
        return new Answer(200, "text/xml", xml.append("</zones>\n").toString().getBytes(StandardCharsets.UTF_8));
    }
}
