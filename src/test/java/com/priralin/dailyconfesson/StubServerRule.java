/*
 * A JUnit rule that runs a BlessingServer around each test and gives the test ways to seed and
 * query it. before makes a temporary data folder with pics and comments subfolders and starts the
 * server on the port taken from Constants.SERVER_URL, so the app reaches it at its usual address;
 * after stops it. The add methods write straight into the folder handed to the server, and post
 * sends a form request the way the app does.
 */
package com.priralin.dailyconfesson;

import com.priralin.dailyconfesson.util.Constants;

import org.junit.rules.ExternalResource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import javax.imageio.ImageIO;

import stubserver.BlessingServer;

/** A fresh stand-in server for each test, on the port of the app's setting, with a data folder the test fills. */
public class StubServerRule extends ExternalResource {
    /**
     * Created fresh in before; after relies on it being set.
     */
    private BlessingServer mServer;
    /**
     * Root of the server's data, new for each test so files never carry over.
     */
    private File mData;

    @Override
    protected void before() throws IOException {
        // pics and comments must exist before the add methods write into them, since Files.write
        // does not create missing folders.
        mData = Files.createTempDirectory("blessings").toFile();
        new File(mData, "pics").mkdirs();
        new File(mData, "comments").mkdirs();
        // URI.getPort returns -1 when the URL names no port, so the setting is expected to carry
        // one.
        mServer = new BlessingServer(URI.create(Constants.SERVER_URL).getPort(), mData);
        mServer.start();
    }

    @Override
    protected void after() {
        mServer.stop();
    }

    /** Puts in a morning picture for the date (yyyy-MM-dd) and answers its file name. */
    public String addPicture(String date) throws IOException {
        // The name is the date plus _morning.png; the image is an all-black 40 by 30 RGB PNG,
        // enough for the app to decode and show.
        String name = date + "_morning.png";
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(mData, "pics/" + name));
        return name;
    }

    public void addComment(String picture, String username, String createTime, String text) throws IOException {
        // Appends one line, username|createTime|text, to comments/<picture>.txt, creating the file
        // on first use.
        Files.write(new File(mData, "comments/" + picture + ".txt").toPath(),
                (username + "|" + createTime + "|" + text + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** Sends the server what the app would: e.g. post("like", "picture_id", name, "user_id", "7"). */
    public String post(String call, String... namesAndValues) throws IOException {
        StringBuilder form = new StringBuilder();
        // Names and values are read two at a time, so an odd number of arguments throws
        // ArrayIndexOutOfBoundsException; the example above gives picture_id=<name>&user_id=7,
        // each part URL-encoded and joined by &.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(namesAndValues[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8));
        }
        // The call is appended to the api path under SERVER_URL, so like/get goes to api/like/get.
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.SERVER_URL + "api/" + call).openConnection();
        // Enabling output makes HttpURLConnection send the form as a POST.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        // An error status makes getInputStream throw IOException, so a failed call fails the test
        // instead of returning a body.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public void addFile(String path, String content) throws IOException {
        // Writes or overwrites a file at a path relative to the data folder; its parent folder
        // must already exist.
        Files.write(new File(mData, path).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }
}
