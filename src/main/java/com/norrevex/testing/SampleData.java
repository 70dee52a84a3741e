/*
 * Test helpers that read a text asset and turn it into app models. load returns the asset as a
 * string, and member, userMeta and userSession parse that string and return what it holds under
 * its data key.
 */
package com.norrevex.testing;

import android.content.Context;

import com.google.gson.Gson;
import com.norrevex.simplechurch.data.LoginResponse;
import com.norrevex.simplechurch.data.Member;
import com.norrevex.simplechurch.data.MemberResponse;
import com.norrevex.simplechurch.model.UserSession;
import com.norrevex.simplechurch.util.Logging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class SampleData {

    /**
     * Lines are joined with \n and no trailing newline, so a file holding a\nb\n gives a\nb, and
     * CRLF endings also come back as \n. Returns null after logging when the asset cannot be
     * opened or read.
     */
    public static String load(Context context, String filename){
        String contents = null;

        BufferedReader reader = null;

        try{
            StringBuilder out = new StringBuilder();
            InputStream in = context.getAssets().open(filename);
            // Decodes with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            boolean firstLine = true;

            while ((line = reader.readLine()) != null) {
                if (firstLine){
                    firstLine = false;
                } else{
                    out.append('\n');
                }
                out.append(line);
            }

            contents = out.toString();
        } catch (IOException e) {
            Logging.d("Error opening asset " + filename);
        } finally{
            // The reader is null when opening failed, so there is nothing to close.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logging.d("Error closing asset " + filename);
                }
            }
        }

        return contents;
    }

    public static Member member(Context context, String filename) {

        String data = load(context, filename);
        Gson gson = new Gson();
        MemberResponse resp = gson.fromJson(data, MemberResponse.class);
        return resp.data;
    }

    /**
     * Returns the object under the data key, or null after logging when the text is not valid JSON
     * or has no data object.
     */
    public static JSONObject userMeta(Context context, String filename) {

        String data = load(context, filename);

        try {
            JSONObject jsonObject = new JSONObject(data);
            return jsonObject.getJSONObject("data");
        } catch (JSONException e) {
            Logging.d("Unable to load sample user meta");
        }

        return null;
    }

    public static UserSession userSession(Context context, String filename) {

        String data = load(context, filename);

        Gson gson = new Gson();
        LoginResponse resp = gson.fromJson(data, LoginResponse.class);
        return resp.data;

    }
}
