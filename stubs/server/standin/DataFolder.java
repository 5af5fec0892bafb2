// Stand-in for the outside servers' files (QLD feeds, hotspots, MetEye, winds, radar, Twitter,
// other states' feeds): a request for http(s)://HOST/PATH?QUERY answers the file DATA/HOST/PATH of
// the data folder, chosen by the query as README "Stand-in servers" describes.
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;

final class DataFolder {
    final Path root;

    DataFolder(Path root) {
        this.root = root.toAbsolutePath().normalize();
    }

    /**
     * The file for HOST/PATH?QUERY: first "PATH?QUERY" (the query as sent, escapes kept), then the
     * same with its last "&parameter" cut off, one at a time, down to PATH alone; a PATH naming a
     * folder answers its index.html. Null when none is a file in the data folder.
     */
    Path find(String host, String path, String query) {
        Path base = root.resolve(host + "/" + path);
        for (String q = query; q != null; q = q.contains("&") ? q.substring(0, q.lastIndexOf('&')) : null) {
            Path file = file(base.resolveSibling(base.getFileName() + "?" + q));
            if (file != null) return file;
        }
        Path file = file(base);
        return file != null ? file : file(base.resolve("index.html"));
    }

    private Path file(Path path) {
        path = path.normalize();
        return path.startsWith(root) && Files.isRegularFile(path) ? path : null;
    }

    /** The file for a request, with a content type by its extension or its first bytes; else 404. */
    Answer answer(String host, String path, String query) throws IOException {
        Path file = find(host, path, query);
        if (file == null) return Answer.NOT_FOUND;
        byte[] body = Files.readAllBytes(file);
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString().replaceAll("\\?.*", ""));
        if (type == null) type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(body));
        if (type == null) type = new String(body, 0, Math.min(body.length, 64)).trim().matches("(?s)[\\[{].*") ? "application/json" : "text/plain";
        return new Answer(200, type, body);
    }
}
