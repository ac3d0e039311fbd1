/*
 * Reads an HTTP entity's body as text and parses it into a JSONObject. Any failure while reading
 * or parsing is printed and produces null, so callers must handle a null result.
 */
package com.priralin.dailyconfesson.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JsonParser {
    private HttpEntity mHttpEntity;

    public JsonParser(HttpEntity httpEntity)
    {
        mHttpEntity = httpEntity;
    }

    public JSONObject getJSONObject()
    {
        String line;
        JSONObject jObj = null;

        try
        {
            String result = EntityUtils.toString(mHttpEntity);
            InputStream is = new ByteArrayInputStream(result.getBytes("UTF-8"));

            // Re-reads the text line by line and appends "\n" after each line, which normalises
            // line endings; the JSON parser ignores this whitespace. The reader buffer is 8
            // characters.
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            String json = sb.toString();

            // Throws for text that is not a JSON object, such as a top-level array; the catch
            // below turns that into a null result.
            jObj = new JSONObject(json);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return jObj;
    }
}
