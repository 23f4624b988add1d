// Stand-in for the input-tools transliteration service (not the real service): a small HTTP server
// on loopback that answers /inputtools/request?ime=transliteration_en_fa&text=...&num=... with
// ["SUCCESS",[["<text>",["<candidate>",...]]]]. The candidates are Persian spellings of the Latin
// text made by rule: letters and pairs to Persian letters, with variants for vowels and for sounds
// that Persian writes with more than one letter. Start: java -cp target/classes inputtools.TransliterationServer [port]
package inputtools;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransliterationServer {

    private static final String[][] PAIRS = {
            {"kh", "خ"}, {"sh", "ش"}, {"ch", "چ"}, {"gh", "ق", "غ"}, {"zh", "ژ"},
            {"aa", "آ"}, {"oo", "و"}, {"ou", "و"}, {"ee", "ی"}};
    private static final Map<Character, String[]> LETTERS = new HashMap<>();

    static {
        String[] rows = {"bب", "cک س", "dد", "fف", "gگ", "hه ح", "jج", "kک", "lل", "mم", "nن",
                "pپ", "qق", "rر", "sس ص ث", "tت ط", "vو", "wو", "xکس", "yی", "zز ذ ض ظ"};
        for (String row : rows) {
            LETTERS.put(row.charAt(0), row.substring(1).split(" "));
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Transliteration server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on 127.0.0.1 at the port (0 for a free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/inputtools/request", TransliterationServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String text = query.get("text");
        byte[] body;
        int status = 200;
        // Only English-to-Persian is served here, while the public service takes codes for many
        // languages.
        if (!"transliteration_en_fa".equals(query.get("ime")) || text == null) {
            status = 400;
            body = "[\"FAILED_TO_PROCESS\"]".getBytes("UTF-8");
        } else {
            String num = query.get("num");
            StringBuilder json = new StringBuilder("[\"SUCCESS\",[[\"")
                    .append(text.replace("\\", "\\\\").replace("\"", "\\\"")).append("\",[");
            List<String> candidates = transliterate(text, num == null ? 5 : Integer.parseInt(num));
            for (int i = 0; i < candidates.size(); i++) {
                json.append(i == 0 ? "\"" : ",\"").append(candidates.get(i)).append('"');
            }
            body = json.append("]]]]").toString().getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        for (String part : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                query.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    /**
     * Up to num spellings, fewest departures from each sound's first letter first. Characters that
     * are not Latin letters are left out.
     */
    static List<String> transliterate(String text, int num) {
        String latin = text.toLowerCase().replaceAll("[^a-z]", "");
        // Each entry is a spelling so far and its cost: the sum of the chosen options' indexes.
        List<Object[]> spellings = new ArrayList<>();
        spellings.add(new Object[]{"", 0});
        for (int i = 0; i < latin.length(); ) {
            String[] options = null;
            for (String[] pair : PAIRS) {
                if (latin.startsWith(pair[0], i)) {
                    options = Arrays.copyOfRange(pair, 1, pair.length);
                    i += 2;
                    break;
                }
            }
            if (options == null) {
                options = optionsFor(latin.charAt(i), i == 0, i == latin.length() - 1);
                i++;
            }
            List<Object[]> next = new ArrayList<>();
            for (Object[] spelling : spellings) {
                for (int o = 0; o < options.length; o++) {
                    next.add(new Object[]{spelling[0] + options[o], (Integer) spelling[1] + o});
                }
            }
            next.sort((a, b) -> (Integer) a[1] - (Integer) b[1]);
            spellings = next.subList(0, Math.min(next.size(), 50));
        }
        Set<String> candidates = new LinkedHashSet<>();
        for (Object[] spelling : spellings) {
            if (candidates.size() < num && !((String) spelling[0]).isEmpty()) {
                candidates.add((String) spelling[0]);
            }
        }
        return new ArrayList<>(candidates);
    }

    /** Vowels are written differently at the start, inside and at the end of a word. */
    private static String[] optionsFor(char c, boolean first, boolean last) {
        switch (c) {
            case 'a':
                return first ? new String[]{"آ", "ا"} : last ? new String[]{"ا", "ه"} : new String[]{"ا", ""};
            case 'e':
                return first ? new String[]{"ا", "ای"} : last ? new String[]{"ه", "ی"} : new String[]{"", "ی"};
            case 'i':
                return first ? new String[]{"ای", "ا"} : new String[]{"ی"};
            case 'o':
                return first ? new String[]{"او", "ا"} : last ? new String[]{"و", "ه"} : new String[]{"و", ""};
            case 'u':
                return first ? new String[]{"او"} : new String[]{"و"};
            default:
                return LETTERS.get(c);
        }
    }
}
