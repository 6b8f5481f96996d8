/*
 * List adapter for saved accounts: each row shows the decrypted account of a PayInfo. Rows are
 * recycled through a holder stored in the view's tag.
 */
package com.norlavex.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlavex.platform.components.CipherUtil;
import com.norlavex.platform.player.PayInfo;
import com.norlavex.support.utils.ResUtil;

import java.util.ArrayList;

/**
 * Lists saved accounts, showing the decrypted account of each entry.
 */
public class ExistAccountAdapter
        extends BaseAdapter {

    private Context context = null;
    private ArrayList<PayInfo> items = null;

    /**
     * This shared field is reassigned on every getView, either to a new holder or to the one
     * tagged on a recycled view.
     */
    private ExistAccountHolder holder = new ExistAccountHolder();
    private LayoutInflater inflater = null;

    public ExistAccountAdapter(Context mContext, ArrayList<PayInfo> mItems) {
        context = mContext;
        inflater = LayoutInflater.from(context);
        items = mItems;
    }

    private static class ExistAccountHolder {

        private TextView accountView;

        private int accountId;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this does not guard a null list: it throws NullPointerException there,
        // and IndexOutOfBoundsException for a position out of range.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;

        // A new row is inflated and its holder tagged on it. A recycled row reuses that tag, so
        // findViewById runs only once per row view.
        if (convertView == null) {

            view = inflater.inflate(ResUtil.getLayoutId(context, "egls_agp_existaccount_listitem"), null);

            holder = new ExistAccountHolder();

            holder.accountId = ResUtil.getId(context, "tv_egls_account");

            holder.accountView = (TextView) view.findViewById(holder.accountId);

            view.setTag(holder);
        } else {

            view = convertView;
            holder = (ExistAccountHolder) view.getTag();
        }

        // Accounts are stored encrypted, so each row is decrypted again every time it is bound.
        String strAccount = CipherUtil.decrypt(items.get(position).getUserAccount());

        holder.accountView.setText(strAccount);
        // The tag on the text view carries the plain account string for code that reads the row
        // later.
        holder.accountView.setTag(strAccount);

        return view;
    }
}
