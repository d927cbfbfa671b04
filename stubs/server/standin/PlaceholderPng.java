/*
 * Stand-in for the image files of the game API server's CDN: every image URL in the stand-in's
 * data (standin/data.json) is answered with a small solid-colour PNG made here. The colour comes
 * from the path, so each picture looks different; a "_WxH" before ".png" sets the size.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class PlaceholderPng {
    private static final Pattern SIZE = Pattern.compile("_(\\d{1,4})x(\\d{1,4})\\.png$");
    private static final int DEFAULT_SIZE = 64;
    private static final int MAX_WIDTH = 1920;
    private static final int MAX_HEIGHT = 1080;

    private PlaceholderPng() {
    }

    /**
     * A PNG for the path: its size from "_WxH.png" (default 64x64), its colour from the path's hash.
     */
    static byte[] forPath(String path) {
        int width = DEFAULT_SIZE;
        int height = DEFAULT_SIZE;
        Matcher matcher = SIZE.matcher(path);
        if (matcher.find()) {
            width = Math.max(1, Math.min(MAX_WIDTH, Integer.parseInt(matcher.group(1))));
            height = Math.max(1, Math.min(MAX_HEIGHT, Integer.parseInt(matcher.group(2))));
        }
        return solid(width, height, colourOf(path));
    }

    /**
     * Hue from the hash, fixed saturation and brightness, so that every colour is mid-tone.
     */
    static int colourOf(String path) {
        int hash = path.hashCode();
        float hue = ((hash >>> 8) & 0xffff) / 65536f * 6f;
        float saturation = 0.45f + ((hash & 0x0f) / 15f) * 0.25f;
        float value = 0.75f;
        int sector = (int) hue;
        float fraction = hue - sector;
        float p = value * (1 - saturation);
        float q = value * (1 - saturation * fraction);
        float t = value * (1 - saturation * (1 - fraction));
        float r;
        float g;
        float b;
        switch (sector) {
            case 0: r = value; g = t; b = p; break;
            case 1: r = q; g = value; b = p; break;
            case 2: r = p; g = value; b = t; break;
            case 3: r = p; g = q; b = value; break;
            case 4: r = t; g = p; b = value; break;
            default: r = value; g = p; b = q; break;
        }
        return (Math.round(r * 255) << 16) | (Math.round(g * 255) << 8) | Math.round(b * 255);
    }

    /**
     * An 8-bit RGB PNG of one colour.
     */
    static byte[] solid(int width, int height, int rgb) {
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int y = 0; y < height; y++) {
            deflater.setInput(row);
            while (!deflater.needsInput()) {
                int n = deflater.deflate(buffer);
                compressed.write(buffer, 0, n);
            }
        }
        deflater.finish();
        while (!deflater.finished()) {
            int n = deflater.deflate(buffer);
            compressed.write(buffer, 0, n);
        }
        deflater.end();

        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream headerOut = new DataOutputStream(header);
            headerOut.writeInt(width);
            headerOut.writeInt(height);
            headerOut.writeByte(8); // bit depth
            headerOut.writeByte(2); // colour type RGB
            headerOut.writeByte(0); // compression
            headerOut.writeByte(0); // filter
            headerOut.writeByte(0); // interlace
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", compressed.toByteArray());
            chunk(out, "IEND", new byte[0]);
            out.flush();
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
