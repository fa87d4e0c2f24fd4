// Stands in for the online servers the app calls (api.fanburst.com, api.soundcloud.com,
// lyrics.kugou.com, www.azlyrics.com and the image hosts): HTTP on 127.0.0.1:80 and HTTPS on
// 127.0.0.1:443 with a certificate made at run time, answering from OnlineCatalog.
package com.pelnotra.online.offline.bestquality.standins;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** The online servers on 127.0.0.1 (the app's JVM maps their host names here with -Djdk.net.hosts.file=stubs/host/hosts). */
public class OnlineStandIn {

    private static final String STARTED = "online.standin.catalog";
    private static final long BIND_WAIT_MS = 180_000;

    private static OnlineCatalog catalog;

    /** Runs the servers until the process ends: java ... OnlineStandIn catalog/online.txt */
    public static void main(String[] args) throws Exception {
        serve(new File(args.length > 0 ? args[0] : "stubs/host/catalog/online.txt"));
        Thread.currentThread().join();
    }

    /**
     * Starts the servers once per JVM (later calls reuse them) and gives Robolectric's
     * ShadowMediaPlayer the duration of each stream URL the servers hand out. Call it before each test.
     */
    public static OnlineCatalog start(File catalogFile) throws Exception {
        OnlineCatalog tracks = serve(catalogFile);
        for (OnlineCatalog.Track t : tracks.tracks) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(t.streamUrl()),
                    new ShadowMediaPlayer.MediaInfo(t.seconds * 1000, 0));
        }
        return tracks;
    }

    private static synchronized OnlineCatalog serve(File catalogFile) throws Exception {
        if (catalog != null) {
            return catalog;
        }
        OnlineCatalog read = OnlineCatalog.read(catalogFile);
        // Another class loader of this JVM (another Robolectric sandbox) may hold the ports already.
        synchronized (System.class) {
            if (System.getProperty(STARTED) == null) {
                SSLContext tls = makeTls();
                ServerSocket http = bind(new ServerSocket(), 80);
                ServerSocket https = bind(tls.getServerSocketFactory().createServerSocket(), 443);
                ExecutorService workers = Executors.newCachedThreadPool(r -> daemon(r, "online-stand-in"));
                daemon(() -> accept(http, workers, read), "online-stand-in-http").start();
                daemon(() -> accept(https, workers, read), "online-stand-in-https").start();
                Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    close(http);
                    close(https);
                }));
                System.setProperty(STARTED, catalogFile.getAbsolutePath());
            }
        }
        catalog = read;
        return read;
    }

    /**
     * Makes a key pair and a self-signed certificate for the https hosts with keytool, and makes
     * this JVM's default SSL context and HttpsURLConnection trust it.
     */
    private static SSLContext makeTls() throws Exception {
        File dir = Files.createTempDirectory("online-stand-in").toFile();
        File store = new File(dir, "stand-in.p12");
        String password = Long.toHexString(new SecureRandom().nextLong()) + "pw";
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : OnlineCatalog.HTTPS_HOSTS) {
            san.append(san.length() == 4 ? "" : ",").append("dns:").append(host);
        }
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=online stand-in", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", password, "-keypass", password)
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password.toCharArray());
        }
        store.delete();
        dir.delete();
        Certificate certificate = keys.getCertificate("stand-in");

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("online-stand-in", certificate);
        // Under Robolectric the first provider is Conscrypt, whose EC parameters SunJSSE cannot
        // load; so the first provider's TLS is used, not a named one.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(keyManagers.getKeyManagers(), null, null);
        return server;
    }

    /** Binds to 127.0.0.1:port, waiting while another process (another test JVM) holds the port. */
    private static ServerSocket bind(ServerSocket socket, int port) throws Exception {
        socket.setReuseAddress(true);
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port);
        long end = System.currentTimeMillis() + BIND_WAIT_MS;
        while (true) {
            try {
                socket.bind(address, 50);
                return socket;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw new BindException("port " + port + " still taken after " + BIND_WAIT_MS / 1000 + " s");
                }
                Thread.sleep(1000);
            }
        }
    }

    private static void accept(ServerSocket server, ExecutorService workers, OnlineCatalog tracks) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                workers.execute(() -> answer(socket, tracks));
            } catch (IOException e) {
                // closed at shutdown, or a failed accept: keep serving while open
            }
        }
    }

    /**
     * Reads one request and writes its answer. The request line is split as method, target and
     * version at its first and last space, so the target may carry raw spaces and raw UTF-8.
     */
    private static void answer(Socket socket, OnlineCatalog tracks) {
        try (Socket s = socket) {
            s.setSoTimeout(20_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String request = line(in);
            String host = "";
            for (String header = line(in); header != null && !header.isEmpty(); header = line(in)) {
                if (header.toLowerCase(Locale.ROOT).startsWith("host:")) {
                    host = header.substring(5).trim().replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
                }
            }
            OnlineCatalog.Answer answer;
            int first = request == null ? -1 : request.indexOf(' ');
            int last = request == null ? -1 : request.lastIndexOf(' ');
            if (first <= 0 || last <= first) {
                answer = new OnlineCatalog.Answer(400, "text/plain", "Bad request");
            } else if (!request.substring(0, first).equals("GET")) {
                answer = new OnlineCatalog.Answer(405, "text/plain", "Method not allowed");
            } else {
                answer = tracks.answer(host, request.substring(first + 1, last));
            }
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + answer.status + " " + (answer.status == 200 ? "OK" : "Error") + "\r\n"
                    + "Content-Type: " + answer.type + "\r\n"
                    + "Content-Length: " + answer.body.length + "\r\n"
                    + "Cache-Control: no-cache\r\n"
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(answer.body);
            out.flush();
        } catch (IOException e) {
            // the client went away or the TLS handshake failed: nothing to answer
        }
    }

    /** One line of the request head, as UTF-8 without its CR LF; null at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            bytes.write(b);
        }
        if (b == -1 && bytes.size() == 0) {
            return null;
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8).replaceFirst("\r$", "");
    }

    private static Thread daemon(Runnable r, String name) {
        Thread thread = new Thread(r, name);
        thread.setDaemon(true);
        return thread;
    }

    private static void close(ServerSocket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
