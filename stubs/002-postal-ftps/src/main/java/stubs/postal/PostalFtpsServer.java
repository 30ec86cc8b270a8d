/*
 * Stand-in (stubs/002-postal-ftps) for the postal provider's FTPS server, which can't be had here.
 * Apache MINA FtpServer on 127.0.0.1, explicit TLS (AUTH TLS, PROT P) with a self-signed key made
 * by the JDK's keytool, one account whose home is the given folder. When a job's command file is
 * renamed to simplify_post_<id>.cou (the provider's "go"), it checks what was uploaded and writes
 * the two reports that the report scanner reads, in retour_<CLIENT_ID>/:
 *   simplify_post_<id>_1.txt  TYPE_SUIVI=AC (taken in) or NAC with NAC_ERROR (refused), RFR, CLIENT_RFR
 *   simplify_post_<id>_2.txt  (taken in only) TYPE_SUIVI=OK, VALID=YES, DATE_OK=dd/MM/yyyy HH:mm
 * The job's files are then taken off the server, as the provider takes them in.
 * A job is refused when a file that the command file names is missing or has another size, when
 * the letter is not a PDF, or when the recipient's last address line (PID6) is empty.
 * Usage: PostalFtpsServer <home folder> <port> <login> <password>   (passive ports: port+1 and port+2;
 * start(port, passivePorts, ...) takes a range of its own, as stubs.web.PostHosts does for port 21)
 */
package stubs.postal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class PostalFtpsServer {

    private static final String KEY_PASSWORD = "postal-stand-in";

    private final File home;
    private FtpServer server;
    private int nextReference = 1;

    public PostalFtpsServer(File home) {
        this.home = home;
    }

    public static void main(String[] args) throws Exception {
        new PostalFtpsServer(new File(args[0])).start(Integer.parseInt(args[1]), args[2], args[3]);
        System.out.println("Postal FTPS stand-in on 127.0.0.1:" + args[1] + ", home " + args[0]);
    }

    public void start(int port, String login, String password) throws Exception {
        start(port, (port + 1) + "-" + (port + 2), login, password);
    }

    public void start(int port, String passivePorts, String login, String password) throws Exception {
        home.mkdirs();
        File keystore = new File(home.getParentFile(), "postal-stand-in.jks");
        if (!keystore.exists()) {
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").toString(),
                "-genkeypair", "-alias", "ftps", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=127.0.0.1", "-storetype", "JKS", "-keystore", keystore.toString(),
                "-storepass", KEY_PASSWORD, "-keypass", KEY_PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystorePassword(KEY_PASSWORD);

        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        data.setPassivePorts(passivePorts);

        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        listener.setSslConfiguration(ssl.createSslConfiguration());
        listener.setImplicitSsl(false);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName(login);
        user.setPassword(password);
        user.setHomeDirectory(home.getAbsolutePath());
        List<Authority> authorities = new ArrayList<Authority>();
        authorities.add(new WritePermission());
        user.setAuthorities(authorities);
        userManager.save(user);

        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(userManager);
        Map<String, Ftplet> ftplets = new HashMap<String, Ftplet>();
        ftplets.put("postal", new DefaultFtplet() {
            @Override
            public FtpletResult onRenameEnd(FtpSession session, FtpRequest request) throws FtpException, IOException {
                String name = new File(request.getArgument()).getName();
                if (name.startsWith("simplify_post_") && name.endsWith(".cou")) {
                    String cwd = session.getFileSystemView().getWorkingDirectory().getAbsolutePath();
                    File dir = new File(home, cwd.substring(1));
                    File commandFile = new File(dir, name);
                    if (commandFile.isFile()) {
                        takeJob(commandFile);
                    }
                }
                return super.onRenameEnd(session, request);
            }
        });
        factory.setFtplets(ftplets);
        server = factory.createServer();
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    private static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    /** Checks the job that the command file describes and writes its reports. */
    synchronized void takeJob(File commandFile) throws IOException {
        Properties command = load(commandFile);
        String job = commandFile.getName().substring(0, commandFile.getName().length() - ".cou".length());
        File dir = commandFile.getParentFile();
        String error = null;
        Properties pjs = new Properties();
        for (int i = 1; i <= 2 && error == null; i++) {
            String fileName = command.getProperty("FILE_NAME_" + i, "").trim();
            File file = new File(dir, fileName);
            if (fileName.isEmpty() || !file.isFile()) {
                error = "File " + i + " missing: " + fileName;
            } else if (!Long.toString(file.length()).equals(command.getProperty("FILE_SIZE_" + i, "").trim())) {
                error = "File " + fileName + " has " + file.length() + " bytes, the command file says "
                    + command.getProperty("FILE_SIZE_" + i);
            } else if (i == 1 && !new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF")) {
                error = "The letter " + fileName + " is not a PDF";
            } else if (i == 2) {
                pjs = load(file);
                if (pjs.getProperty("PID6", "").trim().isEmpty()) {
                    error = "No recipient address (PID6)";
                }
            }
        }
        String clientRfr = pjs.getProperty("CLIENT_RFR", job).trim();
        String reference = "PSI" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%05d", nextReference++);
        File reports = new File(home, "retour_" + command.getProperty("CLIENT_ID", "").trim());
        reports.mkdirs();

        Properties report1 = new Properties();
        report1.setProperty("TYPE_SUIVI", error == null ? "AC" : "NAC");
        report1.setProperty("RFR", reference);
        report1.setProperty("CLIENT_RFR", clientRfr);
        if (error != null) {
            report1.setProperty("NAC_ERROR", error);
        }
        store(report1, new File(reports, job + "_1.txt"));
        if (error == null) {
            Properties report2 = new Properties();
            report2.setProperty("TYPE_SUIVI", "OK");
            report2.setProperty("RFR", reference);
            report2.setProperty("CLIENT_RFR", clientRfr);
            report2.setProperty("VALID", "YES");
            report2.setProperty("DATE_OK", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
            store(report2, new File(reports, job + "_2.txt"));
        }
        // the provider takes the files in: the deposit folder is left empty for the next jobs
        new File(dir, command.getProperty("FILE_NAME_1", "").trim()).delete();
        new File(dir, command.getProperty("FILE_NAME_2", "").trim()).delete();
        commandFile.delete();
        System.out.println("Postal stand-in: " + job + (error == null ? " taken in as " + reference : " refused: " + error));
    }

    private static void store(Properties properties, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, "postal provider report");
        }
    }
}
