// Stand-in servers' answer to one request (status, content type, body): shared by the data folder
// (the outside feeds) and AusFiresServer, which the app can't reach here (see StandInServer).
package standin;

import java.nio.charset.StandardCharsets;

record Answer(int status, String type, byte[] body) {
    static final Answer NOT_FOUND = text(404, "not found\n");

    static Answer text(int status, String text) {
        return new Answer(status, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }
}
