// Placeholder media for the replacement content server (ContentServer): builds tiny but well-formed files
// byte-wise (PNG image, MP4/3GP movie, MP3 audio, PDF document, HTML page), chosen by file extension.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Media {

    private Media() {
    }

    static String contentType(String name) {
        switch (ext(name)) {
            case "png": return "image/png";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "mp3": return "audio/mpeg";
            case "pdf": return "application/pdf";
            case "html": return "text/html; charset=utf-8";
            default: return null;
        }
    }

    /** The file for this name, or null for an extension it cannot make. */
    static byte[] build(String name) throws IOException {
        switch (ext(name)) {
            case "png": return png(8, 8, 0x2E7D32);
            case "mp4": return movie("isom", 1000, name.contains("_hd") ? 1 << 20 : 0);
            case "3gp": return movie("3gp4", 1000, 0);
            case "mp3": return mp3(8);
            case "pdf": return pdf(name);
            case "html": return ("<!DOCTYPE html><html><head><title>" + name + "</title></head><body><h1>" + name
                    + "</h1><p>Placeholder page.</p></body></html>").getBytes(StandardCharsets.UTF_8);
            default: return null;
        }
    }

    private static String ext(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    // PNG: signature, IHDR, one zlib IDAT of RGB rows (filter byte 0), IEND.
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream i = new DataOutputStream(ihdr);
        i.writeInt(w);
        i.writeInt(h);
        i.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    // ISO base media file: ftyp, moov (mvhd + one video trak with empty sample tables), an mdat of zero bytes
    // (HD files get 1 MiB of it, so that they weigh more than SD ones as real files do).
    static byte[] movie(String brand, int durationMs, int mdatBytes) throws IOException {
        byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        byte[] mvhd = cat(ints(0, 0, 0, 1000, durationMs, 0x10000), new byte[]{1, 0}, new byte[10], matrix,
                new byte[24], ints(2));
        byte[] tkhd = cat(ints(3, 0, 0, 1, 0, durationMs, 0, 0, 0, 0), matrix, ints(16 << 16, 16 << 16));
        byte[] mdhd = cat(ints(0, 0, 0, 1000, durationMs), new byte[]{0x55, (byte) 0xC4, 0, 0});
        byte[] hdlr = cat(ints(0, 0), "vide".getBytes(StandardCharsets.US_ASCII), new byte[12],
                "VideoHandler\0".getBytes(StandardCharsets.US_ASCII));
        byte[] stbl = box("stbl", box("stsd", ints(0, 0)), box("stts", ints(0, 0)), box("stsc", ints(0, 0)),
                box("stsz", ints(0, 0, 0)), box("stco", ints(0, 0)));
        byte[] minf = box("minf", box("vmhd", ints(1, 0, 0)),
                box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))), stbl);
        byte[] trak = box("trak", box("tkhd", tkhd), box("mdia", box("mdhd", mdhd), box("hdlr", hdlr), minf));
        byte[] ftyp = box("ftyp", brand.getBytes(StandardCharsets.US_ASCII), ints(0x200),
                "isom".getBytes(StandardCharsets.US_ASCII), brand.getBytes(StandardCharsets.US_ASCII));
        return cat(ftyp, box("moov", box("mvhd", mvhd), trak), box("mdat", new byte[mdatBytes]));
    }

    private static byte[] box(String type, byte[]... parts) throws IOException {
        byte[] body = cat(parts);
        return cat(ints(body.length + 8), type.getBytes(StandardCharsets.US_ASCII), body);
    }

    private static byte[] ints(int... v) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        for (int i : v) {
            d.writeInt(i);
        }
        return out.toByteArray();
    }

    private static byte[] cat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p);
        }
        return out.toByteArray();
    }

    // MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono: 417-byte frames of silence (zero side info).
    static byte[] mp3(int frames) {
        byte[] out = new byte[417 * frames];
        for (int f = 0; f < frames; f++) {
            out[f * 417] = (byte) 0xFF;
            out[f * 417 + 1] = (byte) 0xFB;
            out[f * 417 + 2] = (byte) 0x90;
            out[f * 417 + 3] = (byte) 0xC0;
        }
        return out;
    }

    // One-page PDF 1.4 with a correct cross-reference table.
    static byte[] pdf(String title) {
        String text = "BT /F1 12 Tf 20 50 Td (" + title.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objs = {
                "<</Type/Catalog/Pages 2 0 R>>",
                "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder s = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", s.length()));
            s.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = s.length();
        s.append(xref).append("trailer\n<</Size ").append(objs.length + 1).append("/Root 1 0 R>>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return s.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
