/*
 * Lets the user pick exception types and saves the picks as the exclusion filter that the alarm
 * list reads. onCreate loads the previously saved type model from preferences, builds the UI and
 * starts an AsyncExceptionType task that fetches the current type list. onPostExecute copies the
 * saved check marks onto the fresh list by matching Type and hands the list to the adapter. The
 * tick button writes the whole model and the comma-joined checked types back to preferences, then
 * closes the screen.
 */
package com.SylaLia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.SybeLia.ExceptionTypeListAdapter;
import com.EvvoNix.ExceptionTypeDAL;
import com.QuavaTia.ExceptionTypeListRequestModel;
import com.QuavaTia.ReturnExceptionTypeModel;
import com.RalveTra.Constant;
import com.RalveTra.ResolveData;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.ToolsClass;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.DateFormat;
import java.util.concurrent.Executors;

/***
 * 过滤类型异常列表
 */
public class ExceptionTypeListActivity extends SwipeBackActivity {

	private Context context;
	private SharedPreferences globalVariablesp;
	private ExceptionTypeListAdapter exceptionTypeListAdapter;
	private ListView exceptiontype_ListView;
	private Dialog progressDialog;
	private ExceptionTypeDAL exceptionTypeDAL;
	private AsyncExceptionType asyncExceptionTypeDAL;
	private ExceptionTypeListRequestModel exceptionTypeListRequestModel;
	private ReturnExceptionTypeModel returnExceptionTypeModel;
	/**
	 * The model last saved by the tick button, used only to restore check marks onto the freshly
	 * fetched list.
	 */
	private ReturnExceptionTypeModel saveReturnExceptionTypeModel;
	private Gson gson;
	private ImageView main_title_button_left, main_title_button_right;
	private TextView main_title_textview_left;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exceptiontypelist_view);

		context = this;
		globalVariablesp = getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);
		// java.sql.Date fields are written as their toString text (yyyy-mm-dd) through
		// SQLDateSerializer; other dates use the LONG format style.
		gson = new GsonBuilder()
				.registerTypeAdapter(Date.class, new SQLDateSerializer())
				.setDateFormat(DateFormat.LONG).create();
		exceptionTypeDAL = new ExceptionTypeDAL();
		asyncExceptionTypeDAL = new AsyncExceptionType();
		returnExceptionTypeModel = new ReturnExceptionTypeModel();
		exceptionTypeListRequestModel = new ExceptionTypeListRequestModel();
		exceptionTypeListRequestModel.Token = globalVariablesp.getString(
				"Access_Token", "");
		// 获取之前设置类型
		saveReturnExceptionTypeModel = new ResolveData()
				.returnReturnExceptionTypeModel(globalVariablesp.getString(
						"ReturnExceptionTypeModel", ""));

		getView();

		// 执行请求
		asyncExceptionTypeDAL = new AsyncExceptionType();
		// Started after getView, so the dialog and adapter already exist when onPostExecute runs.
		asyncExceptionTypeDAL
				.executeOnExecutor(Executors.newCachedThreadPool(), new Integer[0]);
		progressDialog.show();
	}

	private void getView() {
		// 初始化进度条
		progressDialog = new ToolsClass().createLoadingDialog(context,
				context.getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(true);
		// Cancelling the dialog cancels the fetch, so onPostExecute does not run and the adapter
		// keeps its earlier model.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// 退出进度条，把后台数据请求方法关闭
				asyncExceptionTypeDAL.cancel(true);
			}
		});

		main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_return);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExceptionTypeListActivity.this.finish();

			}
		});

		main_title_textview_left = (TextView) findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(context.getResources().getString(
				R.string.ExceptionTypeList_Title));
		main_title_textview_left.setVisibility(View.VISIBLE);

		main_title_button_right = (ImageView) findViewById(R.id.main_title_button_right);
		main_title_button_right.setBackgroundResource(R.drawable.app_tick);
		main_title_button_right.setVisibility(View.VISIBLE);
		main_title_button_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 设置返回数据
				String Exclude = setExclude();
				Log.i("ExceptionTypeListAdapter", Exclude);
				// Before the types have loaded there is no choice to save, so the saved filter stays.
				if (returnExceptionTypeModel.Items.size() > 0) {
					// Both keys are written in one commit. The full model restores the check marks
					// next time, and Exclude is the filter string the alarm list sends.
					globalVariablesp
							.edit()
							.putString(
									"ReturnExceptionTypeModel",
									gson.toJson(returnExceptionTypeModel)).putString("Exclude",Exclude)
							.commit();
				}
				ExceptionTypeListActivity.this.finish();
			}
		});

		exceptiontype_ListView = (ListView) findViewById(R.id.Exceptiontype_ListView);
		// The adapter starts with the initial empty model. The fetched model is passed in later
		// through updateListView because the field is reassigned, not filled in place.
		exceptionTypeListAdapter = new ExceptionTypeListAdapter(context,
				returnExceptionTypeModel);
		exceptiontype_ListView.setAdapter(exceptionTypeListAdapter);
	}

	/**
	 * Joins the Type of every checked item with commas, in list order. Example: items of types 2,
	 * 5 and 9 with 2 and 9 checked give "2,9"; nothing checked gives an empty string.
	 */
	private String setExclude() {
		String Exclude="";
		for (int i = 0; i < returnExceptionTypeModel.Items.size(); i++) {
			if(returnExceptionTypeModel.Items.get(i).IsCheck){
				if("".equals(Exclude)){
					Exclude=returnExceptionTypeModel.Items.get(i).Type+"";
				}else{
					Exclude=Exclude+","+returnExceptionTypeModel.Items.get(i).Type;
				}
			}
		}
		return Exclude;
	}

	class AsyncExceptionType extends AsyncTask<Integer, String, String> {

		@Override
		protected String doInBackground(Integer... params) {
			// Creates a new DAL per run and stores it in the field, so onPostExecute reads the
			// state and model of this request.
			exceptionTypeDAL = new ExceptionTypeDAL();
			return exceptionTypeDAL.ExceptionType(exceptionTypeListRequestModel);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!result.equals("NetworkError")) {
				// Only State_0 replaces the list. Any other state keeps the current list and just
				// dismisses the dialog.
				if (exceptionTypeDAL.returnState() == Constant.State_0) {
					returnExceptionTypeModel = exceptionTypeDAL
							.returnReturnExceptionTypeModel();
					// 显示处理
					try {
						// For each saved item, every fetched item with the same Type takes that
						// item's IsCheck. Fetched types missing from the saved model keep the
						// server's value, and saved types the server no longer returns are
						// ignored.
						if (saveReturnExceptionTypeModel.Items.size() > 0) {
							for (int i = 0; i < saveReturnExceptionTypeModel.Items
									.size(); i++) {
								for (int j = 0; j < returnExceptionTypeModel.Items
										.size(); j++) {
									if (saveReturnExceptionTypeModel.Items
											.get(i).Type == returnExceptionTypeModel.Items
											.get(j).Type) {
										returnExceptionTypeModel.Items.get(j).IsCheck = saveReturnExceptionTypeModel.Items
												.get(i).IsCheck;
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					exceptionTypeListAdapter
							.updateListView(returnExceptionTypeModel);
				}
			} else {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.app_NetworkError), Toast.LENGTH_SHORT)
						.show();
			}
			progressDialog.dismiss();
		}

	}

	/**
	 * Serialises java.sql.Date as its toString text instead of Gson's configured date format.
	 */
	public class SQLDateSerializer implements JsonSerializer<Date> {

		public JsonElement serialize(Date src, Type typeOfSrc,
				JsonSerializationContext jsonContext) {

			return new JsonPrimitive(src.toString());

		}

	}
}
