// Stand-in for the outside servers' TLS certificates: the app reads several hosts over HTTPS, and
// here one self-signed certificate names them all (the hostnames of stubs/hosts). It is made with
// keytool into a PKCS12 keystore that the server presents and the app's JVM takes as its trust
// store (-Djavax.net.ssl.trustStore, -Djavax.net.ssl.trustStorePassword in surefire's argLine).
package standin;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class ServerKeys {
    static final String PASSWORD = System.getProperty("javax.net.ssl.trustStorePassword", "standin");

    private ServerKeys() {
    }

    /** The keystore the client JVM trusts, or target/stubs/standin.p12 when none is set. */
    static Path keystore() {
        return Path.of(System.getProperty("javax.net.ssl.trustStore", "target/stubs/standin.p12"));
    }

    /** The hosts file the client JVM reads, or stubs/hosts when none is set. */
    static Path hostsFile() {
        return Path.of(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
    }

    /** Every hostname the hosts file maps (the names after the address on each line). */
    static List<String> hostnames(Path hosts) throws Exception {
        List<String> names = new ArrayList<>();
        for (String line : Files.readAllLines(hosts)) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < words.length; i++) names.add(words[i]);
        }
        return names;
    }

    /** Makes the keystore with keytool unless it exists and is newer than the hosts file. */
    static void ensure(Path keystore, Path hosts) throws Exception {
        if (Files.exists(keystore)
                && Files.getLastModifiedTime(keystore).compareTo(Files.getLastModifiedTime(hosts)) > 0) return;
        Files.createDirectories(keystore.toAbsolutePath().getParent());
        Files.deleteIfExists(keystore);
        String san = "SAN=dns:" + String.join(",dns:", hostnames(hosts));
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=standin", "-ext", san, "-storetype", "PKCS12",
                "-keystore", keystore.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .inheritIO().start();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed making " + keystore);
    }

    /** A server-side TLS context presenting the keystore's certificate. */
    static SSLContext serverContext(Path keystore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** Run by Maven before the tests: makes the keystore so it exists before any HTTPS call. */
    public static void main(String[] args) throws Exception {
        ensure(keystore(), hostsFile());
    }
}
