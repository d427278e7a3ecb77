/*
 * Downloads a JSON settings object, copies its ad fields into default preferences, then notifies a
 * callback on the UI thread. doInBackground fetches the URL given to the constructor. It sets
 * result to "yes" only when the reply is 200, the body parses and every expected key is present.
 * onPostExecute calls DataHolder.initAd and then passes result to MyInterFace.
 */
package com.tv.roku.castapp.incude;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tv.roku.castapp.DataHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkRequest extends AsyncTask<String, Void, String> {
    static String TAG = "YoyoNetworkRequest";
    private SharedPreferences myPreferences;
    private SharedPreferences.Editor myEditor;
    private Context context;
    MyInterFace myInterFace;
    String myurl;
    String result = "no";

    public NetworkRequest(Context applicationContext, String url, MyInterFace myInterFace) {

        this.context = applicationContext;
        this.myurl = url;
        this.myInterFace = myInterFace;
    }

    /**
     * The varargs passed to execute are ignored; only myurl is fetched.
     */
    @Override
    protected String doInBackground(String... urls) {
        try {
            URL url = new URL( myurl );
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            int code = con.getResponseCode();

            if (code == 200) {

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                System.out.print(TAG + in);
                Log.d(TAG, String.valueOf(in));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {

                    result.append(line);
                }
                in.close();
                // obj.get throws JSONException for a missing key before commit runs, so an
                // incomplete object writes nothing and result stays "no".
                JSONObject obj = new JSONObject(String.valueOf(result));

                myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                myEditor = myPreferences.edit();
                myEditor.putString("BannerAd", String.valueOf(obj.get("BannerAd")));
                myEditor.putString("InterstitialAd", String.valueOf(obj.get("InterstitialAd")));
                myEditor.putString("OpenAppAd", String.valueOf(obj.get("OpenAppAd")));
                myEditor.putString("AdShow", String.valueOf(obj.get("AdShow")));
                myEditor.putString("NativeAdvanceAd", String.valueOf(obj.get("NativeAdvanceAd")));
                myEditor.putString("Privacy", String.valueOf(obj.get("Privacy")));
                // click and timediff must be JSON integers, because these casts expect Integer
                // values from the parser.
                myEditor.putInt("ClickThresold", (int)obj.get("click"));
                myEditor.putInt("TimeThresold", (int)obj.get("timediff"));
                // commit writes synchronously on this background thread, so the values are stored
                // before onPostExecute runs.
                myEditor.commit();
                Log.d(TAG, TAG + obj.get("AdShow"));
                this.result = "yes";

            }else{
                Log.d(TAG,String.valueOf(con.getResponseCode()));
            }
        }catch (IOException | JSONException er){
            Log.d(TAG,er.toString());
            result = "no";
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // initAd runs whatever the outcome, so after a failed fetch it reads the earlier stored
        // values or none.
        DataHolder.getInstance().initAd();
        if( myInterFace!=null) {
            myInterFace.onPost(result);
        }

    }

    public  interface MyInterFace {
        void onPost( String result);
    }
}
