/*
 * Sends a user's car enquiry to a server as JSON off the UI thread and hands the server's reply
 * message to a callback. execute takes the URL followed by eight form values in a fixed order:
 * name, email, mobile number, car brand, car model, year, value and comment. onPreExecute shows a
 * loading dialog; doInBackground builds and posts the JSON body, then reads Result.message from
 * the reply into the results field. onPostExecute dismisses the dialog and then either calls back
 * with that message or shows an alert.
 */
package com.pridarex.gigmotors.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;

import com.pridarex.gigmotors.util.Result;
import com.pridarex.gigmotors.util.Utils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitUser extends AsyncTask<String, String, String> {

    Activity activity;
    Dialog dialog;
    SubmitUserInterface submitInterface;
    Utils util;
    String jsonData;
    String results;
    String list;
    /**
     * This Result object is only printed; the reply message is kept in results.
     */
    Result result=new Result();

    public interface SubmitUserInterface {
        void asyncResponse(String result);
    }

    public SubmitUser(Activity activity, SubmitUserInterface submitInterface) {

        this.activity = activity;
        this.submitInterface = submitInterface;
    }

    @Override
    protected String doInBackground(String... params) {

        try {

            JSONObject jsonObj = new JSONObject();

            try {

                // Needs at least nine params; a shorter array throws
                // ArrayIndexOutOfBoundsException, which none of these catch blocks handles.
                jsonObj.put("name", params[1]);
                jsonObj.put("email", params[2]);
                jsonObj.put("mobileno", params[3]);
                jsonObj.put("car_brand", params[4]);
                jsonObj.put("car_model", params[5]);
                jsonObj.put("m_year", params[6]);
                jsonObj.put("m_value", params[7]);
                jsonObj.put("comment", params[8]);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpPost httpPost = new HttpPost(params[0]);

            // The body is encoded as UTF-8 and labelled application/json, so the server reads it
            // as JSON.
            StringEntity stringEntity = new StringEntity(jsonObj.toString(), HTTP.UTF_8);
            stringEntity.setContentType("application/json");

            httpPost.setEntity(stringEntity);
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity httpEntity = response.getEntity();
            jsonData = EntityUtils.toString(httpEntity);
            Log.v("jsonData", jsonData);


            // The reply must have the shape {"Result":{"message":...}}. Otherwise results stays
            // null and the user is told that the enquiry was not sent.
            try {

                JSONObject jsonObject=new JSONObject(jsonData);
                JSONObject obj = jsonObject.getJSONObject("Result");
                results=obj.getString("message");
                System.out.println("result"+result);


            } catch (JSONException e) {

                e.printStackTrace();
            }


        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The outcome travels in results, so the returned value is unused.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // dialog is set in onPreExecute, which AsyncTask runs before this method.
        if (dialog.isShowing())
            dialog.dismiss();
        // Without the server's message (no reply read, or one of another shape) the user is told
        // that the enquiry was not sent, and the form keeps its values.
        if (results != null) {
            submitInterface.asyncResponse(results);
        } else {
            new AlertDialog.Builder(activity).setMessage("Could not send the enquiry, please try again").setPositiveButton("ok", null).show();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new Utils().getDialog(activity);
        dialog.show();
    }
}
