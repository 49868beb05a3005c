package com.dorvebex.lujiatongpublic;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 价格查询: the price_daily rows whose name holds the goods name given, shown as the daily prices.
 */
public class PriceQueryActivity extends DailyPriceActivity {

	private EditText edt_name;

	@Override
	protected void InitView() {
		setContentView(R.layout.activity_price_query);
		initList("价格查询");
		findViewById(R.id.btn_query).setOnClickListener(this);
		edt_name = (EditText) findViewById(R.id.edt_name);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_query) {
			if (edt_name.getText().toString().length() > 0) {
				post(edt_name.getText().toString());
			} else {
				Toast.makeText(this, "商品名称不能为空", Toast.LENGTH_SHORT).show();
			}
		} else {
			super.onClick(v);
		}
	}
}
