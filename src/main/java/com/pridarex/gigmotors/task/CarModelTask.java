/*
 * Loads the list of car brands and their models from a URL off the UI thread, then passes it to a
 * callback. onPreExecute shows a loading dialog, doInBackground posts to params[0] and parses the
 * reply with Utils.brandNames into brandNameList, and onPostExecute dismisses the dialog and then
 * either calls back with that list or shows an alert. The steps share the list and the raw reply
 * through fields, not through AsyncTask's result value.
 */
package com.pridarex.gigmotors.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;

import com.pridarex.gigmotors.util.BrandModel;
import com.pridarex.gigmotors.util.BrandName;
import com.pridarex.gigmotors.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CarModelTask extends AsyncTask<String, String, String> {

    /**
     * Starts empty, so onPostExecute sees an empty list when the request or parsing fails before
     * it is replaced.
     */
    ArrayList<BrandName> brandNameList = new ArrayList<>();
    ArrayList<BrandModel> brandModelList = new ArrayList<>();
    Dialog dialog;
    Activity activity;
    CarModelTaskInterface carModelInterface;
    String data;
    Utils util;

    public interface CarModelTaskInterface {
        void asyncResponse(ArrayList<BrandName> brandNameList);
    }

    public CarModelTask(Activity activity, CarModelTaskInterface carModelTaskInterface) {

        this.activity = activity;
        carModelInterface = carModelTaskInterface;
        util = new Utils();
    }

    @Override
    protected String doInBackground(String... params) {

        try {

            HttpClient client = new DefaultHttpClient();
            // params[0] must be the URL; the post carries no body.
            HttpPost post = new HttpPost(params[0]);
            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();
            data = EntityUtils.toString(entity);
            Log.v("data", data);
            brandNameList=  util.brandNames(data);
            System.out.println("brandname"+brandNameList.size());


        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

      // The outcome travels in brandNameList, so the returned value is unused.
      return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        System.out.println("data"+data);
        // dialog is set in onPreExecute, which AsyncTask runs before this method.
        if (dialog.isShowing())
            dialog.dismiss();

        // The list stays empty if the network call fails or the reply holds no brands; then the
        // user is told and the callback doesn't fire.
        if (!brandNameList.isEmpty())
        {
            carModelInterface.asyncResponse(brandNameList);
        }
        else
            new AlertDialog.Builder(activity).setMessage("Could not load the car brands").setPositiveButton("ok", null).show();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new Utils().getDialog(activity);
        dialog.show();
    }
}
