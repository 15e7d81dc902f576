/*
 * Registers with a remote endpoint on a background thread. It posts a form to a URL decoded from
 * AppConfig, reads the reply as JSON and, when the reply's status is true, stores true under
 * "token" through AppConfig. A failure while sending, or while reading and parsing, is logged and
 * ends the task early. Nothing is returned, and onPostExecute adds no work beyond the superclass
 * call.
 */
package app.token;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import crypto.StringCrypto;

import tools.soft.lockscreenhd.R;

public class TokenFetchTask extends AsyncTask<String, Void, Void> {

    Context appContext;

    InputStream responseStream;

    JSONObject jsonResponse;

    public TokenFetchTask(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    protected Void doInBackground(String... params) {
        // Only params[0] is read, and only for logging; it is not sent. Calling execute with no
        // arguments throws ArrayIndexOutOfBoundsException here, before the try block.
        Log.i("Token", params[0]);

        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(StringCrypto.decode(AppConfig.encodedUrl));

        HttpResponse response;
        try {
            List nameValuePairs;

            nameValuePairs = new ArrayList();

            // The form has two fields: app_id, decoded from its configured encoded value, and
            // device_token, set to the app_name string resource.
            nameValuePairs.add(new BasicNameValuePair("app_id", StringCrypto.decode(AppConfig.encodedAppId)));
            nameValuePairs.add(new BasicNameValuePair("device_token", appContext.getResources().getString(R.string.app_name)));

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            response = client.execute(post);
            response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            Log.e("Fail 1", e.toString());
            return null;
        }
        try {
            responseStream = response.getEntity().getContent();
            // The body is decoded as ISO-8859-1 and its lines are joined with no separator before
            // parsing. For example, the lines {"status": and true} become one object with status
            // true.
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                System.out.println(sb);
            }

            responseStream.close();
            jsonResponse = new JSONObject(sb.toString());


            Log.e("token: ", " " + jsonResponse);
            if (jsonResponse != null) {
                // getBoolean throws if status is missing or not a boolean, and that lands in the
                // second catch. A false status leaves the stored flag untouched.
                if (jsonResponse.getBoolean("status")) {
                    //successful
                    AppConfig.putBoolean(appContext, "token", true);
                }
            }

        } catch (Exception e) {
            Log.e("Fail 2", e.toString());
            return null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);


    }
}
