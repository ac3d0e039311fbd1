/*
 * Posts forms to the server's api paths, downloads raw bytes and turns the server's JSON into
 * picture models. The helpers run these calls and report each outcome to a Handler through answer.
 * call is the single place that checks the server's success flag, so getPicture and any other
 * caller get either a checked JSONObject or an exception. toPictures and toPicture map JSON arrays
 * and objects into BlessingPicture with its comments and likes.
 */
package com.priralin.dailyconfesson.webhelpers;

import android.os.Handler;

import com.priralin.dailyconfesson.model.BlessingPicture;
import com.priralin.dailyconfesson.model.Comment;
import com.priralin.dailyconfesson.model.CommentUser;
import com.priralin.dailyconfesson.model.Like;
import com.priralin.dailyconfesson.util.Constants;
import com.priralin.dailyconfesson.util.JsonParser;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** What the web helpers share: the calls to the app's server and the reading of its answers. */
class ServerRequest {

    /**
     * Posts the name/value pairs to the server's api/PATH and answers its JSON when it reports
     * success; otherwise throws, with the server's message.
     */
    static JSONObject call(String path, String... namesAndValues) throws IOException, JSONException {
        // namesAndValues is read in pairs, name then value; an odd count makes the last name reach
        // past the array and throw ArrayIndexOutOfBoundsException.
        List<NameValuePair> form = new ArrayList<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        HttpPost post = new HttpPost(Constants.SERVER_URL + "api/" + path);
        // The form is URL-encoded as UTF-8, so non-ASCII values such as accented comment text
        // reach the server intact.
        post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        JSONObject json = new JsonParser(new DefaultHttpClient().execute(post).getEntity()).getJSONObject();
        if (json == null) throw new IOException("No answer from " + path);
        // optInt gives 0 when success is missing, so only an explicit 1 passes; a missing message
        // gives an empty exception text.
        if (json.optInt("success") != 1) throw new IOException(json.optString("message"));
        return json;
    }

    /** The bytes at the url; throws unless the server answers 200. */
    static byte[] download(String url) throws IOException {
        HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
        if (response.getStatusLine().getStatusCode() != 200) {
            throw new IOException(url + ": " + response.getStatusLine());
        }
        return EntityUtils.toByteArray(response.getEntity());
    }

    /** The picture of that date and time, or null when the server has none. */
    static BlessingPicture getPicture(String date, String time) throws IOException, JSONException {
        JSONObject json = call("picture", "date", date, "time", time);
        // A reply without the picture key is a success with no picture, which is kept apart from a
        // failed call because call throws for that.
        return json.has("picture") ? toPicture(json.getJSONObject("picture")) : null;
    }

    static ArrayList<BlessingPicture> toPictures(JSONArray array) throws JSONException {
        ArrayList<BlessingPicture> pictures = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            pictures.add(toPicture(array.getJSONObject(i)));
        }
        return pictures;
    }

    /**
     * Every field is read with get methods, so a missing key or a wrong type in any comment, like
     * or picture field throws JSONException instead of yielding a partial picture.
     */
    private static BlessingPicture toPicture(JSONObject picture) throws JSONException {
        ArrayList<Comment> comments = new ArrayList<>();
        JSONArray commentsArray = picture.getJSONArray("comments");
        for (int i = 0; i < commentsArray.length(); i++) {
            JSONObject comment = commentsArray.getJSONObject(i);
            JSONObject user = comment.getJSONObject("user");
            comments.add(new Comment(comment.getString("content"), comment.getString("create_time"),
                    new CommentUser(user.getString("username"), user.getString("avatar_url"))));
        }
        ArrayList<Like> likes = new ArrayList<>();
        JSONArray likesArray = picture.getJSONArray("likes");
        for (int i = 0; i < likesArray.length(); i++) {
            // Each like is kept as the plain string at that array index.
            likes.add(new Like(likesArray.getString(i)));
        }
        return new BlessingPicture(picture.getString("id"), picture.getString("short_name"),
                picture.getString("url"), picture.getString("show_date"), picture.getString("show_time"),
                comments, likes);
    }

    /**
     * obtainMessage takes a pooled Message with what and obj set, and sendMessage queues it on the
     * handler's looper, so the receiver runs on that thread and not the caller's.
     */
    static void answer(Handler handler, int what, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }
}
