package com.weldeto.namkwong;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The back-end replacement (stubs/backend) run as its own process on a free loopback port, with the
 * app's setting namkwong.server pointed at it. Its log is kept, so that a test can read the SMS codes
 * it "sends".
 */
public final class Backend implements AutoCloseable {

    private final Process process;
    private final List<String> log = new CopyOnWriteArrayList<>();
    public final String url;

    public Backend() throws Exception {
        this("stubs/backend/data");
    }

    /** The replacement serving another data folder (e.g. a test's own ads.txt). */
    public Backend(String dataDir) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/backend/BackendServer.java", "0", dataDir)
                .redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String found = null;
        for (String line; found == null && (line = reader.readLine()) != null; ) {
            Matcher m = Pattern.compile("listening on (\\S+)").matcher(line);
            if (m.find()) found = m.group(1);
        }
        if (found == null) throw new IllegalStateException("the back-end replacement did not start");
        url = found;
        Thread pump = new Thread(() -> reader.lines().forEach(log::add));
        pump.setDaemon(true);
        pump.start();
        System.setProperty("namkwong.server", url);
    }

    /** The last SMS code the server sent to this phone, waiting for it up to 10 s. */
    public String smsCode(String areaCode, String phone) throws Exception {
        return TestSupport.waitFor(() -> {
            String code = null;
            for (String line : log) {
                if (line.startsWith("SMS " + areaCode + " " + phone + " ")) code = line.substring(line.lastIndexOf(' ') + 1);
            }
            return code;
        });
    }

    public List<String> log() {
        return log;
    }

    @Override
    public void close() {
        System.clearProperty("namkwong.server");
        process.destroy();
    }
}
