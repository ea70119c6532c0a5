package com.gauravk.bubblebarsample.backend;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The files the stand-in backend serves under /static/: small images and PDF documents made in code, so any
 * "static/&lt;name&gt;.png|.jpg|.gif|.pdf" the seed names exists (pictures get a colour derived from the name),
 * plus the member-card photos uploaded through postUpload (static/uploads/...).
 */
final class StaticFiles {

    private StaticFiles() {
    }

    /** Content type and bytes of the file at that path (relative to /static/), or null when there is none. */
    static Object[] lookup(BackendState state, String path) throws IOException {
        if (path.startsWith("uploads/")) {
            byte[] b = state.uploads.get(path.substring("uploads/".length()));
            return b == null ? null : new Object[]{"image/jpeg", b};
        }
        if (path.contains("/") || path.contains("..")) {
            return null;
        }
        String lower = path.toLowerCase();
        if (lower.endsWith(".png")) {
            return new Object[]{"image/png", image(path, "png")};
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return new Object[]{"image/jpeg", image(path, "jpg")};
        }
        if (lower.endsWith(".gif")) {
            return new Object[]{"image/gif", image(path, "gif")};
        }
        if (lower.endsWith(".pdf")) {
            return new Object[]{"application/pdf", pdf(path.substring(0, path.length() - 4))};
        }
        return null;
    }

    /** A 64x64 picture (a coloured square with a lighter band) in the given ImageIO format. */
    static byte[] image(String name, String format) throws IOException {
        int h = name.hashCode();
        Color c = new Color((h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 64, 64);
        g.setColor(c.brighter().brighter());
        g.fillRect(0, 24, 64, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, format, out)) {
            throw new IOException("no ImageIO writer for " + format);
        }
        return out.toByteArray();
    }

    /** A valid one-page PDF 1.4 document showing the title. */
    static byte[] pdf(String title) {
        String text = title.replace("\\", "").replace("(", "").replace(")", "");
        String content = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R "
                + "/Resources << /Font << /F1 5 0 R >> >> >>");
        objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");

        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(sb.length());
            sb.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) {
            sb.append(String.format("%010d 00000 n \n", off));
        }
        sb.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
