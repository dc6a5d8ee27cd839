/*
 * Checks JSONParser against a throwaway HttpServer and NewZipManager on report folders in a JUnit
 * TemporaryFolder. The parser must skip text that comes before the first brace and return null
 * when the answer has no brace. The zipper must pack only top-level jpg, mp4, mp3 and db files
 * under their bare names into a zip beside the folder, and isValid must reject a truncated archive
 * or one for a folder with nothing to pack.
 */
package np.com.softwel.kmc_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

/** JSONParser's reading of a server answer, and NewZipManager's packing and checking of a report. */
@RunWith(RobolectricTestRunner.class)
public class ParserAndZipTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void textBeforeTheFirstBraceIsDroppedAndAnAnswerWithoutOneGivesNull() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the base URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // "/notice" answers with a line of plain text before the JSON; every other path
            // answers "ok", which has no brace.
            byte[] body = (exchange.getRequestURI().getPath().equals("/notice")
                    ? "Notice: undefined index\n{\"success\":1}" : "ok").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            JSONParser parser = new JSONParser();
            assertEquals(1, parser.makeHttpRequest(base + "/notice", "GET", new ArrayList<>()).getInt("success"));
            assertNull(parser.makeHttpRequest(base + "/plain", "GET", new ArrayList<>()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void onlyTopLevelMediaAndDatabaseFilesArePackedUnderTheirBareNames() throws Exception {
        File report = folder.newFolder("KMC-RD-2081-02_AB12CD_N");
        // Only the lower-case media and db names should be packed: notes.txt and d.JPG stay out,
        // as does inner/e.jpg.
        for (String name : new String[]{"a.jpg", "b.mp4", "c.mp3", "report.db", "notes.txt", "d.JPG"}) {
            Files.writeString(new File(report, name).toPath(), name);
        }
        File inner = new File(report, "inner");
        inner.mkdir();
        Files.writeString(new File(inner, "e.jpg").toPath(), "e");

        NewZipManager zipper = new NewZipManager();
        // A return of 1 means an archive was written, named as the folder path plus ".zip".
        assertEquals(1, zipper.zipFile(report.getPath()));
        String zip = report.getPath() + ".zip";
        List<String> names = new ArrayList<>();
        try (ZipFile packed = new ZipFile(zip)) {
            packed.stream().forEach(entry -> names.add(entry.getName()));
        }
        Collections.sort(names);
        assertEquals(List.of("a.jpg", "b.mp4", "c.mp3", "report.db"), names);
        assertTrue(zipper.isValid(zip));

        File damaged = folder.newFile("damaged.zip");
        byte[] bytes = Files.readAllBytes(new File(zip).toPath());
        // Keeping only the first half of the bytes removes the zip's central directory, which sits
        // at the end, so the archive no longer opens.
        Files.write(damaged.toPath(), Arrays.copyOf(bytes, bytes.length / 2));
        assertFalse(zipper.isValid(damaged.getPath()));
    }

    @Test
    public void aFolderWithNothingToPackGivesZeroAndAnInvalidArchive() throws Exception {
        File report = folder.newFolder("KMC-RD-2081-02_EF34GH_N");
        Files.writeString(new File(report, "notes.txt").toPath(), "notes");

        NewZipManager zipper = new NewZipManager();
        // With no file to pack zipFile returns 0, and whatever stands at the .zip path must not
        // pass isValid.
        assertEquals(0, zipper.zipFile(report.getPath()));
        assertFalse(zipper.isValid(report.getPath() + ".zip"));
    }
}
