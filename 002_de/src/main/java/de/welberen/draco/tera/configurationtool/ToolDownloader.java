/*
 * Checks a build server for a newer development build of the tool and downloads it.
 * isNewVersionAvailable reads the server's XML build summary and compares its build number with
 * the one in the info bundle. downloadLastVersion asks the user, runs the inner DownloadPanel in a
 * dialog to fetch the jar, and on Windows or Linux then writes and launches a script that replaces
 * the running jar and restarts it before this process exits. The panel's downloaded flag is the
 * only state passed back from the background download to that flow.
 */
package de.welberen.draco.tera.configurationtool;

import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.dialog.FramelessDialog;
import de.welberen.draco.common.ui.panel.AbstractSimpleUpdatePanel;
import de.welberen.draco.common.ui.progress.ProgressBar;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.ComponentFactory;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;

public class ToolDownloader {

    private final static System.Logger LOG =
            System.getLogger(ToolDownloader.class.getName());
     
    private static final String TOOL_API_URL =
            "https://build.example:8543/job/TeraTool%20(DEVELOPMENT%20VERSION)/lastSuccessfulBuild/api/xml";
    
    /**
     * Script names are relative paths, so each script is written to and started from the current
     * working directory.
     */
    private static final String BATCHFILE_NAME = "update.bat";
    
    private static final String SHELLFILE_NAME = "update.sh";
    
    private static final String TERATOOL_FILENAME = "TeraTool.jar";
    
    /**
     * Temporary download target in the working directory on Windows and Linux; the generated
     * update script copies it over TERATOOL_FILENAME and deletes it.
     */
    private static final String TERATOOL_TMP_FILENAME = "TeraTool.tmp";

    /**
     * Lower-cased once at class load. It is null when the property is absent, in which case
     * isLinux and isWindows both return false and the file chooser path is taken.
     */
    private static final String OS_NAME = System.getProperty("os.name") != null ? System.getProperty("os.name").toLowerCase() :
            null;

    /**
     * Returns true only when the server answers, the info bundle marks this as a development build
     * and its build number is lower than the server's. Every failure, including a missing tag or
     * key, yields false.
     */
    public boolean isNewVersionAvailable() {
        try {
            // Installs a default TLS socket factory before connecting; a failure here is only
            // logged and the check goes on.
            try { doTrustCertificates(); } catch (Exception ex) { LOG.log(System.Logger.Level.WARNING, "", ex); }
            URL myurl = new URL(TOOL_API_URL);
            HttpsURLConnection con = (HttpsURLConnection)myurl.openConnection();
            con.setRequestMethod("GET");
            try (BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()))) {
                StringBuilder content = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    content.append(line).append(System.lineSeparator());
                }
                String xml = content.toString();
                
                String searchString = "<number>";
                int startIndex = xml.indexOf(searchString);
                if (startIndex < 0) {
                    return false;
                }
                
                // The number is the text between the first <number> tag and the next '<', so
                // ...<number>123</number>... gives "123".
                String subString = xml.substring(startIndex + searchString.length());
                int stopIndex = subString.indexOf('<');
                String latestBuildNr = subString.substring(0, stopIndex);
                
                ResourceBundle bundle = getInfoBundle();
                if (!bundle.containsKey("MainTitle")) {
                    return false;
                }
                String mainTitle = bundle.getString("MainTitle");
                // Only builds whose title contains "development" are compared, so any other build
                // never reports an update.
                if (!mainTitle.contains("development") || !bundle.containsKey("build.number")) {
                    return false;
                }
                // Example: current "99" against latest "100" is true by length alone, while "120"
                // against "119" has equal length and compares greater, so the result is false.
                // This relies on both strings being plain digits without leading zeros.
                String currentBuildNr = bundle.getString("build.number");
                
                // build numbers are compared as numbers: a shorter one is the smaller one
                return currentBuildNr.length() < latestBuildNr.length()
                        || (currentBuildNr.length() == latestBuildNr.length() && currentBuildNr.compareTo(latestBuildNr) < 0);
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
                return false;
            }
        } catch (MalformedURLException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
            return false;
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
            return false;
        }
    }
    
    /**
     * Creates a TLS context with the default key and trust managers (the null arguments). It sets
     * that context as the default factory for every later HttpsURLConnection in this JVM,
     * including the ones DownloadPanel opens.
     */
    private void doTrustCertificates() throws Exception {
        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (NoSuchAlgorithmException | KeyManagementException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }
    }
    
    /**
     * Runs in this order: confirm, pick the target file, download in a dialog, then on Windows or
     * Linux hand off to an update script and exit. On other systems the jar is saved where the
     * user chose and the application keeps running.
     */
    public void downloadLastVersion() {
        int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.ToolDownloader_downloadlastversion_message(), Bundle.ToolDownloader_downloadlastversion_title(), OptionPane.YES_NO_OPTION);
        if (state == OptionPane.OK_OPTION) {
            File selectedFile = null;
            // Windows and Linux always download to the fixed temp file, because the script later
            // swaps it in. Other systems ask for a target, and cancelling the chooser leaves
            // selectedFile null, which ends the method.
            if (isLinux() || isWindows()) {
                selectedFile = new File(TERATOOL_TMP_FILENAME);
            } else {
                JFileChooser fc = new JFileChooser();
                fc.setPreferredSize(new Dimension(600, 350));
                fc.setSelectedFile(new File(TERATOOL_FILENAME));
                int returnVal = fc.showSaveDialog(WindowManager.getInstance().getMainFrame());
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    selectedFile = fc.getSelectedFile();
                }
            }
            if (selectedFile != null) {
                DownloadPanel downloadPanel = new DownloadPanel(selectedFile);
                FramelessDialog dlg = FramelessDialog.create(ComponentFactory.createTitledSeparator(Bundle.ToolDownloader_download_title()), downloadPanel, BaseDialog.Option.CLOSE);

                // The download starts on a background thread before the dialog is shown, so
                // progress is already running when the dialog opens.
                downloadPanel.startDownload(dlg);
                
                dlg.setVisible(true);

                // Nothing further happens unless the background task has set downloaded by this
                // point, for example after a failed or still running download.
                if (!downloadPanel.downloaded) {
                    return;
                }

                if (isWindows()) {
                    // The script waits a second, switches to its own folder and copies the temp
                    // file over the jar. It then deletes the temp file, starts the new jar with
                    // javaw and finally deletes itself.
                    String command = "@ECHO OFF\n"
                            + "TIMEOUT 1\n"
                            + "pushd %~dp0\n"
                            + "copy /b/v/y "+TERATOOL_TMP_FILENAME+" "+TERATOOL_FILENAME+"\n"
                            + "del "+TERATOOL_TMP_FILENAME+"\n"
                            + "popd\n"
                            + "start javaw -jar %~dp0\\"+TERATOOL_FILENAME+"\n"
                            + "(goto) 2>nul & del \"%~f0\" & exit 0";
                    Path path = Paths.get(BATCHFILE_NAME);
                    try {
                        // Write and launch failures are only logged; the process still exits
                        // below.
                        Files.write(path, command.getBytes());
                    } catch (IOException ex) {
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    }
                    try {
                        Runtime.getRuntime().exec("cmd /c start \"\" "+BATCHFILE_NAME);
                    } catch (IOException ex) {
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    }
                    // Exits so the running jar is no longer in use when the script overwrites it
                    // after its one-second wait.
                    System.exit(0);
                } else if (isLinux()) {
                    // set -e stops the script at the first failing command, so if the copy fails
                    // the temp file is kept and the jar is not started.
                    String command = "set -e\n"
                            + "cp "+TERATOOL_TMP_FILENAME+" "+TERATOOL_FILENAME+"\n"
                            + "rm "+TERATOOL_TMP_FILENAME+"\n"
                            + "java -jar "+TERATOOL_FILENAME+" 2>/dev/null\n"
                            + "rm -- \"$0\"  2>/dev/null\n"
                            + "exit 0";
                    Path path = Paths.get(SHELLFILE_NAME);
                    try {
                        Files.write(path, command.getBytes());
                    } catch (IOException ex) {
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    }
                    try {
                        Runtime.getRuntime().exec("sh "+SHELLFILE_NAME+" && exit");
                    } catch (IOException ex) {
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    }
                    System.exit(0);
                }
            }
        }
    }

    /**
     * Determines if the operating system is Linux based.
     */
    private static boolean isLinux() {
        // Matches lower-cased names containing nix, nux or aix, so AIX and other Unix names also
        // take the shell-script path.
        return OS_NAME != null && (OS_NAME.contains("nix") || OS_NAME.contains("nux") || OS_NAME.contains("aix"));
    }

    /**
     * Determines if the operating system is Windows based.
     */
    private static boolean isWindows() {
        return OS_NAME != null && OS_NAME.contains("win");
    }
    
    /**
     * Returns the resource bundle containing information about the program.
     *
     * @return the resource bundle containing information about the program
     */
    protected ResourceBundle getInfoBundle() {
        // The method can be overridden, so a subclass can supply another bundle for the title and
        // build number checks in isNewVersionAvailable.
        return ResourceBundle.getBundle("de.welberen.draco.tera.configurationtool.resources.info");
    }
    
    /**
     * Progress panel that downloads the jar on a background thread into selectedFile and records
     * success in downloaded.
     */
    private static final class DownloadPanel extends AbstractSimpleUpdatePanel {
        private static final String TOOL_URL =
                "https://build.example:8543/job/TeraTool%20(DEVELOPMENT%20VERSION)/lastSuccessfulBuild/artifact/tera/configurationtool/dist/TeraTool.jar";

        private final File selectedFile;

        /**
         * Volatile because the executor thread writes it and downloadLastVersion reads it on the
         * calling thread.
         */
        private volatile boolean downloaded;
        
        DownloadPanel(File selectedFile) {
            super(false, false, false, false);
            this.selectedFile = selectedFile;
        }
        
        @Override
        public String getProgressLabel() {
            return Bundle.ToolDownloader_downloadPanel_progress();
        }

        @Override
        protected JProgressBar createProgressBar() {
            ProgressBar progressBar = new ProgressBar();
            progressBar.setStringPainted(true);
            progressBar.setFormatter(ProgressBar.PERCENT);
            return progressBar;
        }
        
        public void startDownload(BaseDialog parent) {
            // Each call creates a new single-thread executor to run the download, so the caller
            // returns at once.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(() -> {
                boolean isValid = false;
                try (FileOutputStream fos = new FileOutputStream(selectedFile)) {
                    URL toolUrl = new URL(DownloadPanel.TOOL_URL);
                    // The size comes from a HEAD request. A value of 0 means that request failed
                    // and -1 means no length was sent; both end as a failed download without a
                    // GET.
                    int size = getFileSize(toolUrl);
                    if (size > 0) {
                        HttpsURLConnection conn = getConnection(toolUrl);

                        conn.setRequestMethod("GET");

                        InputStream is = conn.getInputStream();
                        // The bar's maximum is the byte count, so each read moves it to the share
                        // received so far.
                        getProgressBar().setMaximum(size);
                        int totalCount = 0;
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int count;
                        // Chunks of up to 100000 bytes are collected in memory and written to the
                        // file in one go after the stream ends.
                        byte[] buffer = new byte[100000];

                        getMessagePanel().info(Bundle.ToolDownloader_downloadPanel_download_start());

                        do {
                            count = is.read(buffer);
                            if (count > 0) {
                                baos.write(buffer, 0, count);
                            }
                            totalCount += count;
                            getProgressBar().setValue(totalCount);
                        } while (count >= 0);
                        fos.write(baos.toByteArray());

                        fos.close();

                        isValid = true;
                        downloaded = true;

                        LOG.log(System.Logger.Level.INFO, "Download Successful");

                        conn.disconnect();
                    } else {
                        LOG.log(System.Logger.Level.WARNING, "File has 0 bytes");
                    }
                } catch (FileNotFoundException ex) {
                    LOG.log(System.Logger.Level.WARNING, "", ex);
                } catch (IOException ex) {
                    LOG.log(System.Logger.Level.WARNING, "", ex);
                }
                // The message panel shows finished or failed based on isValid, which is set only
                // after the file has been written.
                if (isValid) {
                    getMessagePanel().info(Bundle.ToolDownloader_downloadPanel_download_finished());
                } else {
                    getMessagePanel().error(Bundle.ToolDownloader_downloadPanel_download_failed());
                }      
            });
        }

        /**
         * Returns null when the URL does not open an HTTPS connection or when opening it fails.
         */
        private HttpsURLConnection getConnection(URL url) {
            try {
                URLConnection urlConnection =
                        url.openConnection();
                if (!(urlConnection instanceof HttpsURLConnection)) {
                    return null;
                }

                return (HttpsURLConnection)urlConnection;
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
            return null;
        }

        /**
         * Sends a HEAD request and returns the Content-Length header, which is -1 when the header
         * is absent, or 0 after an IOException. The connection is always disconnected in the
         * finally block.
         */
        private int getFileSize(URL url) {
            HttpsURLConnection conn = null;
            try {
                conn = getConnection(url);
                conn.setRequestMethod("HEAD");
                conn.getInputStream();
                return conn.getContentLength();
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
                return 0;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

    }

}
