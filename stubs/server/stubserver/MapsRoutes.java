/*
 * Maps: the map catalogue (maps*.php, one category per folder of maps/ beside this file, one map
 * per file), a map file's download, and a tile server's tiles (a plain image).
 */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.imageio.ImageIO;

public class MapsRoutes {

    public static void register(ServicesServer s) {
        s.route("GET", "maps.example", "/app/maps\\d*\\.php", c -> {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<maps>\n");
            for (File category : folder().listFiles()) {
                xml.append("<category name=\"").append(category.getName()).append("\">\n");
                for (File map : category.listFiles()) {
                    xml.append("<map><name>").append(map.getName().replaceFirst("\\.[^.]*$", "")).append("</name><url>http://maps.example/app/files/")
                            .append(category.getName()).append('/').append(map.getName()).append("</url><size>").append(map.length())
                            .append("</size><lastmodified date=\"").append(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(map.lastModified()))
                            .append("\"/></map>\n");
                }
                xml.append("</category>\n");
            }
            c.send(200, "text/xml; charset=utf-8", xml.append("</maps>\n").toString().getBytes("UTF-8"));
        });
        s.route("GET", "maps.example", "/app/files/(\\w+/[\\w.-]+)", c -> {
            File map = new File(folder(), c.group(1));
            if (map.isFile()) c.send(200, "application/octet-stream", Files.readAllBytes(map.toPath()));
            else c.text(404, "");
        });
        s.route("GET", "*", "/\\d+/\\d+/\\d+\\.png", c -> {
            // Every tile, on any host and at any zoom, x and y, is the same flat 256-pixel square
            // of one colour, where a real tile server draws the map of that area.
            BufferedImage tile = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 256; x++) for (int y = 0; y < 256; y++) tile.setRGB(x, y, 0xF2EFE9);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(tile, "png", png);
            c.send(200, "image/png", png.toByteArray());
        });
    }

    private static File folder() throws Exception {
        return new File(MapsRoutes.class.getResource("maps").toURI());
    }
}
