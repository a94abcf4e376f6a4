/*
 * Shows the registration agreement screen: init loads the layout, finds the back button and title,
 * and sets a bold title from agree_text. The back button closes the screen through defaultFinish.
 */
package syvomex.shangdao.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import syvomex.shangdao.R;
import syvomex.shangdao.WindowsManager;

/***
 * 注册条约
 */
public class RegistDeal_ThinkTankScreen extends WindowsManager implements View.OnClickListener {
	
	private Button back;
	private TextView title;
	
	/**
	 * The order matters, because initResourse must find the views before setListener and initData
	 * use them.
	 */
	@Override
	protected void init() {
		setContentView(R.layout.regist_deal);
		initResourse();
		setListener();
		initData();
	}
	
	@Override
	protected void initResourse() {
		back =(Button) findViewById(R.id.custom_title_left_btn);
		title=(TextView) findViewById(R.id.custom_title_text);		
	}
	
	@Override
	protected void setListener() {
		back.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		title.getPaint().setFakeBoldText(true);
		title.setText(getResources().getString(R.string.agree_text));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_title_left_btn:
			defaultFinish();
			break;
		default:
			break;
		}
	}
}
