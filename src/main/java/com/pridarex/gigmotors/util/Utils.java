/*
 * Parses the server's JSON replies into model objects and builds the loading dialog that the tasks
 * show. brandNames turns an Items array into BrandName objects, each holding BrandModel entries
 * built from its Details array; status reads message and status into a Result. The parsers keep
 * their working objects in fields, so each call overwrites what the previous one left there.
 */
package com.pridarex.gigmotors.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Window;

import com.pridarex.gigmotors.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

    BrandName brandName;
    BrandModel brandModel;
    BrandYear brandYear;
    BrandItems brandItems;
    Result result;
    ArrayList<BrandName> brandNameList;
    ArrayList<BrandModel> brandModelList;
    ArrayList<BrandItems> brandItemList;
    ArrayList<BrandYear> brandYearList;

    /**
     * Expects {"Items":[{"brandname":...,"Details":[{"id":...,"model":...}]}]}; a missing key only
     * skips its setter. For example, two items, the second with three Details entries, give a list
     * of two brands, the second holding three models.
     */
    public ArrayList<BrandName> brandNames(String data) {

        // A new list on each call, so lists returned earlier are not changed by later parses.
        brandNameList = new ArrayList<>();
        try {

            JSONObject jsonobject = new JSONObject(data);
            JSONArray jsonarray = jsonobject.getJSONArray("Items");
            Log.d("Items", jsonarray.toString());

            for (int i = 0; i < jsonarray.length(); i++) {

                brandName = new BrandName();
                JSONObject brandObject = jsonarray.getJSONObject(i);

                if (brandObject.has("brandname")) {
                    brandName.setBrandName(brandObject.getString("brandname"));
                }

                if (brandObject.has("Details")) {

                    JSONArray detailArray = brandObject.getJSONArray("Details");
                    // A new model list for each brand, so brands never share models.
                    brandModelList = new ArrayList<>();
                    for (int j = 0; j < detailArray.length(); j++) {

                        brandModel = new BrandModel();
                        JSONObject modelObject = detailArray.getJSONObject(j);

                        if (modelObject.has("id")) {
                            brandModel.setId(modelObject.getString("id"));
                        }
                        if (modelObject.has("model")) {
                            brandModel.setModel(modelObject.getString("model"));
                        }

                        brandModelList.add(brandModel);
                        // Called on every pass with the same list, so the brand ends up holding
                        // all its models; an empty Details array never calls it.
                        brandName.setBrandDetail(brandModelList);
                    }
                    System.out.println("brandModelList:" + brandModelList.size());
                }

                brandNameList.add(brandName);
                System.out.println("brandNameList:" + brandNameList.size());

            }

        } catch (Exception e) {

            // Any parse error stops the loop and returns the brands added so far, none if data is
            // not JSON at all.
            e.printStackTrace();
        }
        return brandNameList;
    }

    /**
     * Expects top-level message and status strings. If data is not JSON, returns the Result left
     * by an earlier call on this instance, or null on the first call; if a key is missing, returns
     * a new Result holding only the fields read before it.
     */
    public Result status(String data) {

        try {

            JSONObject jsonobject = new JSONObject(data);
            result = new Result();

            result.setMessage(jsonobject.getString("message"));
            result.setStatus(jsonobject.getString("status"));


        } catch (Exception e) {

            e.printStackTrace();
        }

        return result;

    }


    // Untitled, non-cancelable loading dialog with a transparent background
    public Dialog getDialog(Activity activity) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.loading_dialog);
        dialog.setCancelable(false);
        return dialog;

    }


}
