package shopstub;

import shopstub.Model.Upload;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the shop's back end: the picture host img.shop.example. Uploaded files are served back under
 * /upload/&lt;id&gt;; any other path gets a small solid-colour PNG made here, its colour from the path's hash and its
 * size from a "WxH" in the name when there is one (else 100x100).
 */
public final class ImageApi {

    private static final Pattern SIZE = Pattern.compile("(\\d{1,4})x(\\d{1,4})");

    private ImageApi() {
    }

    public static void register(ShopServer s) {
        s.routePrefix(ShopServer.IMG, "/", ImageApi::image);
    }

    static Object image(Req req) throws IOException {
        if (req.path.startsWith("/upload/")) {
            String id = req.path.substring(8).replaceAll("\\..*$", "");
            Upload u = req.store.uploads.get(id);
            if (u != null) {
                return new ShopServer.Reply(200, u.contentType == null ? "image/png" : u.contentType, u.bytes);
            }
        }
        int w = 100, h = 100;
        Matcher m = SIZE.matcher(req.path);
        if (m.find()) {
            w = Math.max(1, Math.min(800, Integer.parseInt(m.group(1))));
            h = Math.max(1, Math.min(800, Integer.parseInt(m.group(2))));
        }
        int hash = req.path.hashCode();
        // keep the colour mid-light so that it reads as a placeholder
        int r = 80 + ((hash >> 16) & 0x7f), g = 80 + ((hash >> 8) & 0x7f), b = 80 + (hash & 0x7f);
        return new ShopServer.Reply(200, "image/png", png(w, h, r, g, b));
    }

    /** A w x h PNG of one colour. */
    public static byte[] png(int w, int h, int r, int g, int b) throws IOException {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0; y < h; y++) {
            int row = y * (1 + 3 * w);
            raw[row] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[row + 1 + 3 * x] = (byte) r;
                raw[row + 2 + 3 * x] = (byte) g;
                raw[row + 3 + 3 * x] = (byte) b;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream i = new DataOutputStream(ihdr);
        i.writeInt(w);
        i.writeInt(h);
        i.write(new byte[] {8, 2, 0, 0, 0}); // 8 bit, RGB
        chunk(o, "IHDR", ihdr.toByteArray());
        chunk(o, "IDAT", z.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }
}
