/*
 * Collects a phone number and a verification code for binding a mobile number. Tapping the country
 * row opens CountryPageActivity, and its result (request code 0, result code 1) sets countryCode
 * and the shown country text. The send-code and OK taps only check that the fields are filled and,
 * for OK, that a network is available, showing a toast when not. initViews runs after
 * setContentView because it looks up views in that layout.
 */
package com.veltedor.diapersapp.act.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.galridor.common.base.BaseActivity;
import cn.galridor.common.util.ConnectionUtils;

import com.galridor.country.CountryPageActivity;
import com.veltedor.diapersapp.R;

import java.util.Locale;

public class BindMobileActivity extends BaseActivity implements View.OnClickListener {
	private TextView okButton;
	private TextView sendCodeView;
	private EditText phoneEdit;
	private EditText codeEdit;
	private TextView countryView;
	String mobileNumber = "";
	/**
	 * Dialling prefix with a leading plus; it starts as +86 and is replaced when a country is
	 * picked.
	 */
	private String countryCode = "+86";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == 1) {
				// The extra holds the country name at index 0 and the code without a plus at index
				// 1, so a code of 44 becomes +44.
				String[] country = data.getStringArrayExtra("country");

				countryCode = "+" + country[1];
				countryView.setText(country[0] + "  +" + country[1]);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.country_tv:
			Intent intent = new Intent(BindMobileActivity.this, CountryPageActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.send_code_tv:
			String phone = phoneEdit.getText().toString().trim();
			// Because of trim, a number of only spaces counts as empty and shows the prompt.
			if (phone.equals("")) {
				Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		case R.id.ok_btn:
			String name = phoneEdit.getText().toString().trim();
			String code = codeEdit.getText().toString().trim();
			// Both the number and the code are required; either empty shows a single combined
			// prompt.
			if (name.equals("") || code.equals("")) {
				Toast.makeText(this, R.string.input_phone_code, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!ConnectionUtils.isNetworkAvailable(BindMobileActivity.this)) {
				Toast.makeText(this, R.string.no_net_str, Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_bind_mobile);
		setTitle(R.string.bind_phone);
		initViews();
	}

	public void initViews() {
		okButton = (TextView) findViewById(R.id.ok_btn);
		sendCodeView = (TextView) findViewById(R.id.send_code_tv);
		okButton.setOnClickListener(this);
		sendCodeView.setOnClickListener(this);

		phoneEdit = (EditText) findViewById(R.id.login_name_et);
		codeEdit = (EditText) findViewById(R.id.code_et);
		countryView = (TextView) findViewById(R.id.country_tv);
		countryView.setOnClickListener(this);
		String language = Locale.getDefault().getLanguage();
		if (language.contains("ko")) {

		}
	}
}
