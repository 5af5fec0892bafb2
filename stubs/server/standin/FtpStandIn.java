// Stand-in for the BOM's FTP server ftp2.bom.gov.au, which can't be reached here: FTPDownload
// (GetWindForecast) logs in anonymously and reads files from it with commons-net. Apache
// FtpServer serves the data folder's ftp2.bom.gov.au/ as the FTP root, read only, on 127.0.0.1:21.
package standin;

import java.nio.file.Path;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

final class FtpStandIn {
    static final String HOST = "ftp2.bom.gov.au";

    private FtpStandIn() {
    }

    static FtpServer start(DataFolder data, int port) throws FtpException {
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        BaseUser anonymous = new BaseUser();
        anonymous.setName("anonymous");
        anonymous.setHomeDirectory(data.root.resolve(HOST).toString());
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(anonymous);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }
}
