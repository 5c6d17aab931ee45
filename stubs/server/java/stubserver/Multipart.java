package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A parsed multipart/form-data body: text fields by name, and the file parts in order (several may share a name). */
public final class Multipart {
    public static final class FilePart {
        public final String filename;
        public final byte[] bytes;

        FilePart(String filename, byte[] bytes) {
            this.filename = filename; this.bytes = bytes;
        }
    }

    public final Map<String, String> fields = new LinkedHashMap<>();
    public final List<FilePart> files = new ArrayList<>();

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?i)\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)\\bfilename=\"([^\"]*)\"");

    public static Multipart parse(String contentType, byte[] body) {
        Multipart m = new Multipart();
        Matcher b = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!b.find()) return m;
        // ISO-8859-1 keeps one char per byte, so offsets are byte offsets.
        String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + b.group(1);
        int at = s.indexOf(delim);
        while (at >= 0) {
            int start = at + delim.length();
            if (s.startsWith("--", start)) break;
            int next = s.indexOf("\r\n" + delim, start);
            if (next < 0) break;
            String part = s.substring(start, next);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String head = part.substring(0, split), content = part.substring(split + 4);
                // Only quoted name and filename values are matched here, though the multipart
                // grammar also allows plain token values, so a part sent as name=foo is dropped
                // rather than read.
                Matcher n = NAME.matcher(head), f = FILENAME.matcher(head);
                if (n.find()) {
                    if (f.find()) m.files.add(new FilePart(f.group(1), content.getBytes(StandardCharsets.ISO_8859_1)));
                    else m.fields.put(n.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            at = next + 2;
        }
        return m;
    }
}
