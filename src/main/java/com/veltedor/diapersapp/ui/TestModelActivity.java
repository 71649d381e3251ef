/*
 * Collects a test's description from a form, writes it as a labelled header into a text file, and
 * switches the shared BLEService writing flag on and off. Save must come first: it sets fileName
 * and BLEService.dataFile, and start will not set the flag while fileName is empty. Start and end
 * set the flag in two places: the static BLEService.isWriting field and AppUtils.saveBoolean under
 * is_start_writefile.
 */
package com.veltedor.diapersapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.galridor.common.util.TextFileUtils;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.ble.BLEService;

//编辑测试信息
public class TestModelActivity extends Activity implements View.OnClickListener {
	/**
	 * There is one box per header line written on save; fileNameEdit supplies the file name
	 * instead.
	 */
	private EditText testTime, testUser, brand, prodType, prodModel, outTemp, outHum, inTemp, inHum, waterTemp,
			interval, waterVolume, chargeTime, mixMode, offset, remark, fileNameEdit;
	private Button saveButton, startButton, endButton;
	/**
	 * Only the save button sets this, trimmed. Start checks this field, not the edit box, so
	 * typing a name without saving does not enable start.
	 */
	private String fileName="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_model);

		testTime = (EditText) findViewById(R.id.testTime_et);
		testUser = (EditText) findViewById(R.id.testUser_et);
		brand = (EditText) findViewById(R.id.brand_et);
		prodType = (EditText) findViewById(R.id.prodType_et);
		prodModel = (EditText) findViewById(R.id.prodModel_et);
		outTemp = (EditText) findViewById(R.id.outTemp_et);
		outHum = (EditText) findViewById(R.id.outHum_et);
		inTemp = (EditText) findViewById(R.id.inTemp_et);
		inHum = (EditText) findViewById(R.id.inHum_et);
		waterTemp = (EditText) findViewById(R.id.waterTemp_et);
		interval = (EditText) findViewById(R.id.interval_et);
		waterVolume = (EditText) findViewById(R.id.waterVolume_et);
		chargeTime = (EditText) findViewById(R.id.chargeTime_et);
		mixMode = (EditText) findViewById(R.id.mixMode_et);
		offset = (EditText) findViewById(R.id.offset_et);
		remark = (EditText) findViewById(R.id.remark_et);
		fileNameEdit=(EditText) findViewById(R.id.fileName_et);
		saveButton = (Button) findViewById(R.id.save_bt);
		startButton = (Button) findViewById(R.id.start_bt);
		endButton = (Button) findViewById(R.id.end_bt);
		saveButton.setOnClickListener(this);
		startButton.setOnClickListener(this);
		endButton.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_bt:
			// It is assigned before the empty check, so saving with a blank name also clears a
			// name saved earlier and blocks start again.
			fileName=fileNameEdit.getText().toString().trim();
			if(!fileName.equals("")){
			AppUtils.saveString(this, "Xuxukou", fileName);
			// This is a static field of BLEService, so it keeps the path after this activity is
			// gone.
			BLEService.dataFile = AppUtils.createExternalTxtPath(fileName);
			// Only this first write passes false as the last argument; the fifteen after it pass
			// true. Each write adds one CRLF-ended line per form field in a fixed order: test
			// time, tester, brand, product type, model, climate temperature and humidity, indoor
			// temperature and humidity, water temperature, interval, water volume, charge count,
			// mix mode, offset and remarks.
			TextFileUtils.writeText(BLEService.dataFile, "测试时间：" + testTime.getText().toString() + "\r\n", false);
			TextFileUtils.writeText(BLEService.dataFile, "测试人员：" + testUser.getText().toString() + "\r\n", true);
			TextFileUtils.writeText(BLEService.dataFile, "品牌：" + brand.getText().toString() + "\r\n", true);
			TextFileUtils.writeText(BLEService.dataFile, "产品类型：" + prodType.getText().toString() + "\r\n", true);
			TextFileUtils.writeText(BLEService.dataFile, "型号：" + prodModel.getText().toString() + "\r\n", true);
			TextFileUtils.writeText(BLEService.dataFile, "气候温度：" + outTemp.getText().toString() + "\r\n", true);
			TextFileUtils.writeText(BLEService.dataFile, "气候湿度：" + outHum.getText().toString() + "\r\n", true);
			TextFileUtils.writeText(BLEService.dataFile, "室内温度：" + inTemp.getText().toString() + "\r\n", true);
			TextFileUtils.writeText(BLEService.dataFile, "室内湿度：" + inHum.getText().toString() + "\r\n", true);
			TextFileUtils.writeText(BLEService.dataFile, "水温（℃）:" + waterTemp.getText().toString() + "\r\n", true);
			TextFileUtils.writeText(BLEService.dataFile, "间隔（min）:" + interval.getText().toString() + "\r\n", true);
			TextFileUtils.writeText(BLEService.dataFile, "水量（ml）:" + waterVolume.getText().toString() + "\r\n", true);
			TextFileUtils.writeText(BLEService.dataFile, "加料次数：" + chargeTime.getText().toString() + "\r\n", true);
			TextFileUtils.writeText(BLEService.dataFile, "混合方式：" + mixMode.getText().toString() + "\r\n", true);
			TextFileUtils.writeText(BLEService.dataFile, "偏移量：" + offset.getText().toString() + "\r\n", true);
			TextFileUtils.writeText(BLEService.dataFile, "备注说明：" + remark.getText().toString() + "\r\n", true);
			}else{
				 // The toast asks for a file name, and nothing is written.
				 Toast.makeText(TestModelActivity.this, "请输入文件名",Toast.LENGTH_SHORT).show();
			}	
			break;
		case R.id.start_bt:
			// fileName is non-empty only after a save with a name in this activity instance. The
			// else toast asks the user to enter a name and save.
			if(!fileName.equals("")){
			BLEService.isWriting = true;
			AppUtils.saveBoolean(this, "is_start_writefile", BLEService.isWriting);
			Toast.makeText(TestModelActivity.this, "开始测试", Toast.LENGTH_SHORT).show();
			}else{
				 Toast.makeText(TestModelActivity.this, "请输入文件名并保存",Toast.LENGTH_SHORT).show();
			}	
			break;
		case R.id.end_bt:
			// End clears the flag without checking the file name, so it works even before any
			// save.
			BLEService.isWriting = false;
			AppUtils.saveBoolean(this, "is_start_writefile", BLEService.isWriting);
			Toast.makeText(TestModelActivity.this, "结束测试", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
