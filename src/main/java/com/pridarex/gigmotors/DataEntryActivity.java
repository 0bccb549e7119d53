/*
 * Collects a car-sale enquiry from a form and sends it to the service. On start it prefills the
 * phone field and fetches brands with their models in the background into brandNameList. It also
 * wires listeners: the brand and model fields open pick lists, the year is range-checked, and the
 * market value is regrouped with commas as the user types. A model can only be chosen after a
 * brand, because the model list is read from the brand at carBrandPosition. Submit checks the
 * fields in a fixed order and, when all pass, hands them to SubmitUser, whose reply appears in a
 * dialog that clears the form.
 */
package com.pridarex.gigmotors;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.pridarex.gigmotors.task.CarModelTask;
import com.pridarex.gigmotors.task.SubmitUser;
import com.pridarex.gigmotors.util.BrandModel;
import com.pridarex.gigmotors.util.BrandName;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Holds the form's views plus selection state that its listeners share: carBrandPosition, the
 * items array shown last, and the fetched brand list.
 */
public class DataEntryActivity extends Activity{

	/**
	 * Bit flag tested by toString(int).
	 */
	public static final byte COMMAS = 1;

	EditText editname,editemail,editphone,editmarketvalue,carBrand,carModel,carYear,editcomment;
	String name,email,phone,marketValue,brand,model,year,formatted,comment="",result,cellNumber;
	/**
	 * carBrandPosition stays -1 until a brand is picked from the dialog; the model listener and
	 * submit index brandNameList with it. enYear holds the parsed year only while the field has
	 * exactly four characters, otherwise 0.
	 */
	int carBrandPosition=-1,carModelPosition=0,currentYear,enYear;
	Button submit;
	Activity activity=this;
	/**
	 * Shared by both pick dialogs and reassigned each time one opens, so a dialog's click handler
	 * reads the array of the dialog shown last.
	 */
	CharSequence[] items;
	ConstantUrl url=new ConstantUrl();
	ArrayList<String> carModelList=new ArrayList<String>(),yearModelList=new ArrayList<String>();
	ArrayList<BrandName> brandNameList=new ArrayList<BrandName>();
	ArrayList<BrandModel> brandModelList=new ArrayList<BrandModel>();
	ArrayList<String> arrayList=new ArrayList<String>();

	String formattedAmount=null;
	/**
	 * Number of characters at which the year text is parsed and range-checked.
	 */
	int maxLength=4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.data_entry);
		// Runs after setContentView since it walks the inflated view tree from the parent layout.
		setupUI(findViewById(R.id.parent));
		carBrand = (EditText)findViewById(R.id.imagebrand);
		carModel = (EditText)findViewById(R.id.imagemodel);
		carYear = (EditText)findViewById(R.id.imagemanfyear);
		submit = (Button)findViewById(R.id.buttonsubmit);
		editname = (EditText)findViewById(R.id.editname);
		editemail = (EditText)findViewById(R.id.editemail);
		editphone = (EditText)findViewById(R.id.editphone);
		editmarketvalue = (EditText)findViewById(R.id.editmarketvalue);
		editcomment = (EditText)findViewById(R.id.editcomment);
		Calendar calendar = Calendar.getInstance();
		// The year checks accept values up to this year plus one.
		currentYear = calendar.get(Calendar.YEAR);  
		Log.v("year", "" + currentYear);

		// Must follow the lookup of editphone, since it writes into that field.
		getMyPhoneNumber();
		// The fetch is asynchronous; until its response arrives brandNameList is empty and the
		// brand dialog shows no entries.
		getBrandNames();
		carBrand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rebuilt on every click so that brands arriving after an earlier click appear.
				arrayList.clear();
				for (int i = 0; i < brandNameList.size(); i++) {
					arrayList.add(brandNameList.get(i).getBrandName());
				}
				Log.v("arrayList", arrayList.size() + "");
				ContextThemeWrapper cw = new ContextThemeWrapper(activity, R.style.AlertDialogTheme);
				AlertDialog.Builder builder = new AlertDialog.Builder(cw);
				items = arrayList.toArray(new CharSequence[arrayList.size()]);
				builder.setTitle("Select Car Brand");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog position equals the index in brandNameList, as arrayList was
						// filled in the same order. Clearing the model keeps a model from the
						// earlier brand from being sent with the new one.
						carBrandPosition = which;
						carBrand.setText(items[which]);
						carModel.setText("");
					}
				});
				builder.show();
			}
		});

		carModel.setOnClickListener(new View.OnClickListener() {
			// Points at the selected brand's detail list while the names below are rebuilt.
			ArrayList<BrandModel> modelList;

			@Override
			public void onClick(View v) {
				// -1 means no brand has been picked yet, which the last branch handles.
				if(carBrandPosition>-1){
					// A null detail list marks a brand without models; submit then accepts an
					// empty model.
					if(brandNameList.get(carBrandPosition).getBrandDetail()!=null){
						for (int k = 0; k < brandNameList.get(carBrandPosition).getBrandDetail().size(); k++) {
								modelList = brandNameList.get(carBrandPosition).getBrandDetail();
								Log.v("brandNameList", brandNameList.get(carBrandPosition).getBrandDetail().size()+"");
								carModelList.clear();
								for (int m = 0; m < modelList.size(); m++) {
									carModelList.add(modelList.get(m).getModel());
									Log.v("value", modelList.get(m).getModel());
								}
						}

						ContextThemeWrapper cw = new ContextThemeWrapper( activity, R.style.AlertDialogTheme);
						AlertDialog.Builder builder = new AlertDialog.Builder(cw);
						items =  carModelList.toArray(new CharSequence[carModelList.size()]);
						builder.setTitle("Select Car Model");
						builder.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Log.v("position", which+"");
								carModelPosition = which;						
								carModel.setText(items[which]);
							}
						});
						builder.show();
					}
					else{
						AlertDialog alertDialog=new AlertDialog.Builder(activity).create();
						alertDialog.setMessage("For the selected Car Brand there is no car Model");
						alertDialog.setButton("ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								carModel.setText("");
							}
						});
						alertDialog.show();
					}
				}
				else{
					AlertDialog alertDialog=new AlertDialog.Builder(activity).create();
					alertDialog.setMessage("Please select Car Brand first");
					alertDialog.setButton("ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							carBrand.setText("");
						}
					});
					alertDialog.show();
				}
			}
		});

		carYear.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus){
				// When focus leaves, a short entry still has enYear 0 from the text watcher, so
				// typing 199 and moving on is rejected as below 1900; four-digit entries are
				// checked again here.
				if(!hasFocus && carYear.length()>0){
					if(enYear<1900){ 
						getYear();
					}
					else if(enYear>currentYear+1){
						getYear();			
					}  
				}
			}
		});

		carYear.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}	
			@SuppressLint("ShowToast")
			public void afterTextChanged(Editable s) {
				year=carYear.getText().toString();							
				// Reset so that a shorter or cleared entry never keeps an older parsed value; only
				// exactly four characters are parsed. For example, 1899 is rejected at once as
				// below 1900, and so is any year after next year.
				enYear=0;
				if (year.length()==maxLength){
					enYear=Integer.parseInt(year);
					if(enYear<1900){  
						getYear();
					}
					else if(enYear>currentYear+1){
						getYear();			
					}						
				}

			}
		});

		editmarketvalue.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				String val = s.toString();
				if (val != null && val.length() > 0) {
					// Commas from earlier formatting are removed before parsing, so typing 7 after
					// 123,456 gives 1234567, which is shown as 1,234,567.
					val = val.replace(",", "");  // Remove the string ","
					DecimalFormat formatter = new DecimalFormat("###,###,###");
					formattedAmount = formatter.format(Double.parseDouble(val));
					// Detaching the watcher while the text is set keeps setText from calling
					// afterTextChanged again in a loop. The cursor then moves to the end because
					// the length has changed.
					editmarketvalue.removeTextChangedListener(this);
					editmarketvalue.setText(formattedAmount);
					editmarketvalue.setSelection(editmarketvalue.getText().toString().length());
					editmarketvalue.addTextChangedListener(this);
				}
			}

		});
		submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				name = editname.getText().toString();
				System.out.println("name is:"+name);
				phone = editphone.getText().toString();
				System.out.println("phone is:"+phone);
				marketValue = editmarketvalue.getText().toString();
				System.out.println("marketValue is:"+marketValue);
				email = editemail.getText().toString();
				System.out.println("email is:"+email);
				brand = carBrand.getText().toString();
				System.out.println("brand is:"+brand);
				model = carModel.getText().toString();
				System.out.println("model is:"+model);
				year = carYear.getText().toString();
				System.out.println("year is:"+year);
				// Same text as marketValue, commas included; this is the value that is sent.
				formatted=editmarketvalue.getText().toString();
				comment=editcomment.getText().toString();

				Pattern pattern = Pattern.compile("^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", Pattern.CASE_INSENSITIVE);

				// The checks run in this order and stop at the first empty field, each showing the
				// same generic alert. The email comes last because it must also match the
				// case-insensitive pattern.
				if(name.equals("")){
					getAlert();
				}
				else if(phone.equals("")){
					getAlert();
				}
				else if(marketValue.equals("")){
					getAlert();
				}
				else if(brand.equals("")){
					getAlert();
				}
				else if(year.equals("")){
					getAlert();
				}
				else if(email.equals("")  || !pattern.matcher(email).matches()){
					AlertDialog alertDialog=new AlertDialog.Builder(activity).create();
					alertDialog.setMessage("Please fill the email details properly");
					alertDialog.setButton("ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					alertDialog.show();
				}
				

				else{
					// A model is required only when the selected brand has models
					if (brandNameList.get(carBrandPosition).getBrandDetail()==null && model.equals("")){
						
						getSubmit();
						
					}
					else if (!(brandNameList.get(carBrandPosition).getBrandDetail()==null) && model.equals("")){
						getAlert();
					}
					else 
						getSubmit();
						
					
				}

			}

			// After the submitUser URL it passes, in order: name, email, phone, brand, model,
			// year, the formatted value and the comment. The reply message becomes the dialog
			// title, and pressing ok clears every field for a new enquiry.
			private void getSubmit() {
				new SubmitUser(activity, new SubmitUser.SubmitUserInterface() {
					public void asyncResponse(String message) {
						Log.v("list",""+message);
						
						AlertDialog alertDialog=new AlertDialog.Builder(activity).create();
						alertDialog.setTitle(message);
						alertDialog.setButton("ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								editname.setText("");
								editemail.setText("");
								editphone.setText("");
								editmarketvalue.setText("");
								carBrand.setText("");
								carModel.setText("");
								carYear.setText("");
								editcomment.setText("");
							}
						});
						alertDialog.show();
					}
				}).execute(url.submitUser,name,email,phone,brand,model,year,formatted,comment);
			}
		});
	}

	public void setupUI(View view) {
		// EditText views are skipped so that tapping a field still brings up the keyboard; every
		// other view, layouts included, hides it on touch.
		if(!(view instanceof EditText)){
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard();
					// Returning false leaves the touch unconsumed, so buttons and pick fields
					// still get their clicks.
					return false;
				}
			});
		}
		// Recurses into every child so nested views get the listener too.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	protected void hideSoftKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}

	protected void getYear() {
		AlertDialog alertDialog=new AlertDialog.Builder(activity).create();
		alertDialog.setMessage("Please enter the valid manufacture year");
		// The dialog cannot be cancelled, so the user must press ok, which clears the year;
		// clearing sets enYear back to 0 through the text watcher.
		alertDialog.setCancelable(false);
		alertDialog.setButton("ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				carYear.setText("");
				dialog.cancel();
			}
		});

		alertDialog.show();

	}

	protected void getAlert() {
		AlertDialog alertDialog=new AlertDialog.Builder(activity).create();
		alertDialog.setMessage("Please fill all the details");
		alertDialog.setButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	private void getBrandNames() {
		CarModelTask carModelTask =new CarModelTask(activity, new CarModelTask.CarModelTaskInterface() {
			@Override
			public void asyncResponse(ArrayList<BrandName> list) {
				// Appends; it runs once from onCreate, so the list holds one copy of the brands.
				brandNameList.addAll(list);
				Log.v("list",list.size()+"");
			}
		});
		carModelTask.execute(url.carModel);
	}

	/**
	 * Reports whether the COMMAS bit is set: settings 3 gives ", Commas: true" and settings 2
	 * gives ", Commas: false".
	 */
	public String toString(int settings) {
		StringBuilder sb = new StringBuilder();
		sb.append(", Commas: ").append((settings & COMMAS) == COMMAS);
		return sb.toString();
	}


	private String getMyPhoneNumber(){
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		// Prefills the phone field with the line number that TelephonyManager reports; the user
		// can still edit it.
		editphone.setText(mTelephonyMgr.getLine1Number());
		return mTelephonyMgr.getLine1Number(); 
	}

}
