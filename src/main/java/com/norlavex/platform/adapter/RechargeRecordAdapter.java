/*
 * List adapter for recharge records. Each map gives the order, cost and date texts of one row, and
 * rows are recycled through a holder kept in the view's tag.
 */
package com.norlavex.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlavex.support.utils.ResUtil;

import java.util.List;
import java.util.Map;

public class RechargeRecordAdapter extends BaseAdapter {

	private Context context = null;
	private List<Map<String, Object>> items = null;

	/**
	 * Reassigned on every getView, to a new holder for a new row or to the tagged one for a
	 * recycled row.
	 */
	private RechargeRecordHolder holder = new RechargeRecordHolder();

	private static class RechargeRecordHolder {

		private TextView orderView;
		private TextView costView;
		private TextView dateView;

		private int orderIdRes;
		private int costIdRes;
		private int dateIdRes;
	}

	public RechargeRecordAdapter(Context mContext, List<Map<String, Object>> mItems) {
		this.context = mContext;
		this.items = mItems;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		if (convertView == null) {

			// The inflater is looked up only when a new row is needed, not for recycled rows.
			LayoutInflater inflater = LayoutInflater.from(this.context);

			view = inflater.inflate(ResUtil.getLayoutId(this.context, "egls_agp_usercenter_rechargerecordlistitem"), null);

			this.holder = new RechargeRecordHolder();

			this.holder.orderIdRes = ResUtil.getId(this.context, "tv_usercenter_rechargerecord_order");
			this.holder.orderView = (TextView) view.findViewById(this.holder.orderIdRes);

			this.holder.costIdRes = ResUtil.getId(this.context, "tv_usercenter_rechargerecord_cost");
			this.holder.costView = (TextView) view.findViewById(this.holder.costIdRes);

			this.holder.dateIdRes = ResUtil.getId(this.context, "tv_usercenter_rechargerecord_date");
			this.holder.dateView = (TextView) view.findViewById(this.holder.dateIdRes);

			// Tagging the holder lets later calls for this row skip the three findViewById
			// lookups.
			view.setTag(this.holder);
		} else {

			view = convertView;
			this.holder = ((RechargeRecordHolder) view.getTag());
		}

		Map<String, Object> item = this.items.get(position);

		// Each map must hold an Integer under "channelType". A missing key throws
		// NullPointerException on unboxing, and another type throws ClassCastException.
		int loginChannel = ((Integer) item.get("channelType")).intValue();

		String order = (String) item.get("purchaseOrder");
		// A null value skips setText, so a recycled row keeps the text it showed for its earlier
		// record. The same holds for cost and date below.
		if (order != null) {
			this.holder.orderView.setText(order);
		}

		String cost = (String) item.get("purchaseCost");
		if (cost != null) {
			this.holder.costView.setText(cost);
		}

		String date = (String) item.get("purchaseDate");
		if (date != null) {
			this.holder.dateView.setText(date);
		}

		return view;
	}
}
