/*
 * Checks, without a server, the rules the print agent's jobs rely on. PrintOptions cleans up its
 * text fields and rejects bad values. AgentConfig writes settings under user.home and reloads
 * them. AgentController turns server file names into local ones. AgentStore keeps and orders job
 * history. The config test points user.home and evlatra.server elsewhere and restores both in
 * finally, so later tests see the real values.
 */
package com.evlatra.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evlatra.agent.config.AgentConfig;
import com.evlatra.agent.storage.AgentStore;
import com.evlatra.agent.transport.AgentController;
import com.evlatra.common.model.PrintOptions;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on: option checks, saved settings, local file names and the history order. */
class RulesTest {

    @Test
    void printOptionsAreNormalisedOrRejected() {
        // The duplex value " long_edge " is trimmed and upper-cased, the null paper size becomes
        // A4, and "landscape" is upper-cased.
        PrintOptions options = new PrintOptions(2, " long_edge ", true, null, "landscape");
        assertEquals("LONG_EDGE", options.duplex());
        assertEquals("A4", options.paperSize());
        assertEquals("LANDSCAPE", options.orientation());
        // Copies of 0 and 100 are refused while 2 and 3 pass, and paper "A3" is refused while A4
        // and A5 pass.
        assertThrows(IllegalArgumentException.class, () -> new PrintOptions(0, null, false, null, null));
        assertThrows(IllegalArgumentException.class, () -> new PrintOptions(100, null, false, null, null));
        assertThrows(IllegalArgumentException.class, () -> new PrintOptions(1, null, false, "A3", null));
    }

    @Test
    void configDropsSavedLoopbackServerAndKeepsOptionsPerPrinter(@TempDir Path home) throws Exception {
        // Both properties are saved first so the finally block can restore them even when an
        // assertion fails.
        String oldHome = System.getProperty("user.home");
        String oldServer = System.getProperty("evlatra.server");
        System.setProperty("user.home", home.toString());
        try {
            System.setProperty("evlatra.server", "http://print.example.test/");
            AgentConfig config = new AgentConfig();
            // The saved loopback URL is not what the reload reports, yet registered() still shows
            // that the connection was stored.
            config.setConnection("http://localhost:9000/", "a1", "t1");
            // The printer key holds an '=' so that such a key must survive the round trip through
            // the file.
            config.saveOptions("printer=1", new PrintOptions(3, "SHORT_EDGE", true, "A5", "LANDSCAPE"));
            AgentConfig reloaded = new AgentConfig();
            assertEquals("http://print.example.test", reloaded.serverUrl());
            assertTrue(reloaded.registered());
            assertEquals(new PrintOptions(3, "SHORT_EDGE", true, "A5", "LANDSCAPE"), reloaded.optionsFor("printer=1"));
            // A printer with nothing saved gets the defaults.
            assertEquals(PrintOptions.defaults(), reloaded.optionsFor("other"));

            Path file = home.resolve(".cloud-print-agent/config.properties");
            // This replaces a 3 that directly follows an "options." key and its '=' with "x". The
            // reload must then fall back to defaults for that printer instead of failing.
            Files.writeString(file, Files.readString(file).replaceAll("(options\\.[^=]+=)3", "$1x"));
            assertEquals(PrintOptions.defaults(), new AgentConfig().optionsFor("printer=1"));
        } finally {
            System.setProperty("user.home", oldHome);
            if (oldServer == null) {
                // An unset property must be cleared, because System.setProperty rejects a null
                // value.
                System.clearProperty("evlatra.server");
            } else {
                System.setProperty("evlatra.server", oldServer);
            }
        }
    }

    @Test
    void serverFileNamesBecomeSafeLocalNames() {
        // Backslash path parts and the leading space are dropped, and the '?' becomes '_'.
        assertEquals("report_.pdf", AgentController.localFileName(" C:\\docs\\report?.pdf"));
        // Only the last segment is kept, so the "../" parts are discarded.
        assertEquals("b.txt", AgentController.localFileName("../../a/b.txt"));
        // "con" is a reserved device name on Windows, so it gets a leading '_'.
        assertEquals("_con.txt", AgentController.localFileName("con.txt"));
        // A name of only dots and spaces gets the fixed fallback name.
        assertEquals("打印文件", AgentController.localFileName(" .. "));
        // A name of 130 "x" characters plus ".docx" (135 characters) is cut to 120 while keeping
        // the extension, so the cut comes from the stem.
        String longName = AgentController.localFileName("x".repeat(130) + ".docx");
        assertEquals(120, longName.length());
        assertTrue(longName.endsWith(".docx"));
    }

    @Test
    void historyKeepsFirstTimeAndListsTheLatestOldestFirst(@TempDir Path dir) throws Exception {
        AgentStore store = new AgentStore(dir.resolve("agent.db"));
        try {
            store.recordJob("a", "a.pdf", "P", "PRINTING", "m", "{}");
            store.recordJob("b", "b.pdf", "P", "PRINTING", "m", "{}");
            store.recordJob("c", "c.pdf", "P", "PRINTING", "m", "{}");
            // Recording an existing id again must keep its first createdAt but take the new
            // status.
            String created = store.job("a").createdAt();
            store.recordJob("a", "a.pdf", "P", "SUCCEEDED", "done", "{}");
            assertEquals(created, store.job("a").createdAt());
            assertEquals("SUCCEEDED", store.job("a").status());
            // Jobs a, b and c are created in that order, and a is updated last, yet history(2)
            // gives b and c. The order therefore follows creation, and the limit takes the newest
            // rows and lists them oldest first.
            List<AgentStore.HistoryRow> latest = store.history(2);
            assertEquals(List.of("b", "c"), latest.stream().map(AgentStore.HistoryRow::jobId).toList());
            store.deleteHistory("b");
            assertEquals(2, store.history(10).size());
            store.clearHistory();
            assertTrue(store.history(10).isEmpty());
            // clearHistory also removes the job rows, so job("a") returns null.
            assertFalse(store.job("a") != null);
        } finally {
            store.close();
            // A second close must not throw.
            store.close();
        }
    }
}
