/*
 * Runs an Apache FtpServer for upload tests. keytool makes a self-signed RSA key, the listener
 * serves TLS with it on a port the system picks, and one user with write permission gets a
 * temporary home. After start, the address and bound port go into the app's preferences. Tests
 * then read uploaded files from home and call close to stop the server.
 */
package com.solratra.multimobil;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Test helper: an explicit-FTPS server on 127.0.0.1 at a free port, with the app's user and a
 * temporary home, and a self-signed key made by keytool. Points the app at itself.
 */
final class FtpsServer implements AutoCloseable {

    final File home;
    private final FtpServer server;

    FtpsServer() throws Exception {
        home = Files.createTempDirectory("ftps").toFile();
        // The keystore sits beside the home directory, not in it, so it never shows among the
        // uploaded files.
        File keystore = new File(home.getParentFile(), home.getName() + ".p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "ftps", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "1",
                "-keystore", keystore.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        // A failing keytool ends the test here, with its exit code, rather than later in the SSL
        // setup.
        assertEquals(0, keytool.waitFor());

        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystorePassword("secret");
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port; the real one is read after start.
        listener.setPort(0);
        listener.setSslConfiguration(ssl.createSslConfiguration());
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("FTP_USER");
        user.setPassword("FTP_PASSWORD");
        user.setHomeDirectory(home.getPath());
        // WritePermission lets the app's user store files in home.
        user.setAuthorities(List.of(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        // commit writes synchronously, so the app sees this server before the test goes on.
        Trip.prefs().edit().putString("FtpServer", "127.0.0.1")
                .putInt("FtpPort", factory.getListener("default").getPort()).commit();
    }

    @Override
    public void close() {
        server.stop();
    }
}
